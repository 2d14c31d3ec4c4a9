/*
 * Verifies host names by passing each call to a BrowserCompatHostnameVerifier made for the
 * instance; the owner reference is stored, but verify never reads it.
 */
package com.jalreto.mcclient.service;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;

final class PermissiveHostnameVerifier implements HostnameVerifier {

    final SimTravelManager owner;

    private final HostnameVerifier delegate = new BrowserCompatHostnameVerifier();

    PermissiveHostnameVerifier(SimTravelManager owner) {
        this.owner = owner;
    }

    @Override
    public final boolean verify(String hostname, SSLSession session) {
        return delegate.verify(hostname, session);
    }
}
