/*
 * Dialog button handler that cancels its dialog whichever button id arrives.
 */
package com.jalreto.util;

import android.content.DialogInterface;

final class DialogCancelButtonListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int id) {
       dialog.cancel();
    }			
}
