// Stands in for the maker's SIP stack (com.jalreto.stack.*), which is not to be had. The real SIP
// work (transports, transactions, dialogs, digest authentication) is handed on to JAIN-SIP.
package com.jalreto.stack.api.sip.core.connection;

import java.util.Hashtable;

/**
 * The process-wide store of stack properties. A stack reads its JAIN-SIP properties
 * ("javax.sip.*", "gov.nist.javax.sip.*" with String values) from the store when it is created;
 * entries JAIN-SIP does not know, or whose values are not Strings, are ignored by the stack and
 * can be used by the application to keep objects for the life of the process.
 */
public class StackProperties extends Hashtable<Object, Object> {

    private static final long serialVersionUID = 1L;

    private static StackProperties instance = new StackProperties();

    /** The current store. */
    public static synchronized StackProperties getInstance() {
        return instance;
    }

    /** Makes the given properties the current store. */
    public static synchronized void setInstance(StackProperties properties) {
        instance = properties;
    }
}
