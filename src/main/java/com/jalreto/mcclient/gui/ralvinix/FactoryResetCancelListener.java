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
	 * Does nothing, so it must tolerate the null dialog that the key listener passes.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
