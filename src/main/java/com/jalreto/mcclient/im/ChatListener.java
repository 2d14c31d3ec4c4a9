/*
 * Callbacks fired by ChatController and MarkReadTask for new messages, unread-count changes and
 * contact updates.
 */
package com.jalreto.mcclient.im;

import com.jalreto.mcclient.contacts.Contact;

public abstract interface ChatListener
{

    public abstract void onUnreadCountChanged(int unreadCount);

    public abstract void onContactChanged(Contact contact);

    public abstract void onRemotePartyMessage(String remoteParty);
}
