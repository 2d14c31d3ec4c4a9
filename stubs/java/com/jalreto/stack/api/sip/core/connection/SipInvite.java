// Stands in for the maker's SIP stack (com.jalreto.stack.*), which is not to be had. The real SIP
// work (transports, transactions, dialogs, digest authentication) is handed on to JAIN-SIP.
package com.jalreto.stack.api.sip.core.connection;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.DialogState;
import javax.sip.InvalidArgumentException;
import javax.sip.ListeningPoint;
import javax.sip.ResponseEvent;
import javax.sip.SipException;
import javax.sip.SipProvider;
import javax.sip.TransactionState;
import javax.sip.address.Address;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.ProxyAuthenticateHeader;
import javax.sip.header.ViaHeader;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.Message;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * A client connection: a request sent by this side and the answers to it. Made by
 * {@link SipConnector#open} for a new request (then {@link #initRequest}) or by
 * {@link SipCallSession#getNewClientConnection} for a request inside a dialog. Answers are read
 * from the connection after the response listener is told of them; a 401/407 for a realm whose
 * credentials were set is answered by the stack, which sends the request again (the listener is
 * told of the challenge as well, then of the answer to the request sent again).
 */
public final class SipInvite extends SipDialog {

    /** How long {@link #receive()} waits for an answer, in milliseconds (64 * T1). */
    private static final long RECEIVE_TIMEOUT = 32000L;

    private final String uri;
    private SipProvider provider;
    private Request request;
    private ClientTransaction transaction;
    private Dialog dialog;
    private final SipInvite canceled;
    private SipResponseListener listener;
    private SipTimeoutListener timeoutListener;
    private final List<String[]> credentials = Collections.synchronizedList(new ArrayList<String[]>());
    private int authTries;
    private Response response;
    private boolean responsePending;
    private boolean finished;
    private boolean cancelRequested;
    private SipInvite pendingCancel;
    private Request ack;

    /** A new request to the given SIP URI, set up by {@link #initRequest}. */
    SipInvite(StackConnector stack, String uri) {
        super(stack);
        this.uri = uri;
        this.canceled = null;
    }

    /** A request inside a dialog, made by the dialog. */
    SipInvite(StackConnector stack, SipProvider provider, Dialog dialog, Request request) {
        super(stack);
        this.uri = request.getRequestURI().toString();
        this.provider = provider;
        this.dialog = dialog;
        this.request = request;
        this.canceled = null;
    }

    /** The CANCEL of a request that was sent. */
    private SipInvite(StackConnector stack, SipProvider provider, SipInvite canceled, Request cancel) {
        super(stack);
        this.uri = cancel.getRequestURI().toString();
        this.provider = provider;
        this.request = cancel;
        this.canceled = canceled;
    }

    synchronized Message received() {
        return response != null ? response : request;
    }

    synchronized Message outgoing() {
        if (ack != null) {
            return ack;
        }
        if (request == null) {
            throw new IllegalStateException("no request: call initRequest first");
        }
        return request;
    }

    public synchronized String getMethod() {
        return request == null ? null : request.getMethod();
    }

    /**
     * Builds a request of the given method to this connection's URI, sent from the notifier's
     * port: From is the user's registered address (To for a REGISTER), with a new tag.
     */
    public synchronized void initRequest(String method, SipConnection notifier) throws IOException {
        try {
            provider = notifier.provider;
            ListeningPoint listeningPoint = notifier.listeningPoint;
            javax.sip.address.URI requestUri = HeaderFactory.ADDRESSES.createURI(uri);
            Address toAddress = HeaderFactory.ADDRESSES.createAddress(requestUri);
            Address fromAddress = (Address) (Request.REGISTER.equals(method) ? toAddress : stack.identity()).clone();
            CallIdHeader callId;
            long sequence;
            if (Request.REGISTER.equals(method)) {
                // registrations of one address share a Call-ID, with rising CSeq numbers
                Object[] registration = stack.nextRegistration(toAddress.getURI().toString(), provider);
                callId = (CallIdHeader) registration[0];
                sequence = ((Long) registration[1]).longValue();
            } else {
                callId = provider.getNewCallId();
                sequence = 1L;
            }
            List<ViaHeader> vias = new ArrayList<ViaHeader>(1);
            vias.add(HeaderFactory.HEADERS.createViaHeader(listeningPoint.getIPAddress(),
                    listeningPoint.getPort(), listeningPoint.getTransport(), null));
            request = HeaderFactory.MESSAGES.createRequest(requestUri, method, callId,
                    HeaderFactory.HEADERS.createCSeqHeader(sequence, method),
                    HeaderFactory.HEADERS.createFromHeader(fromAddress, stack.newTag()),
                    HeaderFactory.HEADERS.createToHeader(toAddress, null), vias,
                    HeaderFactory.HEADERS.createMaxForwardsHeader(70));
        } catch (ParseException e) {
            throw new IOException("cannot make " + method + " to " + uri + ": " + e.getMessage());
        } catch (InvalidArgumentException e) {
            throw new IOException("cannot make " + method + " to " + uri + ": " + e.getMessage());
        }
    }

    /** Replaces the Request-URI. */
    public synchronized void setRequestUri(String requestUri) {
        try {
            outgoing();
            request.setRequestURI(HeaderFactory.ADDRESSES.createURI(requestUri));
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad Request-URI " + requestUri + ": " + e.getMessage());
        }
    }

    /** Sends this request as the given copy of a request (e.g. a REGISTER sent before). */
    public synchronized void setMessage(SipMessage message) {
        request = (Request) message.request.clone();
    }

    /** Credentials for digest authentication in the given realm. */
    public void setCredentials(String user, String password, String realm) {
        credentials.add(new String[] { user, password, realm });
    }

    public synchronized void setResponseListener(SipResponseListener listener) {
        this.listener = listener;
    }

    /** Sets the listener told when the request gets no final answer in time. */
    public synchronized void setDialogListener(SipTimeoutListener listener) {
        this.timeoutListener = listener;
    }

    /** The tag of the From header. */
    public synchronized String getTag() {
        return ((FromHeader) outgoing().getHeader(FromHeader.NAME)).getTag();
    }

    /** Sends the request (or the ACK made by {@link #prepareAck()}). */
    public void send() throws IOException {
        if (canceled != null) {
            // outside this connection's lock: the cancelled request's lock comes first
            try {
                canceled.cancel(this);
            } catch (SipException e) {
                throw new IOException("cannot send CANCEL: " + e.getMessage());
            }
            return;
        }
        synchronized (this) {
            sendRequest();
        }
    }

    private void sendRequest() throws IOException {
        if (ack != null) {
            sendAck();
            return;
        }
        outgoing();
        try {
            if (dialog != null) {
                transaction = provider.getNewClientTransaction(request);
                transaction.setApplicationData(this);
                dialog.sendRequest(transaction);
            } else {
                // a new branch for each sending, also for a copy of a request sent before
                ListeningPoint listeningPoint = provider.getListeningPoints()[0];
                request.removeHeader(ViaHeader.NAME);
                request.addHeader(HeaderFactory.HEADERS.createViaHeader(listeningPoint.getIPAddress(),
                        listeningPoint.getPort(), listeningPoint.getTransport(), null));
                transaction = provider.getNewClientTransaction(request);
                transaction.setApplicationData(this);
                transaction.sendRequest();
                if (Request.REGISTER.equals(request.getMethod())) {
                    stack.setIdentity(((FromHeader) request.getHeader(FromHeader.NAME)).getAddress());
                }
            }
        } catch (SipException e) {
            throw new IOException("cannot send " + request.getMethod() + ": " + e.getMessage());
        } catch (ParseException e) {
            throw new IOException("cannot send " + request.getMethod() + ": " + e.getMessage());
        } catch (InvalidArgumentException e) {
            throw new IOException("cannot send " + request.getMethod() + ": " + e.getMessage());
        }
    }

    /**
     * Takes the answer the response listener was told of. Without one, waits until an answer
     * comes or the request times out.
     *
     * @return false when no answer came
     */
    public synchronized boolean receive() throws IOException {
        long end = System.currentTimeMillis() + RECEIVE_TIMEOUT;
        while (!responsePending && !finished) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                break;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                throw new java.io.InterruptedIOException("receive interrupted");
            }
        }
        if (!responsePending) {
            return false;
        }
        responsePending = false;
        return true;
    }

    /** The status code of the answer, 0 before any. */
    public synchronized int getStatusCode() {
        return response == null ? 0 : response.getStatusCode();
    }

    public synchronized String getReasonPhrase() {
        return response == null ? null : response.getReasonPhrase();
    }

    /** A CANCEL of this request, sent with its {@link #send()}. */
    public synchronized SipInvite initCancel() throws IOException {
        if (transaction == null) {
            throw new IOException("nothing to cancel: the request was not sent");
        }
        try {
            cancelRequested = true;
            return new SipInvite(stack, provider, this, transaction.createCancel());
        } catch (SipException e) {
            throw new IOException("cannot cancel " + request.getMethod() + ": " + e.getMessage());
        }
    }

    /** Whether this request was cancelled. */
    public synchronized boolean isCanceled() {
        return cancelRequested;
    }

    /**
     * Makes the ACK of a 2xx answer to an INVITE. Other final answers are acknowledged by the
     * transaction itself.
     */
    public synchronized void prepareAck() throws IOException {
        if (response == null || response.getStatusCode() / 100 != 2) {
            return;
        }
        if (dialog == null) {
            throw new IOException("no dialog to acknowledge");
        }
        try {
            ack = dialog.createAck(((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getSeqNumber());
        } catch (SipException e) {
            throw new IOException("cannot make ACK: " + e.getMessage());
        } catch (InvalidArgumentException e) {
            throw new IOException("cannot make ACK: " + e.getMessage());
        }
    }

    /** Sends the ACK made by {@link #prepareAck()}. */
    public synchronized void sendAck() throws IOException {
        if (ack == null) {
            return;
        }
        try {
            dialog.sendAck(ack);
        } catch (SipException e) {
            throw new IOException("cannot send ACK: " + e.getMessage());
        } finally {
            ack = null;
        }
    }

    /** Stops taking answers on this connection; its dialog stays usable. */
    public synchronized void cleanup() {
        if (transaction != null) {
            transaction.setApplicationData(null);
        }
        listener = null;
        timeoutListener = null;
    }

    public synchronized SipCallSession getCurrentSession() {
        if (dialog == null && transaction != null) {
            dialog = transaction.getDialog();
        }
        return stack.session(provider, dialog);
    }

    /** The user name and password set for a realm, or null. */
    String[] credentialsFor(String realm) {
        synchronized (credentials) {
            for (ListIterator<String[]> i = credentials.listIterator(credentials.size()); i.hasPrevious();) {
                String[] credential = i.previous();
                if (credential[2] != null && credential[2].equalsIgnoreCase(realm)) {
                    return credential;
                }
            }
        }
        return null;
    }

    /** Sends the given CANCEL of this request now, or after the first provisional answer. */
    private synchronized void cancel(SipInvite cancel) throws SipException {
        if (transaction.getState() == TransactionState.CALLING
                || transaction.getState() == TransactionState.TRYING) {
            // RFC 3261 9.1: no CANCEL before a provisional answer
            pendingCancel = cancel;
        } else if (transaction.getState() == TransactionState.PROCEEDING) {
            cancel.sendCancel();
        }
        // a request with a final answer is not cancelled any more
    }

    private void sendCancel() throws SipException {
        ClientTransaction cancelTransaction = provider.getNewClientTransaction(request);
        cancelTransaction.setApplicationData(this);
        synchronized (this) {
            transaction = cancelTransaction;
        }
        cancelTransaction.sendRequest();
    }

    /** An answer came (JAIN-SIP's thread). */
    void responseArrived(ResponseEvent event) {
        final Response answer = event.getResponse();
        int status = answer.getStatusCode();
        final boolean challenged;
        synchronized (this) {
            if (event.getClientTransaction() != transaction) {
                return;
            }
            // As the maker's stack does, the listener hears of a challenge it answers too; the
            // answer to the request sent again follows.
            challenged = (status == 401 || status == 407) && !cancelRequested && authenticate(answer);
        }
        if (!challenged) {
            arrived(event, answer);
        }
        stack.dispatch(new Runnable() {
            public void run() {
                SipResponseListener current;
                synchronized (SipInvite.this) {
                    response = answer;
                    responsePending = true;
                    if (answer.getStatusCode() >= 200 && !challenged) {
                        finished = true;
                    }
                    SipInvite.this.notifyAll();
                    current = listener;
                }
                if (current != null) {
                    current.notifyResponse(SipInvite.this);
                }
            }
        });
    }

    /** Takes the dialog of an answer and sends a CANCEL that waited for a provisional answer. */
    private void arrived(ResponseEvent event, Response answer) {
        int status = answer.getStatusCode();
        synchronized (this) {
            if (event.getDialog() != null) {
                dialog = event.getDialog();
            }
            if (pendingCancel != null) {
                if (status < 200) {
                    try {
                        pendingCancel.sendCancel();
                    } catch (SipException e) {
                        StackConnector.LOG.warning("cannot send CANCEL: " + e.getMessage());
                    }
                }
                pendingCancel = null;
            }
        }
    }

    /**
     * Sends the request again with credentials for the challenge's realm: once per request,
     * again only for a stale nonce.
     *
     * @return false when the challenge goes to the listener instead
     */
    private boolean authenticate(Response challenge) {
        String realm = null;
        boolean stale = false;
        javax.sip.header.Header header = challenge.getHeader(
                challenge.getStatusCode() == 401 ? WWWAuthenticateHeader.NAME : ProxyAuthenticateHeader.NAME);
        if (header instanceof WWWAuthenticateHeader) {
            realm = ((WWWAuthenticateHeader) header).getRealm();
            stale = ((WWWAuthenticateHeader) header).isStale();
        }
        if (realm == null || credentialsFor(realm) == null || (authTries > 0 && !(stale && authTries < 3))) {
            return false;
        }
        authTries++;
        try {
            ClientTransaction retry = stack.authentication().handleChallenge(challenge, transaction, provider, 5);
            transaction.setApplicationData(null);
            retry.setApplicationData(this);
            transaction = retry;
            request = retry.getRequest();
            if (Request.REGISTER.equals(request.getMethod())) {
                stack.registrationSent(request);
            }
            if (dialog != null && dialog.getState() == DialogState.CONFIRMED) {
                dialog.sendRequest(retry);
            } else {
                retry.sendRequest();
            }
            return true;
        } catch (SipException e) {
            StackConnector.LOG.warning("cannot answer " + challenge.getStatusCode() + " challenge: " + e.getMessage());
            return false;
        }
    }

    /** The request got no final answer in time (JAIN-SIP's thread). */
    void timedOut(ClientTransaction timedOut) {
        synchronized (this) {
            if (timedOut != transaction) {
                return;
            }
        }
        stack.dispatch(new Runnable() {
            public void run() {
                SipTimeoutListener current;
                String method;
                synchronized (SipInvite.this) {
                    finished = true;
                    SipInvite.this.notifyAll();
                    current = timeoutListener;
                    method = request.getMethod();
                }
                if (current != null) {
                    current.notifyTimeout(new TimeoutEvent(method));
                }
            }
        });
    }
}
