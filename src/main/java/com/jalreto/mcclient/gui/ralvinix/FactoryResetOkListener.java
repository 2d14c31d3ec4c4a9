/*
 * Carries out the factory reset when OK is confirmed. It resets all settings, deletes
 * feature_c.txt and lcr.dat from internal app storage and from the app storage path, exits the
 * client when restartClient is set, then finishes the settings screen. An exception skips the
 * remaining steps and is only printed.
 */
package com.jalreto.mcclient.gui.ralvinix;

import android.content.DialogInterface;

import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.gui.settings.SettingsConfig;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.mcclient.service.SDCardHandler;
import com.jalreto.mcclient.service.SipService;

import java.io.File;

final
class FactoryResetOkListener 
implements DialogInterface.OnClickListener {
	
	final FactoryResetDialog ssd;
	
	FactoryResetOkListener(final FactoryResetDialog d) {
		ssd = d;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (ssd.verbose)
			FileLogger.logDebug(ssd.tag, "OK key pressed");

		try {
			SettingsConfig.factoryResetAll();
			String internalFeature = SipService.getContext().getFilesDir().getAbsolutePath() + File.separator + "feature_c.txt";
			String internalLCR  = SipService.getContext().getFilesDir().getAbsolutePath() + File.separator + "lcr.dat";
			File internalFeatureFile = new File(internalFeature);
			File internalLCRfile    = new File(internalLCR);
			// The exists check skips absent files; the delete result is only logged, so a failed
			// delete does not stop the reset.
			if(internalFeatureFile.exists()) {
				boolean deleted = internalFeatureFile.delete();
				FileLogger.logDebug(ssd.tag, "internalFeature deleted?: " + deleted);
			}
			if(internalLCRfile.exists()) {
				boolean deleted = internalLCRfile.delete();
				FileLogger.logDebug(ssd.tag, "internalLCR deleted?: " + deleted);
			}
			// The storage path is joined to the file name with no separator added, so it must
			// already end with one.
			boolean externalFeatureDeleted = SDCardHandler.deleteFile(new File(SDCardHandler.getAppStoragePath() + "feature_c.txt"));
			FileLogger.logDebug(ssd.tag, "externalFeature deleted?: " + externalFeatureDeleted);
			boolean externalLcrDeleted = SDCardHandler.deleteFile(new File(SDCardHandler.getAppStoragePath() + "lcr.dat"));
			FileLogger.logDebug(ssd.tag, "externalLCR deleted?: " + externalLcrDeleted);
			// Set to true by FactoryResetDialog.show before the dialog appears.
			if (ssd.restartClient) {
			MCClient mainApp = MCClient.getInstance();
			mainApp.exitApplication();
			FileLogger.logDebug(ssd.tag, "client is stopped");
			}
			
			// The settings screen is finished whether or not the client was exited.
			final RalvinixSettingsScreen cs = RalvinixSettingsScreen.self();
			cs.finish();

		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
}
