package com.jalreto.mcclient.gui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.service.SDCardHandler;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.testsupport.AppHost;
import com.jalreto.util.StringUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Factory reset from the settings menu: the defaults come back and downloaded files go. */
@RunWith(RobolectricTestRunner.class)
public class FactoryResetDialogTest {

    private static File[] downloadedFiles() {
        String internal = AppHost.app().getFilesDir().getAbsolutePath() + File.separator;
        String external = SDCardHandler.getAppStoragePath();
        return new File[] {new File(internal + "feature_c.txt"), new File(internal + "lcr.dat"),
                new File(external + "feature_c.txt"), new File(external + "lcr.dat")};
    }

    @Test
    public void factoryResetRestoresTheDefaultsAndRemovesTheDownloadedFiles() throws Exception {
        // the SD card is mounted, as the platform tells the manifest's SDCardReceiver
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // (Robolectric keeps no data scheme for manifest filters, so the intent carries no file: URI)
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED));
        ShadowLooper.idleMainLooper();
        ServiceController<SipService> service = AppHost.startService();
        // the client's name names its SD card folder; MCClient reads it before its menu opens
        StringUtils.readAppName(AppHost.app());
        try {
            AppHost.useSipAccount("1001", "secret1001");
            ActivityController<SettingsScreen> screen = Robolectric.buildActivity(SettingsScreen.class).setup();
            for (File file : downloadedFiles()) {
                file.getParentFile().mkdirs();
                assertTrue(file.createNewFile());
            }

            // the menu's factory reset item (SettingsScreen.MENU_FACTORY_RESET), then OK
            shadowOf(screen.get()).clickMenuItem(1);
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();

            assertEquals("", Settings2.getUserName());
            assertEquals("", AppHost.app().getSharedPreferences("SipSettings", Context.MODE_PRIVATE)
                    .getString("password", "?"));
            for (File file : downloadedFiles()) {
                assertFalse(file + " removed", file.exists());
            }
            assertTrue("settings screen closed", screen.get().isFinishing());
        } finally {
            service.destroy();
        }
    }
}
