// Stands in for the maker's SIP stack (com.jalreto.stack.*), which is not to be had. The real SIP
// work (transports, transactions, dialogs, digest authentication) is handed on to JAIN-SIP.
package com.jalreto.stack.api.sip.core.connection;

/**
 * Thrown when a SIP connection cannot be opened: no stack to open it on, or a URI the stack
 * does not serve. Unchecked, so callers catch it only where they expect it.
 */
public class SipStackException extends RuntimeException {

    public SipStackException(String message) {
        super(message);
    }
}
