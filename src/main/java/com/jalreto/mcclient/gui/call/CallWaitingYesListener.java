/*
 * Clears the card-wide call-waiting flag, has the card's call controller answer the waiting call,
 * then dismisses the dialog.
 */
package com.jalreto.mcclient.gui.call;

import android.content.DialogInterface;

/**
 * "Yes" of a call-waiting dialog: answers the waiting call.
 */
final class CallWaitingYesListener implements DialogInterface.OnClickListener {

    final CallCard card;

    CallWaitingYesListener(CallCard card) {
        this.card = card;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Cleared before answering, so the flag is already reset even if answerCall2 throws.
        CallCard.isCallWaitingDialogShown = false;
        card.callController.answerCall2();
        dialog.dismiss();
    }
}
