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
