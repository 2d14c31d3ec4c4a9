/*
 * Runs adapter callbacks on the handler's thread: message 2 starts the adapter's lookup worker,
 * message 1 rebinds the list, and other codes are ignored.
 */
package com.jalreto.mcclient.contacts;

import android.os.Handler;
import android.os.Message;

final class AdapterHandler extends Handler {
	final RecentCallsAdapter adapter;

	AdapterHandler(RecentCallsAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		default:
			break;
		case 2:
			adapter.start();
			break;
		case 1:
			adapter.notifyDataSetChanged();
			break;
		}
	}
}
