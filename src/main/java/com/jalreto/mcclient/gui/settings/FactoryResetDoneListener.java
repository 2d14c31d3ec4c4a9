/*
 * Handles the OK button of the reset-done dialog. It first calls closeApplication2 on MCClient's
 * instance, then cancels the dialog.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.DialogInterface;

import com.jalreto.mcclient.gui.MCClient;

final class FactoryResetDoneListener implements DialogInterface.OnClickListener {
	final FactoryResetConfirmListener owner;
	FactoryResetDoneListener(FactoryResetConfirmListener i) {
		owner = i;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		MCClient.getInstance().closeApplication2();
        dialogInterface.cancel();
	}
}
