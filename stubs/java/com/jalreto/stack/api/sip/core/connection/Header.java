// Stands in for the maker's SIP stack (com.jalreto.stack.*), which is not to be had. The real SIP
// work (transports, transactions, dialogs, digest authentication) is handed on to JAIN-SIP.
package com.jalreto.stack.api.sip.core.connection;

import java.util.List;

/**
 * One header line of a SIP message (a list header may hold several values).
 */
public class Header {

    /** The JAIN-SIP headers this line is made of. */
    final List<javax.sip.header.Header> fields;

    Header(List<javax.sip.header.Header> fields) {
        this.fields = fields;
    }

    /** The value, as it stands after the colon. */
    public String getValue() {
        StringBuilder value = new StringBuilder();
        for (javax.sip.header.Header field : fields) {
            if (value.length() > 0) {
                value.append(", ");
            }
            value.append(HeaderFactory.valueOf(field));
        }
        return value.toString();
    }

    public String toString() {
        return fields.isEmpty() ? "" : fields.get(0).getName() + ": " + getValue();
    }

    /** Wraps a JAIN-SIP header in the type that fits it. */
    static Header wrap(javax.sip.header.Header field) {
        List<javax.sip.header.Header> fields = new java.util.ArrayList<javax.sip.header.Header>(1);
        fields.add(field);
        if (field instanceof javax.sip.header.CSeqHeader) {
            return new CSeqHeader(fields);
        }
        if (field instanceof javax.sip.header.ExpiresHeader) {
            return new ExpiresHeader(fields);
        }
        return new Header(fields);
    }
}
