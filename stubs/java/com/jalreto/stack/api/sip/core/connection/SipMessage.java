// Stands in for the maker's SIP stack (com.jalreto.stack.*), which is not to be had. The real SIP
// work (transports, transactions, dialogs, digest authentication) is handed on to JAIN-SIP.
package com.jalreto.stack.api.sip.core.connection;

import javax.sip.message.Request;

/**
 * A copy of a request, to be changed and then sent again through
 * {@link SipInvite#setMessage(SipMessage)}.
 */
public class SipMessage implements Cloneable {

    final Request request;

    SipMessage(Request request) {
        this.request = request;
    }

    public Object clone() {
        return new SipMessage((Request) request.clone());
    }

    public boolean hasHeader(String name) {
        return request.getHeader(name) != null;
    }

    /** The first header of that name, or null. */
    public Header getHeader(String name) {
        javax.sip.header.Header field = request.getHeader(name);
        return field == null ? null : Header.wrap(field);
    }

    public void addHeader(Header header) {
        String name = header.fields.get(0).getName();
        if (!HeaderFactory.isListHeader(name)) {
            request.removeHeader(name);
        }
        for (javax.sip.header.Header field : header.fields) {
            request.addHeader((javax.sip.header.Header) field.clone());
        }
    }

    public void removeHeader(String name) {
        request.removeHeader(name);
    }

    /** The CSeq sequence number. */
    public int getSequence() {
        return (int) ((javax.sip.header.CSeqHeader) request.getHeader(javax.sip.header.CSeqHeader.NAME))
                .getSeqNumber();
    }

    public CSeqHeader getCSeq() {
        return (CSeqHeader) Header.wrap(request.getHeader(javax.sip.header.CSeqHeader.NAME));
    }

    public void setCSeq(CSeqHeader cseq) {
        request.setHeader((javax.sip.header.Header) cseq.fields.get(0).clone());
    }
}
