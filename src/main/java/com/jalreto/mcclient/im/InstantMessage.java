/*
 * Immutable to outside code: the remote party, an optional contact and the text content of one
 * instant message. It is built by the public constructor, since the setters and the two-argument
 * constructor are private. Its contents are read by ChatController through the two public getters.
 * notifyListeners hands a message to ChatController.onInstantMessageReceived, which stores it and
 * raises notifications.
 */
package com.jalreto.mcclient.im;

import com.jalreto.mcclient.contacts.Contact;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.util.StringUtils;

public final class InstantMessage
{

    protected Contact contact;
    protected String remoteParty;
    protected String content;

    public InstantMessage(String remoteParty, Contact contact, String content)
    {
        this.remoteParty = remoteParty;
        this.contact = contact;
        this.content = content;
    }

    /**
     * Leaves contact null.
     */
    private InstantMessage(String remoteParty, String content)
    {
        this.remoteParty = remoteParty;
        this.content = content;
    }

    private static void notifyListeners(InstantMessage instantMessage)
    {
        // The debug line is written only when the stack's DebugFlags.enabled is set.
        if (com.jalreto.stack.api.sip.core.connection.DebugFlags.enabled)
            StringUtils.getLogger().log(1, "FmcInstantMessage.notifyListeners() invoked");
        ChatController chatController = SipService.getInstance().chatController;
        Object object = new Object();
        // Delivery goes through the static entry point, so no ChatController instance is needed.
        ChatController.onInstantMessageReceived(instantMessage);
    }

    private void setContact(Contact contact)
    {
        this.contact = contact;
    }

    private void setRemoteParty(String remoteParty)
    {
        this.remoteParty = remoteParty;
    }

    private void setContent(String content)
    {
        this.content = content;
    }

    private Contact getContact()
    {
        return contact;
    }

    public final String getRemoteParty()
    {
        return remoteParty;
    }

    public final String getContent()
    {
        return content;
    }

}
