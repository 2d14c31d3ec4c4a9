package com.jalreto.mcclient.gui;

import android.content.DialogInterface;

import com.jalreto.mcclient.service.FileLogger;

/**
 * Listens for clicks on cancel button of simSwitch dialog
 */
final class SimSwitchedCancelListener implements DialogInterface.OnClickListener {

    final SimSwitchedDialog owner;
    /**
     * Creates a new instance for the given owner
     * @param anOwner The owner
     */
    SimSwitchedCancelListener(SimSwitchedDialog anOwner) {
        owner = anOwner;
    }
 
    /**
     * DialogInterface.OnClickListener interface method
     * Handle a cancel click on the SIM switched dialog
     * @param dialog The dialog from which the click was done
     * @param button The button index of the clicked button
     */
    @Override
    public final void onClick(DialogInterface dialog, int button) {
        // The flag is set whether the cancel came from a button or a key.
        try {
            // Remember in MCClient that the dialog was cancelled
            MCClient.noSimSwitchDialogOnStart = true;
        }
        catch (Exception e) {
            FileLogger.logException(e);
        }
    }
}
