// Stands in for the maker's SIP stack (com.jalreto.stack.*), which is not to be had. The real SIP
// work (transports, transactions, dialogs, digest authentication) is handed on to JAIN-SIP.
package com.jalreto.stack.api.sip.core.connection;

/**
 * Told when a lost TCP connection of the stack works again. A stack calls the listener kept in
 * the stack properties under "gov.nist.javax.sip.CONNECTION_LISTENER".
 */
public interface ConnectionListener {

    void onReconnected();
}
