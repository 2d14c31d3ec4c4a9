/*
 * Handles the result codes of a corporate phonebook search on the handler's thread. Each message
 * first cancels the pending search timeout and hides progress. Then code 1 shows the found
 * contacts, 3 shows an empty list with a notice, 0 and 2 report a failed request, and 4 reports a
 * timeout. Toasts are shown only while the fragment's activity exists and is not finishing.
 */
package com.jalreto.mcclient.contacts;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.service.FileLogger;

final class SearchResultHandler extends Handler {
    final ContactsFragment fragment;

    SearchResultHandler(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final synchronized void handleMessage(Message message) {
        // Running these for every code, timeout included, means no outcome leaves the progress
        // indicator or timer behind.
        this.fragment.cancelSearchTimeout();
        this.fragment.hideSearchProgress();
        switch (message.what) {
            case 0:
                FileLogger.logWarning("ContactsFragment", "Message is: " + message.toString());
                if (this.fragment.getActivity() != null && !this.fragment.getActivity().isFinishing()) {
                    Toast.makeText(ContactsFragment.appContext, R.string.corporate_phonebook_request_failed, 1).show();
                }
                break;
            case 1:
                FileLogger.logWarning("ContactsFragment", "Message is: " + message.toString() + ", offset is: " + this.fragment.corpSearchOffset);
                this.fragment.contactAdapter.setContactType(ContactType.CORPORATE);
                this.fragment.contactAdapter.setContacts(ContactsFragment.corporateContacts);
                this.fragment.contactAdapter.refreshItems();
                // The adapter notification is posted to uiHandler rather than made here, after
                // refreshItems has rebuilt the items.
                this.fragment.uiHandler.post(new HandlerRefreshTask(this));
                break;
            case 2:
                FileLogger.logWarning("ContactsFragment", "Message is: " + message.toString());
                if (this.fragment.getActivity() != null && !this.fragment.getActivity().isFinishing()) {
                    Toast.makeText(ContactsFragment.appContext, R.string.corporate_phonebook_request_failed, 1).show();
                }
                break;
            case 3:
                if (this.fragment.getActivity() != null && !this.fragment.getActivity().isFinishing()) {
                    Toast.makeText(ContactsFragment.appContext, R.string.no_suggestions, 1).show();
                }
                this.fragment.contactAdapter.setContactType(ContactType.CORPORATE);
                // The shared list is cleared before being handed over, so stale results from an
                // earlier page are not shown.
                ContactsFragment.corporateContacts.clear();
                this.fragment.contactAdapter.setContacts(ContactsFragment.corporateContacts);
                this.fragment.uiHandler.post(new EmptyRefreshTask(this));
                break;
            case 4:
                FileLogger.logWarning("ContactsFragment", "Message is: " + message.toString());
                // A timeout notice appears only while corporateSearchActive is set.
                if (this.fragment.getActivity() != null && !this.fragment.getActivity().isFinishing()
                        && ContactsFragment.corporateSearchActive) {
                    Toast.makeText(ContactsFragment.appContext, R.string.request_timeout, 1).show();
                }
        }
    }
}
