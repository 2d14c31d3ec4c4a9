/*
 * Reloads the contact list from the database while holding ContactsHandler.lock, so runs that take
 * the same lock do not interleave. After clearing both contact collections it loads fresh tables.
 * If a reload was requested meanwhile, the result is discarded through the cancel path; otherwise
 * the list is sorted, presence subscriptions are restarted and listeners are notified on
 * ContactsHandler.handler. finishLoading runs in the finally block whatever the outcome.
 */
package com.jalreto.mcclient.contacts;

import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.FileLogger;

import java.util.Collections;

final class ContactsLoadTask implements Runnable {
    @Override
    public final void run() {
        synchronized (ContactsHandler.lock) {
            try {
                FileLogger.logDebug("ContactsHandler", "reading contacts from db - starting");
                ContactsHandler.domain = Settings2.getImHost();

                ContactsHandler.contacts.clear();
                ContactsHandler.contactsByName.clear();

                new ContactsHandler().loadContactTables2();

                // reloadPending is checked only after loading, so a load that was overtaken is
                // dropped rather than published.
                if (ContactsHandler.reloadPending) {
                    ContactsHandler.handleCanceledLoad();
                    ContactsHandler.finishLoading();
                    if (ContactsHandler.cleanedUp) {
                        ContactsHandler.releaseResources();
                    }
                    FileLogger.logDebug("ContactsHandler", "reading contacts from db - canceled");
                } else {
                    Collections.sort(ContactsHandler.contacts);
                    ContactsHandler.started = true;
                    ContactsHandler.ready = false;
                    FileLogger.logDebug("ContactsHandler", "reading contacts from db - finished");
                    // Existing subscriptions are stopped first so presence is subscribed afresh
                    // for the new list, and only while registered.
                    if (ContactsHandler.subscribed) {
                        ContactsHandler.stopSubscriptions();
                    }
                    if (SipService.getInstance().isRegistered()) {
                        ContactsHandler.subscribePresence();
                    }
                    ContactsHandler.handler.post(new ListenerNotifyTask(this));
                }
            } catch (Exception ex) {
                com.jalreto.util.StringUtils.logException("ContactsHandler", "Exception while reading contacts: ", ex);
                ContactsHandler.started = false;
            } finally {
                ContactsHandler.finishLoading();
            }
        }
    }
}
