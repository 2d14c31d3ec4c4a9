/*
 * Closes the wrong-PIN message, then calls showOtaMessage again with the original context, number
 * and token, as the server thread does on NEED-PIN.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.DialogInterface;

final class WrongPinRetryListener implements DialogInterface.OnClickListener {
	final WrongPinDialogTask owner;

	WrongPinRetryListener(WrongPinDialogTask owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		owner.owner.task.owner.showOtaMessage(owner.owner.task.context, owner.owner.task.number, owner.owner.task.token);
	}
}
