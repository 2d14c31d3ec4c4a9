/*
 * Forwards a Cancel button click on a PreferenceDialog to its callback's onCancel. With no
 * callback set, only the dialog's own dismissal happens.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.DialogInterface;

/**
 * DialogInterface.OnClickListener for Cancel button
 */
final class NegativeClickListener
    implements DialogInterface.OnClickListener {

    final PreferenceDialog owner;

    NegativeClickListener(PreferenceDialog owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface aDialog, int which) {
        if (this.owner.callback != null) {
            this.owner.callback.onCancel();
        }
    }
}
