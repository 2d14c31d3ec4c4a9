package com.jalreto.mcclient.gui.call;

import android.content.DialogInterface;

/**
 * OK of the call-not-muted-anymore dialog, which cannot be cancelled otherwise.
 */
final class NotMutedOkListener implements DialogInterface.OnClickListener {

    final CallCard card;

    NotMutedOkListener(CallCard card) {
        this.card = card;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        card.dismissDialog(CallCard.DIALOG_CALL_NOT_MUTED);
    }
}
