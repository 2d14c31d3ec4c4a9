package com.jalreto.mcclient.gui;

import android.content.DialogInterface;

/**
 * Listens for clicks on later button of simSwitch dialog
 */
final class SimSwitchedLaterListener implements DialogInterface.OnClickListener {

    /**
     * Not read here. A later click sets no flag and calls no service, so only the dialog's own
     * dismissal takes effect.
     */
    final SimSwitchedDialog owner;
    /**
     * Creates a new instance for the given owner
     * @param anOwner The owner
     */
    SimSwitchedLaterListener(SimSwitchedDialog anOwner) {
        owner = anOwner;
    }
 
    /**
     * DialogInterface.OnClickListener interface method
     * Handle a later click on the SIM switched dialog
     * @param dialog The dialog from which the click was done
     * @param button The button index of the clicked button
     */
    @Override
    public final void onClick(DialogInterface dialog, int button) {
    }
}
