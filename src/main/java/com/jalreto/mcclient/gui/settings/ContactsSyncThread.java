/*
 * Runs on its own thread to delete all bogus contacts and then create the MTC bogus contact, in
 * that order.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.Context;

import com.jalreto.mcclient.contacts.BogusContactHelper;

/**
 * Thread for syncing contacts
 *
 */
final class ContactsSyncThread
	extends Thread {

	final Context  context;

	ContactsSyncThread(Context context) {
		super();
		this.context = context;
	}

	public final void run() {
    	BogusContactHelper.deleteAllBogusContacts2(context);
    	BogusContactHelper.createMTCBogusContact2(context);
	}
}
