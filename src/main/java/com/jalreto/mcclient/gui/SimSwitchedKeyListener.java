package com.jalreto.mcclient.gui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Listens for key presses on simSwitch dialog
 */
final class SimSwitchedKeyListener implements DialogInterface.OnKeyListener {

    final SimSwitchedDialog owner;
    /**
     * Creates a new instance for the given owner
     * @param anOwner The owner
     */
    SimSwitchedKeyListener(SimSwitchedDialog anOwner) {
        owner = anOwner;
    }
 
    /**
     * DialogInterface.OnKeyListener interface method
     * Handle a key event for this dialog
     * @param dialog The dialog in which the key was pressed
     * @param keyCode The code of the key that was pressed
     * @param event The key event
     */
    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode,
                               KeyEvent event) {
        boolean handled = false;
        // Checks the event's key code, not keyCode. onKey runs for both key down and key up; the
        // cancel runs once, on key up.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_HOME) ||
                (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                owner.cancelListener.onClick(dialog, 0);
                dialog.dismiss();
            }
            handled = true;
        }
        return handled;
    }
}
