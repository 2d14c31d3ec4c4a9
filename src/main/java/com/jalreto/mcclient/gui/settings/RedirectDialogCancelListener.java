/*
 * Negative-button handler for the PIN dialog built by RedirectPinDialogTask; it only cancels that
 * dialog.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.DialogInterface;

final class RedirectDialogCancelListener implements DialogInterface.OnClickListener {

	final RedirectPinDialogTask owner;

	RedirectDialogCancelListener(RedirectPinDialogTask owner) {
		this.owner = owner;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
