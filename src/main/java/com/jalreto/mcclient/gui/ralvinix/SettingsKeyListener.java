/*
 * Makes Home and Back on the SettingsSaver dialog act as Cancel: on key release it runs the cancel
 * listener and dismisses the dialog, and it consumes both press and release.
 */
package com.jalreto.mcclient.gui.ralvinix;

import android.content.DialogInterface;
import android.view.KeyEvent;

final
class SettingsKeyListener 
implements DialogInterface.OnKeyListener {

	final SettingsSaver ssd;

	SettingsKeyListener(final SettingsSaver d) {
		ssd = d;
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_HOME
				|| event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				ssd.cancelListener.onClick(dialog, 0);
				dialog.dismiss();
			}
			return true;
		}
		return false;
	}
}
