/*
 * Checks a server host name for HttpsCallback by passing the check on to the platform's default
 * HttpsURLConnection verifier.
 */
package com.jalreto.mcclient.service;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class AcceptAllHostnameVerifier implements HostnameVerifier {
    /**
     * Read once when the class loads, before send installs this verifier as the default, so verify
     * calls the earlier default rather than itself.
     */
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    final HttpsCallback callback;
    
    AcceptAllHostnameVerifier(HttpsCallback httpscallback) {
        callback = httpscallback;
    }

    @Override
    public final boolean verify(String s, SSLSession sslsession) {
        return PLATFORM_VERIFIER.verify(s, sslsession);
    }
}
