/*
 * Listener interface; ListenerNotifyTask calls onContactsReady after contacts finish loading.
 */
package com.jalreto.mcclient.contacts;

public interface ContactsCallback {
    void onReset();

    void onContactsReady();
}
