/*
 * Tests OTA provisioning against a stub operator server that is started once and shared by both
 * tests. It serves an account file for user 1001 and a per-number file for 0891234, and checks a
 * redirect PIN of 1234. The first test downloads for the account and expects the served voicemail
 * number, registrar, port and phonebook flag, despite the mic volume that cannot be parsed. The
 * second goes through the redirect dialogs: phone number, a wrong PIN, the error dialog, a retry,
 * and then the per-number voicemail number. Both wait until the last-OTA-download record is set
 * before checking settings.
 */
package com.jalreto.mcclient.gui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.stubs.operator.OperatorConfig;
import com.jalreto.stubs.operator.OperatorServer;
import com.jalreto.testsupport.AppHost;
import com.jalreto.util.StringUtils;
import com.ralvinix.amcplus.gui.R;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/** OTA provisioning: the configuration served by the operator is applied to the settings. */
@RunWith(RobolectricTestRunner.class)
public class OtaSettingsTest {

    /**
     * Static so that setUp creates the server only for the first test; stopOperator stops it once
     * after all tests.
     */
    private static OperatorServer operator;

    private ServiceController<SipService> service;

    @AfterClass
    public static void stopOperator() {
        if (operator != null) {
            operator.stop();
        }
    }

    @Before
    public void setUp() throws Exception {
        if (operator == null) {
            // The served files are written to a new temporary directory, and only on the first
            // setUp.
            Path dir = Files.createTempDirectory("ota");
            Path account = dir.resolve("account.txt");
            // a mic volume that is no number does not keep the settings after it from being applied
            Files.write(account, ("Registrar-Host: localhost\nRegistrar-Port: 5070\nVoicemail-Number: 5000\n"
                    + "VoIP-Mic-Volume: loud\nCorporate-Phonebook-Enabled: false\n").getBytes(StandardCharsets.UTF_8));
            Path byNumber = dir.resolve("0891234.txt");
            Files.write(byNumber, "Voicemail-Number: 5999\n".getBytes(StandardCharsets.UTF_8));
            // The account file is registered under the user id and the second file under the phone
            // number; the redirect flow is gated by the PIN.
            operator = AppHost.startOperator(new OperatorConfig().user("1001", "secret1001")
                    .otaConfig("1001", account).otaConfig("0891234", byNumber).redirectPin("1234"));
        }
        // A new service is started for each test and then pointed at the operator with the 1001
        // account.
        service = AppHost.startService();
        AppHost.useOperator(operator, "1001", "secret1001");
    }

    @After
    public void tearDown() throws Exception {
        AppHost.waitFor(() -> true, 0);
        service.destroy();
    }

    @Test
    public void otaDownloadAppliesServedSettings() throws Exception {
        // With an empty argument, the values expected below are those of the account file, not of
        // the per-number file.
        new OtaSettings(AppHost.app()).downloadOtaFile("");

        // the outcome: a successful download is recorded when its message is handled
        assertTrue(AppHost.waitFor(() -> !StringUtils.isEmpty(SettingsConfig.getLastOtaDownload(AppHost.app())), 10000));
        // 5000 comes from the account file; 5999 would mean the per-number file had been served
        // instead.
        assertEquals("5000", Settings2.getVoiceMailNumber());
        assertEquals("localhost", Settings2.getSipRegistrar());
        assertEquals("5070", Settings2.getSipPortValue());
        assertFalse(AppHost.app().getSharedPreferences("MiscSettings", Context.MODE_PRIVATE)
                .getBoolean("corporate_phonebook_enabled", true));
    }

    /**
     * Polls for up to ten seconds until the latest dialog is neither null nor previous, then
     * returns it. If none appears in time, the result may still be previous or null, and the next
     * step fails.
     */
    private static AlertDialog dialogAfter(AlertDialog previous) throws Exception {
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
                && ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Fills the redir_server_dlg_phonenr_field view, which both the number dialog and the PIN
     * dialog use here, and confirms.
     */
    private static void enter(AlertDialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.redir_server_dlg_phonenr_field)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void redirectServerReportsWrongPinThenDownloads() throws Exception {
        // A bare activity hosts the dialogs the flow opens.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

        // With true, the flow opens the phone-number dialog that is awaited next.
        new OtaSettings(screen).startOtaDownload(screen, true);
        AlertDialog phone = dialogAfter(null);
        enter(phone, "0891234");
        AlertDialog pin = dialogAfter(phone);
        // 9999 differs from the operator's PIN 1234, so a wrong-PIN dialog is expected next.
        enter(pin, "9999");

        AlertDialog wrong = dialogAfter(pin);
        assertEquals("Wrong Pin!", shadowMessage(wrong));
        // The negative button of the error dialog leads to another PIN entry.
        wrong.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AlertDialog retry = dialogAfter(wrong);
        enter(retry, "1234");

        assertTrue(AppHost.waitFor(() -> !StringUtils.isEmpty(SettingsConfig.getLastOtaDownload(AppHost.app())), 10000));
        // 5999 is the value in the per-number file, so the download used the number 0891234.
        assertEquals("5999", Settings2.getVoiceMailNumber());
    }

    private static String shadowMessage(AlertDialog dialog) {
        // String.valueOf turns a null message into the text null, so the equality check fails
        // instead of throwing.
        return String.valueOf(org.robolectric.Shadows.shadowOf(dialog).getMessage());
    }
}
