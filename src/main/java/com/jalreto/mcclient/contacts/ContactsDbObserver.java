/*
 * Content observer that, on any change it is notified of, sets ContactsHandler.ready to true; a
 * successful ContactsLoadTask run sets it back to false.
 */
package com.jalreto.mcclient.contacts;

import android.database.ContentObserver;
import android.os.Handler;

import com.jalreto.mcclient.service.FileLogger;

final class ContactsDbObserver extends ContentObserver {
    ContactsDbObserver(Handler handler) {
        super(handler);
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
        ContactsHandler.ready = true;
        FileLogger.logDebug("ContactsHandler", "contacts db changed");
    }
}
