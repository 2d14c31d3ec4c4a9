// Stands in for the maker's SIP stack (com.jalreto.stack.*), which is not to be had. The real SIP
// work (transports, transactions, dialogs, digest authentication) is handed on to JAIN-SIP.
package com.jalreto.stack.api.sip.core.connection;

import java.util.List;
import javax.sip.InvalidArgumentException;

/**
 * The CSeq header: sequence number and method.
 */
public class CSeqHeader extends Header {

    CSeqHeader(List<javax.sip.header.Header> fields) {
        super(fields);
    }

    public void setSequenceNumber(int sequenceNumber) {
        try {
            ((javax.sip.header.CSeqHeader) fields.get(0)).setSeqNumber(sequenceNumber);
        } catch (InvalidArgumentException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }
}
