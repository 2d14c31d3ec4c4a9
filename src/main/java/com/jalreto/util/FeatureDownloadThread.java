/*
 * Runs FeatureManager.fetchFeatureFile on its own thread with the context, flag and PBX index
 * captured at construction; the refresh flag becomes fetchFeatureFile's showOnDevice argument.
 */
package com.jalreto.util;

import android.content.Context;

final class FeatureDownloadThread extends Thread {

    final Context context;
    final boolean refresh;
    final String pbxId;

    FeatureDownloadThread(Context context, boolean refresh, String pbxId) {
        this.context = context;
        this.refresh = refresh;
        this.pbxId = pbxId;
    }

    public void run() {
        FeatureManager.fetchFeatureFile(context, refresh, pbxId);
    }

}
