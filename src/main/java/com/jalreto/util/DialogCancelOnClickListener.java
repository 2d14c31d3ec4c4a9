/*
 * Cancels the clicked dialog, with the same behaviour for every button id.
 */
package com.jalreto.util;

import android.content.DialogInterface;

final class DialogCancelOnClickListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		dialog.cancel();
	}
}
