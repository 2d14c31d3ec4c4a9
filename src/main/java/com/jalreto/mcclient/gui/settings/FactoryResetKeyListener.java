package com.jalreto.mcclient.gui.settings;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class FactoryResetKeyListener implements DialogInterface.OnKeyListener {
	final FactoryResetDialog owner;
	FactoryResetKeyListener(FactoryResetDialog i) {
		owner = i;
	}

	@Override
	public final boolean onKey(DialogInterface dialogInterface, int i,
			KeyEvent keyevent) {
		// home or back key
		if (keyevent.getKeyCode() == KeyEvent.KEYCODE_HOME || keyevent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Acts once, on key up, like the cancel button. Returning true consumes the key, so the
			// default Home and Back handling does not run.
			if (keyevent.getAction() == KeyEvent.ACTION_UP) {
				owner.cancelListener.onClick(dialogInterface, 0);
				dialogInterface.dismiss();
			}
			return true;
		} else {
			return false;
		}
	}
}
