// Stands in for the maker's SIP stack (com.jalreto.stack.*), which is not to be had. The real SIP
// work (transports, transactions, dialogs, digest authentication) is handed on to JAIN-SIP.
package com.jalreto.stack.api.sip.core.connection;

import java.util.List;
import javax.sip.InvalidArgumentException;

/**
 * The Expires header, in seconds.
 */
public class ExpiresHeader extends Header {

    ExpiresHeader(List<javax.sip.header.Header> fields) {
        super(fields);
    }

    public void setExpires(int seconds) {
        try {
            ((javax.sip.header.ExpiresHeader) fields.get(0)).setExpires(seconds);
        } catch (InvalidArgumentException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }
}
