package com.jalreto.mcclient.gui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Listens for key presses on activation dialog
 */
final class ActivationKeyListener implements DialogInterface.OnKeyListener {

    final ActivationDialog owner;
    /**
     * Creates a new instance for the given owner
     * @param anOwner The owner
     */
    ActivationKeyListener(ActivationDialog anOwner) {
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
        // Checks the event's key code. onKey runs for key down and key up alike; the negative
        // action runs on the key up only, so it runs once for one press.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_HOME) ||
                (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // Passes a null dialog and button 0. The negative listener must not depend on either.
                owner.negativeClickListener.onClick(null, 0);
            }
            handled = true;
        }
        return handled;
    }
}
