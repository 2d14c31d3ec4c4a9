/*
 * Carries out a confirmed factory reset. It resets all settings through SettingsConfig, then
 * deletes feature_c.txt and lcr.dat from the app's internal files directory and again from the
 * SDCardHandler storage path. It then finishes the settings screen and shows a "reset done" dialog
 * whose button is handled by FactoryResetDoneListener. The steps run in that order inside one try
 * block, so an exception at any step skips the ones after it.
 */
package com.jalreto.mcclient.gui.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.mcclient.service.SDCardHandler;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.util.LogLevel;
import com.jalreto.util.StringUtils;

import java.io.File;

final class FactoryResetConfirmListener implements DialogInterface.OnClickListener {
    final FactoryResetDialog owner;

    FactoryResetConfirmListener(FactoryResetDialog dialog) {
        owner = dialog;
    }

    /**
     * Deletes the same two files in the same two places as onClick. An internal file is deleted,
     * and its result logged, only when it exists. The external deletions are left to
     * SDCardHandler, and their results are logged either way.
     */
    private static void deleteFeatureAndLcrFiles() {
        String rootPath = SipService.getContext().getFilesDir()
                .getAbsolutePath()
                + File.separator;
        File deleteFeatureConfigfile = new File(rootPath + "feature_c.txt");
        File deleteLCRfile = new File(rootPath + "lcr.dat");
        boolean deleteReturn;
        if (deleteFeatureConfigfile.exists()) {
            deleteReturn = deleteFeatureConfigfile.delete();
            StringUtils.log("FactoryReset",
                    "internalFeature deleted?: " + deleteReturn,
                    LogLevel.DEBUG);
        }
        if (deleteLCRfile.exists()) {
            deleteReturn = deleteLCRfile.delete();
            StringUtils.log("FactoryReset", "internalLCR deleted?: "
                    + deleteReturn, LogLevel.DEBUG);
        }

        deleteReturn = SDCardHandler.deleteFile(new File(
                SDCardHandler.getAppStoragePath() + "feature_c.txt"));
        FileLogger.logDebug("FactoryReset", "externalFeature deleted?: " + deleteReturn);

        deleteReturn = SDCardHandler.deleteFile(new File(
                SDCardHandler.getAppStoragePath() + "lcr.dat"));
        FileLogger.logDebug("FactoryReset", "externalLCR deleted?: " + deleteReturn);
    }

    private void showResetDoneDialog() {
        // The settings screen has already been finished when this runs, so the builder uses
        // MCClient's instance as its context.
        AlertDialog.Builder builder = new AlertDialog.Builder(MCClient.getInstance());
        // Not cancelable, so Back cannot dismiss it. The OK button is the only way out, and it
        // closes the application.
        builder.setMessage(R.string.factory_reset_done)
            .setCancelable(false)
            .setNegativeButton(
                    R.string.dialog_ok, new FactoryResetDoneListener(this));
        AlertDialog done = builder.create();
        done.show();
    }    
    
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
        StringUtils.log("FactoryReset", "OK key pressed", LogLevel.DEBUG);
        try {
            // Settings are reset first. If this throws, no files are deleted and no done dialog
            // appears.
            SettingsConfig.factoryResetAll();
            String rootPath = SipService.getContext().getFilesDir()
            .getAbsolutePath()
            + File.separator;
            File deleteFeatureConfigfile = new File(rootPath + "feature_c.txt");
            File deleteLCRfile = new File(rootPath + "lcr.dat");
            boolean deleteReturn;
            // Both internal deletions are guarded by exists(), so nothing is logged for a file
            // that was never there.
            if (deleteFeatureConfigfile.exists()) {
                deleteReturn = deleteFeatureConfigfile.delete();
            	StringUtils.log("FactoryReset", "internalFeature deleted?: "+ deleteReturn, LogLevel.DEBUG);
            }
            if (deleteLCRfile.exists()) {
                deleteReturn = deleteLCRfile.delete();
                StringUtils.log("FactoryReset", "internalLCR deleted?: "+ deleteReturn, LogLevel.DEBUG);
            }
            
            // External copies are removed through SDCardHandler, and the boolean result is logged
            // whether it is true or false.
            deleteReturn = SDCardHandler.deleteFile(new File(
                    SDCardHandler.getAppStoragePath() + "feature_c.txt"));
            FileLogger.logDebug("FactoryReset", "externalFeature deleted?: " + deleteReturn);

            deleteReturn = SDCardHandler.deleteFile(new File(
                    SDCardHandler.getAppStoragePath() + "lcr.dat"));
            FileLogger.logDebug("FactoryReset", "externalLCR deleted?: " + deleteReturn);            
            // The settings screen is closed before the done dialog is built, which is why that
            // dialog needs a context other than the screen.
            SettingsScreen.self().finish();

            showResetDoneDialog();

        } catch (Exception e) {
            // Any failure is logged and then swallowed, so the user sees no done dialog and the
            // app is not closed.
            StringUtils.logException("FactoryReset", e);
        }

	}

}
