/*
 * Shows one of two OK/Cancel dialogs: show(true) asks to restart the client, and show(false)
 * reports a download failure. The flag is stored in restartClient before the dialog appears, and
 * SettingsOkListener reads it, so only the restart prompt exits the client on OK.
 * SettingsKeyListener reads cancelListener to treat Home and Back as Cancel.
 */
package com.jalreto.mcclient.gui.ralvinix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.service.ISipService;

public final class SettingsSaver {
	String tag;

	boolean verbose;

	/**
	 * Written by show before the dialog is built and read by SettingsOkListener when OK is
	 * pressed.
	 */
	boolean restartClient;

	private AlertDialog dialog;

	private ISipService sipService;

	private Context context;
	
	DialogInterface.OnClickListener cancelListener;

	private DialogInterface.OnClickListener okListener;
	
	private DialogInterface.OnKeyListener keyListener;

	public SettingsSaver(final Context paramContext,
			final ISipService paramSipService) {
		this.tag = "AsstraSettingsDialog";
		this.verbose = true;

		this.okListener = new SettingsOkListener(this);
		this.cancelListener = new SettingsCancelListener(this);
		this.keyListener = new SettingsKeyListener(this);

		this.context = paramContext;
		this.sipService = paramSipService;
	}

	private void showDialog(View view, int title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view);
		builder.setPositiveButton(android.R.string.ok, okListener);
		builder.setNegativeButton(android.R.string.cancel,
				this.cancelListener);
		builder.setOnKeyListener(this.keyListener);
		builder.setView(view);
		dialog = builder.create();
		// -1 leaves the dialog untitled; both calls from show pass a title resource.
		if (title != -1) {
			dialog.setTitle(title);
		}
		dialog.show();
	}

	public final void show(boolean paramBoolean) {
		this.restartClient = paramBoolean;
		if (paramBoolean) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.ralvinix_settings_restart_client, null);

			showDialog(view, R.string.ralvinix_settings_restart_client_title);
		} else {
			View view = LayoutInflater.from(context).inflate(
					R.layout.ralvinix_settings_download_failure_dialog, null);
			showDialog(view, R.string.ralvinix_settings_download_failure_title);
		}
	}
}
