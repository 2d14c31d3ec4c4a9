// Stands in for the maker's SIP stack (com.jalreto.stack.*), which is not to be had. The real SIP
// work (transports, transactions, dialogs, digest authentication) is handed on to JAIN-SIP.
package com.jalreto.stack.api.sip.core.connection;

import gov.nist.javax.sip.SipStackExt;
import gov.nist.javax.sip.SipStackImpl;
import gov.nist.javax.sip.Utils;
import gov.nist.javax.sip.clientauthutils.AccountManager;
import gov.nist.javax.sip.clientauthutils.AuthenticationHelper;
import gov.nist.javax.sip.clientauthutils.UserCredentials;
import gov.nist.javax.sip.stack.SIPServerTransaction;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TransactionState;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.Address;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ToHeader;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * One running SIP stack (a JAIN-SIP stack) with the address it works on. The notifiers opened on
 * it listen on its ports; requests, answers and timeouts come in here and go to the connections,
 * whose listeners are told in order on the stack's event thread.
 */
public final class StackConnector implements SipListener {

    /** The header factory of every stack. */
    public static final HeaderFactory headerFactory = new HeaderFactory();

    static final Logger LOG = Logger.getLogger("com.jalreto.stack");

    private static final String CONNECTION_LISTENER = "gov.nist.javax.sip.CONNECTION_LISTENER";

    /** The JAIN-SIP event scanner threads of all stacks, to tell a new stack's threads. */
    private static final Set<Thread> ALL_SCANNERS =
        java.util.Collections.newSetFromMap(new WeakHashMap<Thread, Boolean>());

    private final SipStack sipStack;
    private final String localAddress;
    /** The local SIP ports to try when the asked one is taken (SIP_START_PORT, SIP_PORT_RANGE_SIZE). */
    private final int portStart;
    private final int portRange;
    private final AccountManager accounts;
    private final List<Thread> scanners = new ArrayList<Thread>();
    private final ConnectionListener connectionListener;
    private final ThreadPoolExecutor events;
    private final List<SipConnection> notifiers = new ArrayList<SipConnection>();
    private final Map<String, Object[]> registrations = new HashMap<String, Object[]>();
    private Address identity;
    private boolean connectionLost;

