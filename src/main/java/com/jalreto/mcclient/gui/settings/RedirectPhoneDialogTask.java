/*
 * Inflates redirect_server_ota_dialog into a dialog asking for the phone number the redirect
 * server looks up. OtaSettings.startOtaDownload posts it to the main looper when no OTA URL is
 * stored and showAll is set.
 */
package com.jalreto.mcclient.gui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.ralvinix.amcplus.gui.R;

/**
 * Asks for the phone number the redirect server names the OTA URL for; OK starts
 * RedirectServerThread. Runs on the UI thread.
 */
final class RedirectPhoneDialogTask implements Runnable {
	final OtaSettings owner;
	final Context context;

	RedirectPhoneDialogTask(OtaSettings owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

	public final void run() {
		final View layout = LayoutInflater.from(context).inflate(
				R.layout.redirect_server_ota_dialog, null);
		// The field goes to the OK listener, which reads its text only when OK is pressed.
		final EditText editText = (EditText) layout
				.findViewById(R.id.redir_server_dlg_phonenr_field);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(layout);
		builder.setTitle(R.string.menu_ota_download);
		builder.setPositiveButton(R.string.dialog_ok,
				new RedirectPhoneClickListener(this, editText));
		// Not cancelable, so the dialog cannot close without one of its two listeners running.
		builder.setCancelable(false).setNegativeButton(R.string.dialog_cancel,
				new DialogCancelListener(this));
		builder.create().show();
	}
}
