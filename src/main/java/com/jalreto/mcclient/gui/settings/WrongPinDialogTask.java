/*
 * Runnable posted to the UI thread after a WRONG-PIN reply; it shows a non-cancelable message
 * whose only button reopens the PIN step through WrongPinRetryListener.
 */
package com.jalreto.mcclient.gui.settings;

import android.app.AlertDialog;

import com.ralvinix.amcplus.gui.R;

final class WrongPinDialogTask implements Runnable {
	final RedirectPinClickListener owner;

	WrongPinDialogTask(RedirectPinClickListener owner) {
		this.owner = owner;
	}

	public void run() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(owner.task.context);
		builder.setMessage("Wrong Pin!").setCancelable(false).setNegativeButton(R.string.dialog_ok,
				new WrongPinRetryListener(this));
		builder.create().show();
	}
}
