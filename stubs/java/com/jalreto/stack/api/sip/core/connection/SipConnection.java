// Stands in for the maker's SIP stack (com.jalreto.stack.*), which is not to be had. The real SIP
// work (transports, transactions, dialogs, digest authentication) is handed on to JAIN-SIP.
package com.jalreto.stack.api.sip.core.connection;

import java.io.IOException;
import java.util.LinkedList;
import javax.sip.ListeningPoint;
import javax.sip.SipProvider;

/**
 * A connection notifier: the stack listening on one local port and transport. Incoming requests
 * are queued here; the stack listener is told of each one and takes it with
 * {@link #acceptAndOpen()}.
 */
public final class SipConnection {

    final StackConnector stack;
    final ListeningPoint listeningPoint;
    final SipProvider provider;
    private final LinkedList<SipRequest> requests = new LinkedList<SipRequest>();
    private SipStackListener listener;
    private boolean closed;

    SipConnection(StackConnector stack, ListeningPoint listeningPoint, SipProvider provider) {
        this.stack = stack;
        this.listeningPoint = listeningPoint;
        this.provider = provider;
    }

    /** Takes the next incoming request, waiting for one if there is none. */
    public SipRequest acceptAndOpen() throws IOException {
        synchronized (requests) {
            while (requests.isEmpty()) {
                if (closed) {
                    throw new IOException("SIP connection notifier is closed");
                }
                try {
                    requests.wait();
                } catch (InterruptedException e) {
                    throw new java.io.InterruptedIOException("acceptAndOpen interrupted");
                }
            }
            return requests.removeFirst();
        }
    }

    /** Stops listening on the port. */
    public void close() throws IOException {
        synchronized (requests) {
            closed = true;
            requests.notifyAll();
        }
        stack.close(this);
    }

    public int getLocalPort() {
        return listeningPoint.getPort();
    }

    public StackConnector getStackConnector() {
        return stack;
    }

    /** Sets the listener told of incoming requests (also of those already waiting). */
    public void setStackListener(SipStackListener listener) {
        int waiting;
        synchronized (requests) {
            this.listener = listener;
            waiting = requests.size();
        }
        for (int i = 0; i < waiting; i++) {
            notifyListener();
        }
    }

    /** Queues a request that came in and tells the listener. */
    void requestArrived(SipRequest request) {
        synchronized (requests) {
            if (closed) {
                return;
            }
            requests.addLast(request);
            requests.notifyAll();
        }
        notifyListener();
    }

    private void notifyListener() {
        stack.dispatch(new Runnable() {
            public void run() {
                SipStackListener current;
                synchronized (requests) {
                    current = listener;
                }
                if (current != null) {
                    current.notifyRequest(SipConnection.this);
                }
            }
        });
    }
}
