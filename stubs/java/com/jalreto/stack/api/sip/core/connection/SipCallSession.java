// Stands in for the maker's SIP stack (com.jalreto.stack.*), which is not to be had. The real SIP
// work (transports, transactions, dialogs, digest authentication) is handed on to JAIN-SIP.
package com.jalreto.stack.api.sip.core.connection;

import java.io.IOException;
import javax.sip.Dialog;
import javax.sip.SipException;
import javax.sip.SipProvider;

/**
 * A SIP dialog (a call or a subscription): makes the requests sent inside it (BYE, INFO,
 * re-INVITE...).
 */
public final class SipCallSession {

    final StackConnector stack;
    final SipProvider provider;
    final Dialog dialog;

    SipCallSession(StackConnector stack, SipProvider provider, Dialog dialog) {
        this.stack = stack;
        this.provider = provider;
        this.dialog = dialog;
    }

    /**
     * A new request inside this dialog, with its Call-ID, tags, CSeq and route set; headers and
     * content are added before it is sent.
     */
    public SipInvite getNewClientConnection(String method) throws IOException {
        try {
            return new SipInvite(stack, provider, dialog, dialog.createRequest(method));
        } catch (SipException e) {
            throw new IOException("cannot make " + method + " in dialog: " + e.getMessage());
        }
    }
}
