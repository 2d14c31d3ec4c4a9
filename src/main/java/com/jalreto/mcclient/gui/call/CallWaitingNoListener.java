package com.jalreto.mcclient.gui.call;

import android.content.DialogInterface;

/**
 * "No" of a call-waiting dialog: the waiting call is left unanswered and the current call goes
 * on.
 */
final class CallWaitingNoListener implements DialogInterface.OnClickListener {

    final CallCard card;

    CallWaitingNoListener(CallCard card) {
        this.card = card;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CallCard.isCallWaitingDialogShown = false;
        dialog.dismiss();
    }
}
