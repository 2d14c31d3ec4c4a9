/*
 * Reacts to a received SMS whose body is read from SmsIntentReceiver. A settings message either
 * opens a confirmation dialog or is flagged as pending, while a license or license-reset message
 * is applied at once and confirmed with a toast. The context and service handle are
 * package-visible because the OK, cancel and key listeners read them, and OkClickListener may
 * replace config.
 */
package com.jalreto.mcclient.gui.ralvinix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.gui.SmsIntentReceiver;
import com.jalreto.mcclient.service.ISipService;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.util.StringUtils;

/** Handle update requested over the air.
 */
public final class SettingsReceivedDialog {

	Context context;
	ISipService config;
	
	/**
	 * Log tag and verbosity switch that OkClickListener reads for its debug output.
	 */
	String tag = "AsstraSettingsDialog";
	boolean verbose = true;
	
	private AlertDialog dialog;

	public SettingsReceivedDialog(Context paramContext, ISipService paramConfig) {
		context = paramContext;
		config = paramConfig;
	}
	
	private void showDialog(View paramView)
	{
		 AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.context);
	     localBuilder.setView(paramView);
	     localBuilder.setPositiveButton(android.R.string.ok, this.positiveListener);
	     localBuilder.setNegativeButton(android.R.string.cancel, this.negativeListener);
	     localBuilder.setOnKeyListener(this.keyListener);
	     localBuilder.setView(paramView);
	     this.dialog = localBuilder.create();
	     this.dialog.setTitle(R.string.ralvinix_config_settings_received_title);
	     this.dialog.show();
	}
	

	public final void handleReceivedSettings()
	{		
		new RalvinixConfigClient(context, config);
		
		// read layout.
		View localView = LayoutInflater.from(context).inflate(R.layout.ralvinix_settings_received_dialog, null);

		// The checks run in order: settings first, then license, then license reset; for a body
		// matching none of them, no branch runs.
		if (RalvinixConfigClient.isSettingsSms(SmsIntentReceiver.getMessageBody()))
		{
			
		      // If the message cannot be handled now, no dialog is built; only the global
		      // pendingRalvinixSms flag records it.
		      if (RalvinixConfigClient.canProcessNow(SmsIntentReceiver.getMessageBody())) {
		    	  
					// The dialog's buttons and key events go to the three listener fields, so OK
					// applies the settings, while cancel, HOME and BACK close it without applying.
					AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.context);
				    localBuilder.setView(localView);
				    localBuilder.setPositiveButton(android.R.string.ok, this.positiveListener);
				    localBuilder.setNegativeButton(android.R.string.cancel, this.negativeListener);
				    localBuilder.setOnKeyListener(this.keyListener);
				    localBuilder.setView(localView);
				    this.dialog = localBuilder.create();
				    this.dialog.setTitle(R.string.ralvinix_config_settings_received_title);
				    this.dialog.show();

		      } else {

		        // processing is deferred until later
		        FileLogger.logDebug(tag, "isSMSProcessNeeded: ");
		        MCClient.pendingRalvinixSms = true;
		       }

		} else if(RalvinixConfigClient.isLicenseSms(SmsIntentReceiver.getMessageBody())) {
			
				// License messages skip the confirmation dialog: the settings are applied straight
				// away, and the result goes to SettingsSaver before the toast is shown.
				RalvinixConfigClient  localRalvinixConfigClient = new RalvinixConfigClient(context, config);
				boolean bool = localRalvinixConfigClient.applySettings();
				new SettingsSaver(context, config).show(bool);
				StringUtils.showToast(this.context,R.string.ralvinix_license_settings_received_title);
				
		} else	if(RalvinixConfigClient.isLicenseResetSms(SmsIntentReceiver.getMessageBody())) {
			
				RalvinixConfigClient  localRalvinixConfigClient = new RalvinixConfigClient(context, config);
				boolean bool = localRalvinixConfigClient.applySettings();
				new SettingsSaver(context, config).show(bool);
				StringUtils.showToast(this.context,R.string.ralvinix_license_reset_settings_received_title);

		}
		
	}
	
	/**
	 * Field initializers run before the constructor body, so these listeners capture this while
	 * context and config are still null; they read those fields only later, on a click or key.
	 */
	private DialogInterface.OnClickListener positiveListener = new OkClickListener(this);

	DialogInterface.OnClickListener negativeListener = new CancelClickListener(this);

	private DialogInterface.OnKeyListener keyListener = new BackKeyListener(this);

}
