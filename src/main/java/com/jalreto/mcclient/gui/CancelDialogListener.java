/*
 * Dialog button handler that cancels the dialog it belongs to, whichever button was clicked.
 */
package com.jalreto.mcclient.gui;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener
{
    final MCClient client;

    CancelDialogListener(MCClient mcclient) {
        client = mcclient;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.cancel();
    }
}
