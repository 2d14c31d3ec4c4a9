package com.jalreto.mcclient.gui.settings;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * OK handler of the phone number dialog: asks the redirect server for the OTA URL of the number.
 */
final class RedirectPhoneClickListener implements DialogInterface.OnClickListener {

	final RedirectPhoneDialogTask task;

	final EditText editText;

	RedirectPhoneClickListener(RedirectPhoneDialogTask task, EditText editText) {
		this.task = task;
		this.editText = editText;
	}

	public final void onClick(DialogInterface dialog, int which) {
		String number = editText.getText().toString();
		dialog.cancel();
		new RedirectServerThread(task.owner, number).start();
	}
}
