/*
 * Applies or only stores a downloaded feature file on the thread that runs it;
 * FeatureManager.fetchFeatureFile posts it to a main-Looper handler, so it runs on the main
 * thread.
 */
package com.jalreto.util;

import android.content.Context;

final class FeatureFileTask implements Runnable {

    final boolean showOnDevice;
    final Context appContext;
    final com.jalreto.mcclient.service.ConfigResult featureFile;

    FeatureFileTask(boolean showOnDevice, Context appContext, com.jalreto.mcclient.service.ConfigResult featureFile) {
        this.showOnDevice = showOnDevice;
        this.appContext = appContext;
        this.featureFile = featureFile;
    }

    public void run() {
        // True passes the FEATURE_FILE value to applyFeatureFile with the context; false hands it
        // to saveFeatureFile without applying it.
        if (showOnDevice) {
            StringUtils.applyFeatureFile(appContext, featureFile.getValue(com.jalreto.mcclient.service.StatusKey.FEATURE_FILE));
        } else {
            StringUtils.saveFeatureFile(featureFile.getValue(com.jalreto.mcclient.service.StatusKey.FEATURE_FILE));
        }
    }

}
