package com.jalreto.mcclient.gui;

import android.content.DialogInterface;
import android.os.RemoteException;

import com.jalreto.mcclient.service.FileLogger;

/**
 * Listens for clicks on OK/ACTIVATE button of license dialog
 */
final class LicenseOkListener implements DialogInterface.OnClickListener {

    final ActivationDialog owner;
    /**
     * Creates a new instance for the given owner
     * @param anOwner The owner
     */
    LicenseOkListener(ActivationDialog anOwner) {
        owner = anOwner;
    }
 
    /**
     * DialogInterface.OnClickListener interface method
     * Handle an ok click on the license dialog
     * @param dialog The dialog from which the click was done
     * @param button The button index of the clicked button
     */
    @Override
    public final void onClick(DialogInterface dialog, int button) {
        // The dialog is hidden before any state change. ACTIVATION_SUCCESS quits without showing
        // it again.
        owner.activationDialog.hide();
        // ACTIVATE_NOW_OR_LATER, EXIPIRED_TRAIL and ACTIVATION_FAILED all lead to key entry. Other
        // steps do nothing.
        switch (owner.currentStep) {
        case ACTIVATE_NOW_OR_LATER:
            owner.applyStep(ActivationState.ENTERING_ACTIVATION_KEY);
            break;
        case EXIPIRED_TRAIL:
            owner.applyStep(ActivationState.ENTERING_ACTIVATION_KEY);
            break;
        case ENTERING_ACTIVATION_KEY:
            try {
                // The key is stored on the owner before the check, so it stays there even when the
                // check fails.
                owner.activationKey = owner.keyEditText.
                    getText().toString();
                boolean ok = owner.licenseInfo.hasAccount(owner.activationKey);
                if (ok) {
                    // Key matching an account
                    owner.applyStep(ActivationState.ACTIVATION_SUCCESS);
                } else {
                    // Invalid key
                    owner.applyStep(ActivationState.ACTIVATION_FAILED);
                }
            }
            catch (RemoteException e) {
                FileLogger.logException(e);
                // A remote error is treated like an invalid key.
                owner.applyStep(ActivationState.ACTIVATION_FAILED);
            }
            break;
        case ACTIVATION_SUCCESS:
            owner.notifyActivated();
            break;
        case ACTIVATION_FAILED:
            owner.applyStep(ActivationState.ENTERING_ACTIVATION_KEY);
            break;
        default:
            break;
        }
    }
}
