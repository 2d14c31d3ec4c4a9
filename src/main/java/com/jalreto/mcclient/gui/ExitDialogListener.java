/*
 * Dialog button handler that cancels the dialog and then finishes the client activity, whichever
 * button was clicked.
 */
package com.jalreto.mcclient.gui;

import android.content.DialogInterface;

final class ExitDialogListener implements DialogInterface.OnClickListener
{
    final MCClient client;

    ExitDialogListener(MCClient mcclient) {
        client = mcclient;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.cancel();
        client.finish();
    }
}
