/*
 * Apache DefaultHttpClient subclass that holds an HttpsCallback reference and sends one set of
 * credentials to any authentication scope. One constructor adds a 15-second connect timeout; the
 * other maps "https" to a given port using the library's default SSL socket factory.
 */
package com.jalreto.mcclient.service;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public final class CallbackHttpClient extends DefaultHttpClient {
    final HttpsCallback callback;

    private CallbackHttpClient(HttpsCallback httpscallback, Credentials credentials) {
        super();
        this.callback = httpscallback;
        applyCredentials(credentials);
        // Limits only the time to open a connection; the read timeout keeps the library default.
        HttpConnectionParams.setConnectionTimeout(getParams(), 15000);
    }

    private CallbackHttpClient(HttpsCallback httpscallback, Credentials credentials, int i) {
        super();
        this.callback = httpscallback;
        try {
            SSLSocketFactory sslfactory = SSLSocketFactory.getSocketFactory();
            // The port becomes the default for https URIs that name no port.
            Scheme scheme = new Scheme("https", sslfactory, i);
            getConnectionManager().getSchemeRegistry().register(scheme);
            applyCredentials(credentials);
        } catch (Throwable th) {
            // sneakyThrow itself throws, so this throw is never reached and only satisfies the
            // compiler's need for a return value.
            throw sneakyThrow(th);
        }
    }

    /**
     * Registering again under the name "https" replaces the entry set by the constructor.
     */
    private void registerHttpsScheme(int i) {
        try {
            SSLSocketFactory sslfactory = SSLSocketFactory.getSocketFactory();
            Scheme scheme = new Scheme("https", sslfactory, i);
            getConnectionManager().getSchemeRegistry().register(scheme);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    private void applyCredentials(Credentials credentials) {
        BasicCredentialsProvider basiccredentialsprovider = new BasicCredentialsProvider();
        // AuthScope.ANY sends these credentials in answer to a challenge from any host, port or
        // realm.
        basiccredentialsprovider.setCredentials(AuthScope.ANY, credentials);
        setCredentialsProvider(basiccredentialsprovider);
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable leaves unchanged,
        // including checked exceptions the caller never declared.
        throw (T) thrown;
    }
}
