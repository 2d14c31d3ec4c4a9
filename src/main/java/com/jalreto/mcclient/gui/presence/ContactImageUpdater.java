/*
 * Posted to the UI thread when a contact changes, it refreshes the fragment's presence icon only
 * if the changed contact has the same IM id as the one being shown.
 */
package com.jalreto.mcclient.gui.presence;

import com.jalreto.mcclient.contacts.Contact;

final class ContactImageUpdater implements Runnable
{
    final ConversationFragment fragment;
    final Contact contact;

    ContactImageUpdater(ConversationFragment f, Contact c)
    {
        fragment=f;
        contact=c;
    }

    @Override
    public final void run()
    {
        if(fragment.contact != null && fragment.contact.getImId().equals(contact.getImId())) {
            fragment.presenceImage.setImageResource(contact.getPresenceIcon());
        }
    }
}
