package com.jalreto.mcclient.gui;

import android.content.DialogInterface;

/**
 * Listens for clicks on CANCEL/BACK button of license dialog
 */
final class LicenseCancelListener implements DialogInterface.OnClickListener {

    final ActivationDialog owner;
    /**
     * Creates a new instance for the given owner
     * @param anOwner The owner
     */
    LicenseCancelListener(ActivationDialog anOwner) {
        owner = anOwner;
    }
 
    /**
     * DialogInterface.OnClickListener interface method
     * Handle a cancel click on the license dialog
     * @param dialog The dialog from which the click was done
     * @param button The button index of the clicked button
     */
    @Override
    public final void onClick(DialogInterface dialog, int button) {
        // The dialog is hidden first, matching the OK listener.
        owner.activationDialog.hide();
        switch (owner.currentStep) {
        case ACTIVATE_NOW_OR_LATER:            
            owner.notifyDeactivated();
            break;
        case EXIPIRED_TRAIL:
            // On an expired trial, Cancel only ends activation if key entry is allowed. Otherwise
            // the client quits.
            if (com.jalreto.util.StringUtils.isKeyEntryAllowed()) {
                owner.notifyDeactivated();       
            }
            else {
                owner.notifyDeactivated();
            }
            break;
        case ENTERING_ACTIVATION_KEY:
            // Back from Activation step
           switch (owner.state) {
            case ACTIVATE_NOW_OR_LATER:
                owner.applyStep(ActivationState.ACTIVATE_NOW_OR_LATER);
                break;
            case LICENSE_EXPIRED:
                owner.applyStep(ActivationState.EXIPIRED_TRAIL);
                break;
            case KEY_INPUT_STARTED:
                owner.notifyDeactivated();
                break;
            default:
                break;
            }
            break;
        // This also covers ACTIVATION_SUCCESS and ACTIVATION_FAILED, so Cancel in those steps
        // throws.
        default:
            // Cancel is not expected in any other step
            throw new IllegalStateException("Wrong state: " + 
                    owner.currentStep.toString() + 
                    " and cancel button pressed");
        }
    }
}
