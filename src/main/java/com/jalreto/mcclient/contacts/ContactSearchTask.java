/*
 * Runs one corporate phonebook search for the fragment's current query and reports the outcome as
 * a message code. An offset of zero starts a fresh search, replacing corporateEntries and clearing
 * the shared corporateContacts list. A nonzero offset fetches the next page, appends it, and
 * converts only the new entries. The codes sent to searchTimeoutHandler are 0 when the service
 * call fails, 1 when entries exist, 3 when none do, and 2 when building contacts throws.
 */
package com.jalreto.mcclient.contacts;

import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.mcclient.service.SettingsBundle;
import com.jalreto.mcclient.service.ContactSearcher;

import java.util.Collections;

final class ContactSearchTask implements Runnable {
    final ContactsFragment fragment;

    ContactSearchTask(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // An empty query does nothing and sends no message at all.
        if (!com.jalreto.util.StringUtils.isEmpty(fragment.corpSearchQuery)) {
            fragment.serviceHandle = new ContactSearcher(this.fragment.corpSearchQuery);
            boolean success = fragment.corpSearchOffset == 0 ?
                    fragment.serviceHandle.search().isSuccessful() : fragment.serviceHandle.searchFrom(fragment.corpSearchOffset).isSuccessful();
            FileLogger.logInfo("ContactsFragment", "the current text in box is: " + this.fragment.corpSearchQuery);
            if (success) {
                if (fragment.corpSearchOffset == 0) {
                    fragment.corporateEntries = fragment.serviceHandle.getResults();
                    ContactsFragment.corporateContacts.clear();
                } else {
                    var iterator = fragment.serviceHandle.getResults().iterator();
                    while (iterator.hasNext()) {
                        SettingsBundle entry = (SettingsBundle) iterator.next();
                        fragment.corporateEntries.add(entry);
                    }
                }
                try {
                    // Starting at the offset converts only entries added by this call: with offset
                    // 20 and 35 entries after appending, indexes 20 to 34 become new contacts,
                    // while the first 20 are already in corporateContacts.
                    for (int i = fragment.corpSearchOffset; i < fragment.corporateEntries.size(); ++i) {
                        Contact contact = new Contact(
                                ((SettingsBundle) fragment.corporateEntries.elementAt(i)).secondText,
                                ContactType.CORPORATE,
                                (SettingsBundle) fragment.corporateEntries.get(i),
                                ((SettingsBundle) fragment.corporateEntries.elementAt(i)).firstText);
                        ContactsFragment.corporateContacts.add(contact);
                    }
                    // The whole list is sorted again after each page, so appended contacts are
                    // merged into order with earlier ones.
                    Collections.sort(ContactsFragment.corporateContacts);
                    FileLogger.logInfo("ContactsFragment", "contacts.size(): " + fragment.corporateEntries.size());
                    if (fragment.corporateEntries.size() > 0) {
                        FileLogger.logDebug("ContactsFragment", "Messages.SEARCH_FINISHED is sent.");
                        fragment.searchTimeoutHandler.sendEmptyMessage(1);
                    } else {
                        fragment.searchTimeoutHandler.sendEmptyMessage(3);
                    }
                } catch (Exception ex) {
                    this.fragment.searchTimeoutHandler.sendEmptyMessage(2);
                    FileLogger.logException(ex);
                }
            } else {
                this.fragment.searchTimeoutHandler.sendEmptyMessage(0);
            }
        }
    }
}
