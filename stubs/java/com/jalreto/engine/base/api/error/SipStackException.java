// Stands in for the maker's SIP stack (com.jalreto.stack.*), which is not to be had: the stack's
// error. The real work is handed on to JAIN-SIP.
package com.jalreto.engine.base.api.error;

/**
 * Thrown by the SIP stack when a connection cannot be opened (no stack, a URI the stack does not
 * serve) or when the stack fails while handling a request. Unchecked, so callers catch it only
 * where they expect it.
 */
public class SipStackException extends RuntimeException {

    public SipStackException(String message) {
        super(message);
    }

    public SipStackException(String message, Throwable cause) {
        super(message, cause);
    }
}
