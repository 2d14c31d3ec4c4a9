/*
 * Sends the boot broadcast to the app twice, first with autostart on and then off. Robolectric's
 * record of started activities must show that only the first one starts MCClient.
 */
package com.jalreto.mcclient.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.gui.settings.MiscSettings;
import com.jalreto.testsupport.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The boot receiver declared in the manifest starts the client only when autostart is set. */
@RunWith(RobolectricTestRunner.class)
public class AutostartTest {

    @Test
    public void bootStartsTheClientOnlyWithTheAutostartFile() {
        MiscSettings.setAutostart(AppHost.app(), true);
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the main looper so the manifest receiver handles the broadcast before started
        // activities are checked.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(AppHost.app()).getNextStartedActivity();
        assertNotNull("MCClient started at boot", started);
        assertEquals(MCClient.class.getName(), started.getComponent().getClassName());

        // getNextStartedActivity above took the first start off the record, so the null below
        // reflects only this second broadcast.
        MiscSettings.setAutostart(AppHost.app(), false);
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertNull("nothing started without autostart", shadowOf(AppHost.app()).getNextStartedActivity());
    }
}
