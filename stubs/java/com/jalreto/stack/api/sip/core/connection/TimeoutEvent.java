// Stands in for the maker's SIP stack (com.jalreto.stack.*), which is not to be had. The real SIP
// work (transports, transactions, dialogs, digest authentication) is handed on to JAIN-SIP.
package com.jalreto.stack.api.sip.core.connection;

/**
 * Tells a timeout listener that a request got no final answer in time (JAIN-SIP timer B or F).
 */
public final class TimeoutEvent {

    private final String method;

    TimeoutEvent(String method) {
        this.method = method;
    }

    public String toString() {
        return "timeout of " + method;
    }
}
