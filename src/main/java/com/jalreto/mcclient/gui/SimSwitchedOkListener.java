package com.jalreto.mcclient.gui;

import android.content.DialogInterface;
import android.os.RemoteException;

import com.jalreto.mcclient.service.FileLogger;

/**
 * Listens for clicks on ok button of simSwitch dialog
 */
final class SimSwitchedOkListener implements DialogInterface.OnClickListener {

    final SimSwitchedDialog owner;
    /**
     * Creates a new instance for the given owner
     * @param anOwner The owner
     */
    SimSwitchedOkListener(SimSwitchedDialog anOwner) {
        owner = anOwner;
    }
 
    /**
     * DialogInterface.OnClickListener interface method
     * Handle an ok click on the SIM switched dialog
     * @param dialog The dialog from which the click was done
     * @param button The button index of the clicked button
     */
    @Override
    public final void onClick(DialogInterface dialog, int button) {
        try {
            // A RemoteException is only logged. The dialog's own dismissal on a button click still
            // happens, so OK closes the dialog either way.
            owner.service.flush();
        }
        catch (RemoteException e) {
            FileLogger.logException(e);
        }
    }
}
