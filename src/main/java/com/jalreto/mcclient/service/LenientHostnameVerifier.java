package com.jalreto.mcclient.service;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

// Accepts a host name only if the platform verifier accepts it
final class LenientHostnameVerifier implements HostnameVerifier {

    /**
     * Captured at class load, so verify does not delegate to itself once an instance is the default.
     */
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    final HttpsRequest owner;

    LenientHostnameVerifier(HttpsRequest owner) {
        this.owner = owner;
    }

    @Override
    public final boolean verify(String hostname, SSLSession sslSession) {
        return PLATFORM_VERIFIER.verify(hostname, sslSession);
    }
}
