// Stands in for the maker's SIP stack (com.jalreto.stack.*), which is not to be had. The real SIP
// work (transports, transactions, dialogs, digest authentication) is handed on to JAIN-SIP.
package com.jalreto.stack.api.sip.core.connection;

/**
 * Switches for the debug output of the code that uses the stack.
 */
public final class DebugFlags {

    /** Debug logging is written. */
    public static boolean enabled = true;

    /** Trace logging (per packet and per frame) is written as well. */
    public static boolean trace = false;

    private DebugFlags() {
    }
}
