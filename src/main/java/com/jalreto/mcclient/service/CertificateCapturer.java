/*
 * Records the server certificate chain handed to it during a TLS handshake and then leaves the
 * actual trust decision to the platform's default X509 trust manager, so a chain is stored even
 * when that manager rejects it. Client chains are accepted without any check. The default manager
 * is looked up again on every server check.
 */
package com.jalreto.mcclient.service;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Captures the server certificate chain of an SSL/TLS session.
 *
 */
final class CertificateCapturer implements X509TrustManager {

    /**
     * Holds the chain from the most recent checkServerTrusted call; it is null until the first
     * call and is overwritten by each later one.
     */
    private X509Certificate[] capturedChain;

    /*
     * (non-Javadoc)
     *
     * @see
     * javax.net.ssl.X509TrustManager#checkClientTrusted(java.security.cert.
     * X509Certificate[], java.lang.String)
     */
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        // we don't verify this
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * javax.net.ssl.X509TrustManager#checkServerTrusted(java.security.cert.
     * X509Certificate[], java.lang.String)
     */
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        // The chain is stored before delegating, so it is kept even if the default manager then
        // throws CertificateException.
        capturedChain = chain;
        defaultTrustManager().checkServerTrusted(chain, authType);
    }

    /**
     * Initializing the factory with a null KeyStore makes it use the platform's default trust
     * store; the first X509TrustManager in the returned array is used.
     */
    static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            // Algorithm and key store failures are rethrown as CertificateException, so
            // checkServerTrusted reports every failure through one exception type.
            throw new CertificateException(e);
        }
        // Reached only when the factory yields no X509TrustManager at all.
        throw new CertificateException("No default X509TrustManager available");
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * javax.net.ssl.X509TrustManager#getAcceptedIssuers()
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }

    /**
     * Returns the field itself, not a copy, so it shows whatever chain the latest server check
     * stored.
     */
    private X509Certificate[] getCapturedChain() {
        return capturedChain;
    }

}
