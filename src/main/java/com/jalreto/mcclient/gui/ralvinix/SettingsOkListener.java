/*
 * Handles OK on the SettingsSaver dialog: when the dialog was shown as a restart prompt, it exits
 * the client through MCClient; otherwise it only logs. Exceptions are printed.
 */
package com.jalreto.mcclient.gui.ralvinix;

import android.content.DialogInterface;

import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.service.FileLogger;

final
class SettingsOkListener 
implements DialogInterface.OnClickListener {
	
	final SettingsSaver ssd;
	
	SettingsOkListener(final SettingsSaver d) {
		ssd = d;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (ssd.verbose)
			FileLogger.logDebug(ssd.tag, "OK key pressed");

		try {
			if (ssd.restartClient) {
			MCClient mainApp = MCClient.getInstance();
			mainApp.exitApplication();
			}

		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
}
