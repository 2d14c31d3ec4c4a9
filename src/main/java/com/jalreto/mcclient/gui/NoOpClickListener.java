/*
 * Dialog button handler whose click does nothing, for buttons that need a listener but have no
 * action of their own.
 */
package com.jalreto.mcclient.gui;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener
{
    final MCClient client;

    NoOpClickListener(MCClient mcclient) {
        client = mcclient;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {

    }
}
