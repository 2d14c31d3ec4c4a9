package com.jalreto.mcclient.gui.ralvinix;

import android.content.DialogInterface;

final
class SettingsCancelListener
implements DialogInterface.OnClickListener {
	
	final SettingsSaver ssd;
	
	SettingsCancelListener(final SettingsSaver d) {
		ssd = d;
	}

	/**
	 * Does nothing, so it must tolerate the null dialog that the key listener passes.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
