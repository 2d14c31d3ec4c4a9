// Stands in for the maker's SIP stack (com.jalreto.stack.*), which is not to be had. The real SIP
// work (transports, transactions, dialogs, digest authentication) is handed on to JAIN-SIP.
package com.jalreto.stack.api.sip.core.connection;

/**
 * A header name or value that does not parse as SIP.
 */
public class SipParseException extends Exception {

    public SipParseException(String message) {
        super(message);
    }
}
