package com.jalreto.mcclient.gui.settings;

import android.content.DialogInterface;

/**
 * DialogInterface.OnClickListener for cancelling the OTA dialog; notifies the owner's message handler.
 */
final class CancelClickListener
	implements DialogInterface.OnClickListener {

	final OtaSettings owner;

	CancelClickListener(OtaSettings owner) {
		this.owner = owner;
	}

    public final void onClick(DialogInterface aDialog, int which) {
        // The owner's handler is notified before the dialog is cancelled.
        owner.messageHandler.sendEmptyMessage(4);
        aDialog.cancel();
    }
}
