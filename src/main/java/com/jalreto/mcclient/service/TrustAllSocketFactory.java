package com.jalreto.mcclient.service;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;

/**
* Socket factory for HttpClient; server certificates are checked by the platform's trust managers
* and host names by the browser-compatible verifier.
*
*/
public final class TrustAllSocketFactory extends SSLSocketFactory {

    final HttpsCallback client;
    private javax.net.ssl.SSLSocketFactory delegate;

    /**
     * Constructor.
     *
     * @param client the https worker
     * @throws KeyManagementException if public keys in keystore are bad
     * @throws KeyStoreException if keystore cannot be read
     * @throws NoSuchAlgorithmException if the configured algorithm is unknown
     * @throws UnrecoverableKeyException if the key cannot be recovered
     */
    public TrustAllSocketFactory(HttpsCallback client) throws KeyManagementException,
            KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        super((KeyStore)null);

        this.client = client;

        try {

            // create and initialize the SSLContext with the platform's trust managers
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, null, null);

            this.delegate = context.getSocketFactory();
            super.setHostnameVerifier(new BrowserCompatHostnameVerifier());

        } catch (Exception e) { /* ignore - cannot be */ };
    }

    private Socket createDelegateSocket(String host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    private Socket createDelegateSocket(String host, int port, InetAddress localAddress,
            int localPort) throws IOException {
        return delegate.createSocket(host, port, localAddress, localPort);
    }

    private Socket createDelegateSocket(InetAddress address, int port) throws IOException {
        return delegate.createSocket(address, port);
    }

    private Socket createDelegateSocket(InetAddress address, int port, InetAddress localAddress,
            int localPort) throws IOException {
        return delegate.createSocket(address, port, localAddress, localPort);
    }

    private SocketFactory copy() throws KeyManagementException, KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableKeyException {
        return new TrustAllSocketFactory(client);
    }

    private String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    private String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        return delegate.createSocket();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException {
        return delegate.createSocket(socket, host, port, autoClose);
    }

}
