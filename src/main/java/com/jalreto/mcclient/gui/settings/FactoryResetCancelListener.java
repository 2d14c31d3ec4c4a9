package com.jalreto.mcclient.gui.settings;

import android.content.DialogInterface;

/**
 * The key listener also calls this for Home and Back, before it dismisses the dialog.
 */
final class FactoryResetCancelListener implements DialogInterface.OnClickListener {
	final FactoryResetDialog owner;
	FactoryResetCancelListener(FactoryResetDialog i) {
		owner = i;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
        // Nothing to do; the dialog closes itself when cancel is clicked
	}
}
