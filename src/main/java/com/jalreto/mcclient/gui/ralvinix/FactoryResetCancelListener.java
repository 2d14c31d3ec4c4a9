package com.jalreto.mcclient.gui.ralvinix;

import android.content.DialogInterface;

final
class FactoryResetCancelListener
implements DialogInterface.OnClickListener {
	
	final FactoryResetDialog ssd;
	
	FactoryResetCancelListener(final FactoryResetDialog d) {
		ssd = d;
	}

	/**
	 * Does nothing; the button closes the dialog itself, and the key listener dismisses it after calling this.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
