/*
 * Tests the provisioning SMS path. deliverPdu builds an SMS-DELIVER PDU from a sender and a text,
 * and each test broadcasts it as SMS_RECEIVED to the receiver in the manifest. Ordinary text, or a
 * text made only of commas, starts no activity. A provisioning text restarts MCClient with an
 * extra flag. MCClient shows a confirm dialog, and only after OK are the PIN, auto-login and PBX
 * dialing number stored and a restart prompt shown.
 */
package com.jalreto.mcclient.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.testsupport.AppHost;
import com.ralvinix.amcplus.gui.R;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A provisioning SMS reaches the manifest's receiver, which restarts the client with the settings
 * screen; the settings are applied only once the user confirms.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsIntentReceiverTest {

    /** An SMS-DELIVER PDU (no SMSC, GSM 7-bit text) as the radio hands it over. */
    private static byte[] deliverPdu(String from, String text) {
        // Builds the PDU byte by byte in the order the fields appear.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no SMSC address
        pdu.write(0x04); // SMS-DELIVER
        // The address length counts digits, not bytes.
        pdu.write(from.length());
        pdu.write(0x81); // national number
        // Two digits go in each byte, so an odd count is padded with F.
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            // Each pair is stored low digit first. For "0891000", padded to "0891000F", the bytes
            // are 0x80, 0x19, 0x00, 0xF0.
            pdu.write(Character.digit(digits.charAt(i + 1), 16) << 4 | Character.digit(digits.charAt(i), 16));
        }
        pdu.write(0x00); // protocol id
        pdu.write(0x00); // GSM 7-bit default alphabet
        pdu.write(new byte[] {0x62, 0x21, 0x61, 0x00, 0x00, 0x00, 0x00}, 0, 7); // time stamp
        // The user data length counts characters (septets), not the packed bytes.
        pdu.write(text.length());
        // Packs 7-bit characters into bytes: acc collects the pending bits, bits counts them, and
        // a byte is written once 8 are ready. For "Hi", 0x48 gives 7 bits, then 0x69 shifted by 7
        // makes acc 0x34C8 with 14 bits, so 0xC8 is written, leaving 0x34 with 6 bits.
        int bits = 0;
        int acc = 0;
        for (char c : text.toCharArray()) {
            // Only the low seven bits of each character are kept.
            acc |= (c & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(acc & 0xFF);
                acc >>= 8;
                bits -= 8;
            }
        }
        // Writes the remaining bits in a last byte, e.g. 0x34 for "Hi".
        if (bits > 0) {
            pdu.write(acc & 0xFF);
        }
        return pdu.toByteArray();
    }

    /** The showing dialog with the given title, or null. */
    private static AlertDialog shownDialog(int title) {
        String text = AppHost.app().getString(title);
        // Returns the first showing AlertDialog whose title matches the resource text.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && text.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void ordinarySmsLeavesTheClientAlone() {
        AppHost.app().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {deliverPdu("0891000", "See you at 8, ok?")}));
        // The receiver runs on the main looper, so it is idled before the check.
        ShadowLooper.idleMainLooper();
        // Null means the receiver started no activity.
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());

        // a text of commas only has no fields at all
        AppHost.app().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {deliverPdu("0891000", ",,,")}));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
    }

    @Test
    public void provisioningSmsIsAppliedAfterTheConfirmDialog() throws Exception {
        // The service is started first so that MCClient can bind to it, and the finally block
        // destroys it whatever the asserts do.
        ServiceController<SipService> service = AppHost.startService();
        try {
            // A comma-separated text: a prefix and a code, then Key=value fields for the PIN, auto
            // login and the PBX dialing number.
            Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                    .putExtra("pdus", new Object[] {deliverPdu("0891000",
                            "AMC,27872C,PIN=4711,AutoLogin=1,PBXDialingNumber=0891234")});
            AppHost.app().sendBroadcast(sms);
            ShadowLooper.idleMainLooper();

            Intent launch = shadowOf(AppHost.app()).getNextStartedActivity();
            assertNotNull("client restarted", launch);
            // The extra asks MCClient to handle the received settings.
            assertTrue(launch.getBooleanExtra("com.jalreto.mcclient.service.ENTERPRISE_RALVINIX_SETTINGS", false));
            ActivityController<MCClient> client = Robolectric.buildActivity(MCClient.class, launch).setup();
            try {
                AlertDialog confirm = shownDialog(R.string.ralvinix_config_settings_received_title);
                assertNotNull("confirm dialog shown", confirm);
                // The PIN is still empty, so nothing was stored before the user confirmed.
                assertEquals("nothing applied before OK", "", Settings2.getPin());

                // Waits for the bound service before OK; the result is ignored.
                AppHost.waitFor(() -> MCClient.getSipService() != null, 5000);
                confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                // The click's work runs on the main looper, so it is idled before the settings are
                // read.
                ShadowLooper.idleMainLooper();

                assertEquals("4711", Settings2.getPin());
                assertTrue(Settings2.isAutoLoginEnabled());
                // The PBX dialing number is stored in the RalvinixSettings preferences under its
                // own key.
                assertEquals("0891234", AppHost.app().getSharedPreferences("RalvinixSettings", 0)
                        .getString("ralvinix_settings_pbxdialinginnumber_settings", ""));
                assertNotNull("restart prompt shown", shownDialog(R.string.ralvinix_settings_restart_client_title));
                // The confirm dialog has closed and the restart prompt has taken its place.
                assertFalse(confirm.isShowing());
            } finally {
                client.pause().stop().destroy();
            }
        } finally {
            service.destroy();
        }
    }
}
