package com.jalreto.mcclient.gui.settings;

import android.content.DialogInterface;

/**
 * The key listener also calls this with a null dialog and 0, so the arguments must not be used.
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
