/*
 * Calls onContactsReady on each registered listener in turn, calling
 * ContactsHandler.onListenerNotified after each one; ContactsLoadTask posts it to
 * ContactsHandler.handler after a successful load.
 */
package com.jalreto.mcclient.contacts;

import java.util.Iterator;

final class ListenerNotifyTask implements Runnable {
    final ContactsLoadTask loader;

    ListenerNotifyTask(ContactsLoadTask loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        Iterator iter = ContactsHandler.listeners.iterator();
        while (iter.hasNext()) {
            ContactsCallback listener = (ContactsCallback) iter.next();
            listener.onContactsReady();
            ContactsHandler.onListenerNotified();
        }
    }
}
