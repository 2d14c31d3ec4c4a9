/*
 * Checks two things: the SIM serial read at the first service start is kept in Settings2, and a
 * different serial at a later start makes MCClient show the SIM-switched alert. The permission and
 * the serial are set on Robolectric's TelephonyManager shadow. Each start pairs a SipService with
 * an MCClient activity, and both are torn down before the serial changes.
 */
package com.jalreto.mcclient.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.testsupport.AppHost;
import com.ralvinix.amcplus.gui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** The SIM serial is stored at the first start; another SIM at a later start raises the dialog. */
@RunWith(RobolectricTestRunner.class)
public class SimSwitchControlTest {

    /**
     * True when any shown dialog is an AlertDialog that is still showing and whose title equals
     * the sim_switched_title string. String.valueOf lets a null title be compared without a
     * NullPointerException.
     */
    private static boolean simSwitchedDialogShown() {
        String title = AppHost.app().getString(R.string.sim_switched_title);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void changedSimSerialRaisesTheSimSwitchedDialogAtTheNextStart() throws Exception {
        // Granted first, because reading the SIM serial needs this permission.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) AppHost.app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimSerialNumber("89490000000000000011");

        // first start: the serial is stored, which is no switch
        ServiceController<SipService> first = AppHost.startService();
        ActivityController<MCClient> firstClient = Robolectric.buildActivity(MCClient.class).setup();
        // Asserting false means no SIM-switched dialog appeared within a second of the first
        // start.
        assertFalse(AppHost.waitFor(SimSwitchControlTest::simSwitchedDialogShown, 1000));
        assertEquals("89490000000000000011", Settings2.getSimNumber());
        firstClient.pause().stop().destroy();
        first.destroy();

        shadowOf(telephony).setSimSerialNumber("89490000000000000022");
        ServiceController<SipService> second = AppHost.startService();
        ActivityController<MCClient> client = Robolectric.buildActivity(MCClient.class).setup();
        // The finally block tears down the second service and activity even when the dialog never
        // shows and the assertion fails.
        try {
            assertTrue("SIM-switched dialog shown", AppHost.waitFor(SimSwitchControlTest::simSwitchedDialogShown, 5000));
        } finally {
            client.pause().stop().destroy();
            second.destroy();
        }
    }
}
