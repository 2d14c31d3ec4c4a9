/*
 * Runnable that builds and shows the PIN entry dialog for the redirect server, carrying the number
 * and token that the OK handler sends along with the PIN. It reuses the phone-number dialog
 * layout, relabels the field and limits input to digits. OK hands the field to
 * RedirectPinClickListener; Cancel only closes the dialog.
 */
package com.jalreto.mcclient.gui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvinix.amcplus.gui.R;

/**
 * Shows the dialog that asks the user for the redirect server PIN.
 */
final class RedirectPinDialogTask implements Runnable {
	final OtaSettings owner;
	final Context context;
	final String number;
	final String token;

	RedirectPinDialogTask(OtaSettings owner,
			Context context,
			String number,
			String token) {
		this.owner = owner;
		this.context = context;
		this.number = number;
		this.token = token;
	}

	/**
	 * Inflates and shows views, so it must run on a thread with a looper, normally the UI thread.
	 */
	public final void run() {
		final View layout = LayoutInflater.from(context).inflate(
				R.layout.redirect_server_ota_dialog, null);
		final EditText editText = (EditText) layout
				.findViewById(R.id.redir_server_dlg_phonenr_field);
		final TextView fieldLabel = (TextView) layout
				.findViewById(R.id.redir_server_dlg_phonenr_label);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		// The label is optional in the layout; only the edit field is assumed present.
		if (null != fieldLabel) {
			fieldLabel.setText(context
					.getString(R.string.settings_redirect_server_pin_label)
					+ ":");
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(layout);
		builder.setTitle(R.string.menu_ota_download);
		builder.setPositiveButton(R.string.dialog_ok,
				new RedirectPinClickListener(this, editText));
		// Not cancelable, so back presses do not dismiss it; only the two buttons close it.
		builder.setCancelable(false).setNegativeButton(R.string.dialog_cancel,
				new RedirectDialogCancelListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}

}
