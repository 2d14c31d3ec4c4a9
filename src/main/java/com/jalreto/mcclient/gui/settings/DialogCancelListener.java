/*
 * Click handler that cancels the dialog it was clicked on and does nothing more.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {

	final RedirectPhoneDialogTask owner;

	DialogCancelListener(RedirectPhoneDialogTask owner) {
		this.owner = owner;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
