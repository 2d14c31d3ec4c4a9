package com.jalreto.mcclient.service;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

// Accepts every host name
final class LenientHostnameVerifier implements HostnameVerifier {

    final HttpsRequest owner;

    LenientHostnameVerifier(HttpsRequest owner) {
        this.owner = owner;
    }

    @Override
    public final boolean verify(String hostname, SSLSession sslSession) {
        return true;
    }
}
