/*
 * Forwards an OK button click on a PreferenceDialog to its callback's onConfirm. The callback is
 * read at click time, so one set after construction is still used.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.DialogInterface;

/**
 * DialogInterface.OnClickListener for OK button
 */
final class PositiveClickListener
    implements DialogInterface.OnClickListener {

    final PreferenceDialog owner;

    PositiveClickListener(PreferenceDialog owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface aDialog, int which) {
      if (this.owner.callback != null) {
          this.owner.callback.onConfirm();
      }
    }
}