    /**
     * Creates a JAIN-SIP stack from the String-valued "javax.sip.*" and "gov.nist.*" entries of
     * the stack properties.
     */
    StackConnector() throws IOException {
        StackProperties stored = StackProperties.getInstance();
        Properties properties = new Properties();
        Object listener;
        synchronized (stored) {
            for (Map.Entry<Object, Object> entry : stored.entrySet()) {
                if (entry.getKey() instanceof String && entry.getValue() instanceof String) {
                    String key = (String) entry.getKey();
                    if (key.startsWith("javax.sip.") || key.startsWith("gov.nist.")) {
                        properties.setProperty(key, (String) entry.getValue());
                    }
                }
            }
            listener = stored.get(CONNECTION_LISTENER);
            portStart = intValue(stored.get("gov.nist.javax.sip.SIP_START_PORT"));
            portRange = intValue(stored.get("gov.nist.javax.sip.SIP_PORT_RANGE_SIZE"));
        }
        if (properties.getProperty("javax.sip.STACK_NAME") == null) {
            properties.setProperty("javax.sip.STACK_NAME", "gov.nist");
        }
        // the maker's stack hands every incoming request to the notifier, also a NOTIFY outside a
        // subscription (call reverse, feature notify, presence invitation, message summary);
        // JAIN-SIP answers those 481 unless told to deliver them
        if (properties.getProperty("gov.nist.javax.sip.DELIVER_UNSOLICITED_NOTIFY") == null) {
            properties.setProperty("gov.nist.javax.sip.DELIVER_UNSOLICITED_NOTIFY", "true");
        }
        connectionListener = listener instanceof ConnectionListener ? (ConnectionListener) listener : null;
        localAddress = findLocalAddress(properties.getProperty("javax.sip.OUTBOUND_PROXY"));
        events = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    public Thread newThread(Runnable task) {
                        Thread thread = new Thread(task, "SipStackEvents");
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        events.allowCoreThreadTimeOut(true);
        try {
            sipStack = new SipStackImpl(properties) {
                public void stop() {
                    super.stop();
                    // a stopped JAIN-SIP event scanner thread keeps waiting for events: end it
                    synchronized (scanners) {
                        for (Thread scanner : scanners) {
                            scanner.interrupt();
                        }
                        scanners.clear();
                    }
                }
            };
        } catch (javax.sip.PeerUnavailableException e) {
            throw new IOException("cannot create SIP stack: " + e.getMessage());
        }
        accounts = new AccountManager() {
            public UserCredentials getCredentials(ClientTransaction challenged, final String realm) {
                Object connection = challenged.getApplicationData();
                final String[] credential = connection instanceof SipInvite
                        ? ((SipInvite) connection).credentialsFor(realm) : null;
                if (credential == null) {
                    return null;
                }
                return new UserCredentials() {
                    public String getUserName() {
                        return credential[0];
                    }

                    public String getPassword() {
                        return credential[1];
                    }

                    public String getSipDomain() {
                        return realm;
                    }
                };
            }
        };
    }

    /**
     * The local address the stack works on: the one that reaches the outbound proxy
     * ("host:port/TRANSPORT"), else this host's address.
     */
    private static String findLocalAddress(String outboundProxy) {
        if (outboundProxy != null) {
            String hostPort = outboundProxy;
            int slash = hostPort.indexOf('/');
            if (slash >= 0) {
                hostPort = hostPort.substring(0, slash);
            }
            int colon = hostPort.lastIndexOf(':');
            String host = colon > 0 ? hostPort.substring(0, colon) : hostPort;
            int port = 5060;
            try {
                port = colon > 0 ? Integer.parseInt(hostPort.substring(colon + 1)) : 5060;
            } catch (NumberFormatException e) {
                // the default port
            }
            DatagramSocket probe = null;
            try {
                // connecting a datagram socket sends nothing; it picks the route and its source
                probe = new DatagramSocket();
                probe.connect(new InetSocketAddress(InetAddress.getByName(host), port));
                InetAddress local = probe.getLocalAddress();
                if (local != null && !local.isAnyLocalAddress()) {
                    return local.getHostAddress();
                }
            } catch (IOException e) {
                LOG.log(Level.FINE, "no route to outbound proxy " + outboundProxy, e);
            } finally {
                if (probe != null) {
                    probe.close();
                }
            }
        }
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (IOException e) {
            return "127.0.0.1";
        }
    }

    /** The local IP address of the stack. */
    public String getLocalAddress() {
        return localAddress;
    }

    /** The JAIN-SIP stack (stop() ends it). */
    public SipStack getSipStack() {
        return sipStack;
    }

    /** An Integer or numeric String property, 0 when absent. */
    private static int intValue(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? 0 : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Opens a notifier listening on the given port and transport (UDP or TCP). When the port is
     * taken, the next free one of the configured port range is used (see getLocalPort()).
     */
    SipConnection open(int port, String transport) throws IOException {
        try {
            ListeningPoint listeningPoint = null;
            for (int tries = 0; listeningPoint == null; tries++) {
                int next = portRange > 0 ? portStart + Math.floorMod(port - portStart + tries, portRange) : port;
                try {
                    listeningPoint = sipStack.createListeningPoint(localAddress, next, transport.toLowerCase());
                } catch (javax.sip.InvalidArgumentException e) {
                    if (tries + 1 >= Math.max(1, portRange)) {
                        throw e;
                    }
                }
            }
            SipProvider provider;
            try {
                provider = sipStack.createSipProvider(listeningPoint);
            } catch (javax.sip.ObjectInUseException e) {
                sipStack.deleteListeningPoint(listeningPoint);
                throw e;
            }
            try {
                provider.addSipListener(this);
            } catch (java.util.TooManyListenersException e) {
                throw new IOException("SIP stack has another listener: " + e.getMessage());
            }
            sipStack.start();
            synchronized (ALL_SCANNERS) {
                for (Thread thread : Thread.getAllStackTraces().keySet()) {
                    if ("EventScannerThread".equals(thread.getName()) && ALL_SCANNERS.add(thread)) {
                        synchronized (scanners) {
                            scanners.add(thread);
                        }
                    }
                }
            }
            SipConnection notifier = new SipConnection(this, listeningPoint, provider);
            synchronized (notifiers) {
                notifiers.add(notifier);
            }
            return notifier;
        } catch (javax.sip.SipException e) {
            throw new IOException("cannot listen on " + localAddress + ':' + port + '/' + transport
                    + ": " + e.getMessage());
        } catch (javax.sip.InvalidArgumentException e) {
            throw new IOException("cannot listen on " + localAddress + ':' + port + '/' + transport
                    + ": " + e.getMessage());
        }
    }

    /** Stops a notifier listening. */
    void close(SipConnection notifier) {
        synchronized (notifiers) {
            if (!notifiers.remove(notifier)) {
                return;
            }
        }
        try {
            notifier.provider.removeSipListener(this);
            sipStack.deleteSipProvider(notifier.provider);
            sipStack.deleteListeningPoint(notifier.listeningPoint);
        } catch (Exception e) {
            // a stopped stack has no providers left
            LOG.log(Level.FINE, "closing SIP notifier", e);
        }
    }

    /** Runs a listener call on the stack's event thread, in order. */
    void dispatch(final Runnable call) {
        events.execute(new Runnable() {
            public void run() {
                try {
                    call.run();
                } catch (RuntimeException e) {
                    LOG.log(Level.WARNING, "SIP listener failed", e);
                }
            }
        });
    }

    String newTag() {
        return Utils.getInstance().generateTag();
    }

    /** Digest authentication over the stack's current timer (made again after a restart). */
    AuthenticationHelper authentication() {
        return ((SipStackExt) sipStack).getAuthenticationHelper(accounts, HeaderFactory.HEADERS);
    }

    /** The user's address: the one last registered, else an anonymous one at this host. */
    synchronized Address identity() throws ParseException {
        if (identity == null) {
            return HeaderFactory.ADDRESSES.createAddress("sip:anonymous@" + localAddress);
        }
        return identity;
    }

    synchronized void setIdentity(Address address) {
        identity = (Address) address.clone();
    }

    /** The Call-ID and next CSeq number of the registrations of an address. */
    synchronized Object[] nextRegistration(String addressOfRecord, SipProvider provider) {
        Object[] registration = registrations.get(addressOfRecord);
        if (registration == null) {
            registration = new Object[] { provider.getNewCallId(), Long.valueOf(0L) };
            registrations.put(addressOfRecord, registration);
        }
        registration[1] = Long.valueOf(((Long) registration[1]).longValue() + 1L);
        return new Object[] { ((CallIdHeader) registration[0]).clone(), registration[1] };
    }

    /** Keeps the CSeq number of a REGISTER sent again (with credentials) as the last one used. */
    synchronized void registrationSent(Request register) {
        Object[] registration = registrations.get(
                ((ToHeader) register.getHeader(ToHeader.NAME)).getAddress().getURI().toString());
        long sequence = ((javax.sip.header.CSeqHeader) register.getHeader(javax.sip.header.CSeqHeader.NAME))
                .getSeqNumber();
        if (registration != null && ((Long) registration[1]).longValue() < sequence) {
            registration[1] = Long.valueOf(sequence);
        }
    }

    /** The session of a dialog, made once per dialog. */
    SipCallSession session(SipProvider provider, Dialog dialog) {
        if (dialog == null) {
            return null;
        }
        synchronized (dialog) {
            Object session = dialog.getApplicationData();
            if (!(session instanceof SipCallSession)) {
                session = new SipCallSession(this, provider, dialog);
                dialog.setApplicationData(session);
            }
            return (SipCallSession) session;
        }
    }

    /** After a CANCEL was answered: answers the INVITE it cancels with 487. */
    void terminateCanceledInvite(ServerTransaction cancel) {
        if (!(cancel instanceof SIPServerTransaction)) {
            return;
        }
        ServerTransaction invite = ((SIPServerTransaction) cancel).getCanceledInviteTransaction();
        if (invite == null || (invite.getState() != TransactionState.PROCEEDING
                && invite.getState() != TransactionState.TRYING)) {
            return;
        }
        try {
            Response terminated = HeaderFactory.MESSAGES.createResponse(Response.REQUEST_TERMINATED,
                    invite.getRequest());
            Object connection = invite.getApplicationData();
            String tag = connection instanceof SipRequest ? ((SipRequest) connection).localTag : null;
            ((ToHeader) terminated.getHeader(ToHeader.NAME)).setTag(tag != null ? tag : newTag());
            invite.sendResponse(terminated);
        } catch (Exception e) {
            LOG.log(Level.WARNING, "cannot answer cancelled INVITE with 487", e);
        }
    }

    private SipConnection notifierOf(Object provider) {
        synchronized (notifiers) {
            for (SipConnection notifier : notifiers) {
                if (notifier.provider == provider) {
                    return notifier;
                }
            }
        }
        return null;
    }

    public void processRequest(RequestEvent event) {
        SipConnection notifier = notifierOf(event.getSource());
        if (notifier == null) {
            return;
        }
        Request request = event.getRequest();
        ServerTransaction transaction = event.getServerTransaction();
        if (transaction == null && !Request.ACK.equals(request.getMethod())) {
            try {
                transaction = notifier.provider.getNewServerTransaction(request);
            } catch (javax.sip.TransactionAlreadyExistsException e) {
                return; // a retransmission, answered by its transaction
            } catch (javax.sip.TransactionUnavailableException e) {
                LOG.warning("no transaction for " + request.getMethod() + ": " + e.getMessage());
                return;
            }
        }
        Dialog dialog = event.getDialog();
        if (dialog == null && transaction != null) {
            dialog = transaction.getDialog();
        }
        SipRequest connection = new SipRequest(this, notifier.provider, request, transaction, dialog);
        if (transaction != null) {
            transaction.setApplicationData(connection);
        }
        notifier.requestArrived(connection);
    }

    public void processResponse(ResponseEvent event) {
        ClientTransaction transaction = event.getClientTransaction();
        if (transaction == null) {
            return; // a retransmitted 2xx, acknowledged by its dialog
        }
        javax.sip.header.ViaHeader via =
            (javax.sip.header.ViaHeader) transaction.getRequest().getHeader(javax.sip.header.ViaHeader.NAME);
        if (connectionListener != null && via != null && "TCP".equalsIgnoreCase(via.getTransport())) {
            boolean reconnected;
            synchronized (this) {
                reconnected = connectionLost;
                connectionLost = false;
            }
            if (reconnected) {
                dispatch(new Runnable() {
                    public void run() {
                        connectionListener.onReconnected();
                    }
                });
            }
        }
        Object connection = transaction.getApplicationData();
        if (connection instanceof SipInvite) {
            ((SipInvite) connection).responseArrived(event);
        }
    }

    public void processTimeout(javax.sip.TimeoutEvent event) {
        if (event.isServerTransaction()) {
            return;
        }
        ClientTransaction transaction = event.getClientTransaction();
        Object connection = transaction == null ? null : transaction.getApplicationData();
        if (connection instanceof SipInvite) {
            ((SipInvite) connection).timedOut(transaction);
        }
    }

    public void processIOException(IOExceptionEvent event) {
        if ("TCP".equalsIgnoreCase(event.getTransport())) {
            synchronized (this) {
                connectionLost = true;
            }
        }
        LOG.info("SIP connection to " + event.getHost() + ':' + event.getPort() + '/' + event.getTransport()
                + " failed");
    }

    public void processTransactionTerminated(TransactionTerminatedEvent event) {
    }

    public void processDialogTerminated(DialogTerminatedEvent event) {
    }
}
