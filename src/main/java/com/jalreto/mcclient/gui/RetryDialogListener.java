/*
 * Dialog button handler that asks the client to close the application and then cancels the dialog,
 * whichever button was clicked.
 */
package com.jalreto.mcclient.gui;

import android.content.DialogInterface;

final class RetryDialogListener implements DialogInterface.OnClickListener
{
    final MCClient client;

    RetryDialogListener(MCClient mcclient) {
        client = mcclient;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        client.closeApplication2();
        dialoginterface.cancel();
    }
}
