/*
 * Trust manager that hands server chain checks to CertificateCapturer.defaultTrustManager(), whose
 * CertificateException propagates unchanged.
 */
package com.jalreto.mcclient.service;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

// Checks server certificates with the platform's trust manager
final class TrustAllCertsManager implements X509TrustManager {

    final HttpsRequest owner;

    TrustAllCertsManager(HttpsRequest owner) {
        this.owner = owner;
    }

    /**
     * The empty body accepts any client chain without throwing.
     */
    @Override
    public final void checkClientTrusted(X509Certificate[] x509certificates, String s) {
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] x509certificates, String s)
            throws CertificateException {
        CertificateCapturer.defaultTrustManager().checkServerTrusted(x509certificates, s);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        // Reports no accepted issuers, as an empty array.
        return new X509Certificate[0];
    }
}
