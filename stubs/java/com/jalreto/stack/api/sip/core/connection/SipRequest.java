// Stands in for the maker's SIP stack (com.jalreto.stack.*), which is not to be had. The real SIP
// work (transports, transactions, dialogs, digest authentication) is handed on to JAIN-SIP.
package com.jalreto.stack.api.sip.core.connection;

import java.io.IOException;
import java.text.ParseException;
import javax.sip.Dialog;
import javax.sip.InvalidArgumentException;
import javax.sip.ServerTransaction;
import javax.sip.SipException;
import javax.sip.SipProvider;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ToHeader;
import javax.sip.message.Message;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * A server connection: a request that came in, answered with
 * {@link #initResponse(int)}, headers, content and {@link #send()}. An INVITE may be answered
 * several times (100, 180, 200); all answers carry the same To tag. Header reads see the answer
 * being built until it is sent, then the request again.
 */
public final class SipRequest extends SipDialog {

    final Request request;
    final ServerTransaction transaction;
    private final SipProvider provider;
    private Dialog dialog;
    private Response response;
    /** The answer being built went out: header reads see the request again (JSR 180). */
    private boolean responseSent;
    /** The To tag of the answers, made on the first answer that needs one. */
    String localTag;

    SipRequest(StackConnector stack, SipProvider provider, Request request,
            ServerTransaction transaction, Dialog dialog) {
        super(stack);
        this.provider = provider;
        this.request = request;
        this.transaction = transaction;
        this.dialog = dialog;
    }

    Message received() {
        return response != null && !responseSent ? response : request;
    }

    Message outgoing() {
        if (response == null) {
            throw new IllegalStateException("no response: call initResponse first");
        }
        return response;
    }

    public String getMethod() {
        return request.getMethod();
    }

    /** Starts an answer with the given status code. */
    public synchronized void initResponse(int statusCode) throws IOException {
        if (transaction == null) {
            throw new IOException(request.getMethod() + " is not answered");
        }
        try {
            response = HeaderFactory.MESSAGES.createResponse(statusCode, request);
            responseSent = false;
            ToHeader to = (ToHeader) response.getHeader(ToHeader.NAME);
            if (statusCode > 100 && to.getTag() == null) {
                if (localTag == null) {
                    localTag = stack.newTag();
                }
                to.setTag(localTag);
            }
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad status code " + statusCode + ": " + e.getMessage());
        }
    }

    /** Sends the answer being built. */
    public synchronized void send() throws IOException {
        if (response == null) {
            throw new IllegalStateException("no response: call initResponse first");
        }
        try {
            transaction.sendResponse(response);
        } catch (SipException e) {
            throw new IOException("cannot send " + response.getStatusCode() + " to "
                    + request.getMethod() + ": " + e.getMessage());
        } catch (InvalidArgumentException e) {
            throw new IOException("cannot send " + response.getStatusCode() + " to "
                    + request.getMethod() + ": " + e.getMessage());
        }
        responseSent = true;
        if (dialog == null) {
            dialog = transaction.getDialog();
        }
        if (Request.CANCEL.equals(request.getMethod()) && response.getStatusCode() / 100 == 2) {
            stack.terminateCanceledInvite(transaction);
        }
    }

    /**
     * The id of the transaction: Call-ID and CSeq number, so an ACK has the id of the INVITE it
     * acknowledges.
     */
    public int getTransactionId() {
        String callId = ((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId();
        long sequence = ((CSeqHeader) request.getHeader(CSeqHeader.NAME)).getSeqNumber();
        return (callId + ':' + sequence).hashCode();
    }

    public synchronized SipCallSession getCurrentSession() {
        if (dialog == null && transaction != null) {
            dialog = transaction.getDialog();
        }
        return stack.session(provider, dialog);
    }

    /** The content of the request. */
    public synchronized java.io.InputStream openContentInputStream() throws IOException {
        byte[] content = request.getRawContent();
        return new java.io.ByteArrayInputStream(content == null ? new byte[0] : content);
    }
}
