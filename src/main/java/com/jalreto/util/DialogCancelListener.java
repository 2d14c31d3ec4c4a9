/*
 * Click handler that ignores the button id and simply cancels the dialog it belongs to.
 */
package com.jalreto.util;

import android.content.DialogInterface;

final class DialogCancelListener implements android.content.DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }
}
