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
		// home (3) or back (4) key
		if (keyevent.getKeyCode() == 3 || keyevent.getKeyCode() == 4) {
			// A null dialog is passed here. Returning true consumes the key, so the default Home
			// and Back handling does not run.
			owner.cancelListener.onClick(null, 0);
			return true;
		} else {
			return false;
		}
	}
}
