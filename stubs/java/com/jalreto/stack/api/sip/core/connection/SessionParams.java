// Stands in for the maker's SIP stack (com.jalreto.stack.*), which is not to be had. The real SIP
// work (transports, transactions, dialogs, digest authentication) is handed on to JAIN-SIP.
package com.jalreto.stack.api.sip.core.connection;

/**
 * The bearer a connection is opened over: WLAN or the mobile data (GPRS/3G) network. The
 * options strings are appended to stream ("socket://host:port") and datagram
 * ("udp://host:port;localport/") connection URLs.
 */
public final class SessionParams {

    private final boolean wlan;

    private SessionParams(boolean wlan) {
        this.wlan = wlan;
    }

    /** Parameters for connections over WLAN only. */
    public static SessionParams wifiOnly() {
        return new SessionParams(true);
    }

    /** Parameters for connections over the mobile data network only. */
    public static SessionParams gprsOnly() {
        return new SessionParams(false);
    }

    public boolean isUsingWlan() {
        return wlan;
    }

    public boolean isUsingGprs() {
        return !wlan;
    }

    /** Options appended to a stream connection URL. */
    public String getStreamOptions() {
        return wlan ? ";interface=wifi" : ";deviceside=true";
    }

    /** Options appended after the '/' of a datagram connection URL. */
    public String getDatagramOptions() {
        return wlan ? "interface=wifi" : "";
    }

    public String toString() {
        return wlan ? "WLAN" : "GPRS";
    }
}
