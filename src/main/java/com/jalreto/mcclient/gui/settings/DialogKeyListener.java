/*
 * Treats a release of the Home or Back key on a PreferenceDialog as a cancel, which it reports
 * through the dialog's callback if one is set.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * DialogInterface.OnKeyListener for User pressing the Home or Back key
 */
final class DialogKeyListener
    implements DialogInterface.OnKeyListener {

    final PreferenceDialog owner;

    DialogKeyListener(PreferenceDialog owner) {
        this.owner = owner;
    }

    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_UP)
                && ((event.getKeyCode() == KeyEvent.KEYCODE_HOME)
                || (event.getKeyCode() == KeyEvent.KEYCODE_BACK))) {
            if (this.owner.callback != null) {
                this.owner.callback.onCancel();
            }
        }

        // Returning false leaves the key unconsumed, so the dialog still handles Back itself. Only
        // key-up events are reported, so each press counts once.
        return false;
    }
}
