/*
 * Builds and shows the OK/Cancel confirmation for a factory reset, using the restart layout and
 * the factory-reset title. The constructor creates the three listeners, and they read fields back
 * from this object: FactoryResetOkListener uses tag, verbose and restartClient, and
 * FactoryResetKeyListener calls cancelListener before dismissing on Home or Back. show sets
 * restartClient to true, so confirming also exits the client after the reset.
 */
package com.jalreto.mcclient.gui.ralvinix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.mcclient.service.SipService;

public final class FactoryResetDialog {
	String tag;

	boolean verbose;

	/**
	 * Read by FactoryResetOkListener when OK is pressed to decide whether to exit the client.
	 */
	boolean restartClient;

	private AlertDialog dialog;

	private SipService sipService;

	private Context context;
	
	/**
	 * Package-visible so that FactoryResetKeyListener can run it on Home or Back.
	 */
	DialogInterface.OnClickListener cancelListener;

	private DialogInterface.OnClickListener okListener;
	
	private DialogInterface.OnKeyListener keyListener;

	public FactoryResetDialog (Context paramContext) {
		this.tag = "RalvinixFactoryReset";
		this.verbose = true;

		this.okListener = new FactoryResetOkListener(this);
		this.cancelListener = new FactoryResetCancelListener(this);
		this.keyListener = new FactoryResetKeyListener(this);

		this.context = paramContext;
		this.sipService = SipService.getInstance();
	}

	private void showDialog(View view, int title) {
		FileLogger.logDebug(tag, "about to show dialog");
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view);
		builder.setPositiveButton(android.R.string.ok, okListener);
		builder.setNegativeButton(android.R.string.cancel,
				this.cancelListener);
		builder.setOnKeyListener(this.keyListener);
		builder.setView(view);
		dialog = builder.create();
		// -1 leaves the dialog untitled; any other value is used as a string resource id.
		if (title != -1) {
			dialog.setTitle(title);
		}
		dialog.show();
	}

	public final void show() {
		FileLogger.logDebug(tag, "restart the client; mContext= " + context + "mService=" + sipService);
		// Set before the dialog is built, so the value is in place by the time OK can be pressed.
		restartClient = true;

		View view = LayoutInflater.from(context).inflate(
				R.layout.ralvinix_settings_restart_client, null);
		
		FileLogger.logDebug(tag, "about to show dialog");
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view);
		builder.setPositiveButton(android.R.string.ok, okListener);
		builder.setNegativeButton(android.R.string.cancel,
				this.cancelListener);
		builder.setOnKeyListener(this.keyListener);
		builder.setView(view);
		dialog = builder.create();
		dialog.setTitle(R.string.ralvinix_settings_factory_reset_title);
		dialog.show();
	}
}
