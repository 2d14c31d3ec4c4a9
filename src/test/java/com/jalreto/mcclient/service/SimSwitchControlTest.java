package com.jalreto.mcclient.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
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
import org.robolectric.shadows.ShadowAlertDialog;

/** The SIM serial is stored at the first start; another SIM at a later start raises the dialog. */
@RunWith(RobolectricTestRunner.class)
public class SimSwitchControlTest {

    @Test
    public void changedSimSerialRaisesTheSimSwitchedDialogAtTheNextStart() throws Exception {
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) AppHost.app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimSerialNumber("89490000000000000011");

        ServiceController<SipService> first = AppHost.startService();
        assertEquals("89490000000000000011", Settings2.getSimNumber());
        first.destroy();

        shadowOf(telephony).setSimSerialNumber("89490000000000000022");
        ServiceController<SipService> second = AppHost.startService();
        ActivityController<MCClient> client = Robolectric.buildActivity(MCClient.class).setup();
        try {
            assertTrue("SIM-switched dialog shown", AppHost.waitFor(() -> {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing() && AppHost.app().getString(R.string.sim_switched_title)
                        .equals(String.valueOf(shadowOf(dialog).getTitle()));
            }, 5000));
        } finally {
            client.pause().stop().destroy();
            second.destroy();
        }
    }
}
