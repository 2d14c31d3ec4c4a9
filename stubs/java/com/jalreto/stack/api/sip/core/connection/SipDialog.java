// Stands in for the maker's SIP stack (com.jalreto.stack.*), which is not to be had. The real SIP
// work (transports, transactions, dialogs, digest authentication) is handed on to JAIN-SIP.
package com.jalreto.stack.api.sip.core.connection;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.List;
import javax.sip.header.ContentTypeHeader;
import javax.sip.message.Message;

/**
 * A SIP connection: one request and its answers, seen from the side that sends the request
 * ({@link SipInvite}) or from the side that answers it ({@link SipRequest}). Headers are read
 * from the message last received (or the request, before any answer) and written to the message
 * being built.
 */
public abstract class SipDialog {

    final StackConnector stack;

    SipDialog(StackConnector stack) {
        this.stack = stack;
    }

    /** The message headers and content are read from, or null. */
    abstract Message received();

    /** The message being built; IllegalStateException when there is none. */
    abstract Message outgoing();

    /** The method of the request. */
    public abstract String getMethod();

    /** The dialog this connection belongs to, or null while there is none. */
    public abstract SipCallSession getCurrentSession();

    /** Sends the message being built. */
    public abstract void send() throws IOException;

    /** The value of the first header of that name, or null. */
    public synchronized String getHeader(String name) {
        Message message = received();
        javax.sip.header.Header field = message == null ? null : message.getHeader(name);
        return field == null ? null : HeaderFactory.valueOf(field);
    }

    /**
     * Adds a header to the message being built. A header that takes one value (From, To,
     * Contact, Content-Type, Expires, X- headers...) replaces the one there; a list header
     * (Route, Allow, Supported...) is added to those there.
     */
    public synchronized void addHeader(String name, String value) {
        Message message = outgoing();
        List<javax.sip.header.Header> fields = parse(name, value);
        if (!HeaderFactory.isListHeader(name)) {
            message.removeHeader(name);
        }
        for (javax.sip.header.Header field : fields) {
            message.addHeader(field);
        }
    }

    /** Sets a header of the message being built, replacing every header of that name. */
    public synchronized void setHeader(String name, String value) {
        Message message = outgoing();
        List<javax.sip.header.Header> fields = parse(name, value);
        message.removeHeader(name);
        for (javax.sip.header.Header field : fields) {
            message.addHeader(field);
        }
    }

    public synchronized void removeHeader(String name) {
        outgoing().removeHeader(name);
    }

    /** The content of the message last received. */
    public synchronized InputStream openContentInputStream() throws IOException {
        Message message = received();
        byte[] content = message == null ? null : message.getRawContent();
        return new ByteArrayInputStream(content == null ? new byte[0] : content);
    }

    /**
     * A stream for the content of the message being built, typed by its Content-Type header.
     * Closing the stream sends the message.
     */
    public synchronized OutputStream openContentOutputStream() throws IOException {
        final Message message = outgoing();
        return new ByteArrayOutputStream() {
            private boolean closed;

            public void close() throws IOException {
                if (closed) {
                    return;
                }
                closed = true;
                setContent(message, toByteArray());
                send();
            }
        };
    }

    private static void setContent(Message message, byte[] content) throws IOException {
        try {
            ContentTypeHeader type = (ContentTypeHeader) message.getHeader(ContentTypeHeader.NAME);
            if (type == null) {
                type = HeaderFactory.HEADERS.createContentTypeHeader("application", "octet-stream");
            }
            message.setContent(content, type);
        } catch (ParseException e) {
            throw new IOException("cannot set content: " + e.getMessage());
        }
    }

    private static List<javax.sip.header.Header> parse(String name, String value) {
        try {
            return HeaderFactory.parse(name, value);
        } catch (ParseException e) {
            throw new IllegalArgumentException("cannot parse header " + name + ": " + value + " ("
                    + e.getMessage() + ")");
        }
    }
}
