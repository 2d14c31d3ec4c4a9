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
	 * Does nothing; the button closes the dialog itself, and the key listener dismisses it after calling this.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
