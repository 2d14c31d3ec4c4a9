/*
 * Drives the features tab of the main activity and checks, through sipp acting as the PBX behind a
 * local SIP server, that a feature picked from the list reaches the PBX as its code. The server is
 * shared by the whole class, while each test starts its own service, registers as 1001 and opens
 * MCClient on the features tab. The second test writes its own feature file and switches to it,
 * then checks placeholder handling: a number or a stored value entered by the user replaces the
 * placeholder, and number and date features open their own input screens. A sipp exit code of 0
 * confirms that the PBX received the code its scenario expects.
 */
package com.jalreto.mcclient.gui.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.jalreto.mcclient.contacts.DialtactsActivity;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.gui.ralvinix.RalvinixDatePicker;
import com.jalreto.mcclient.service.ISipService;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.testsupport.AppHost;
import com.jalreto.testsupport.Peers;
import com.ralvinix.amcplus.gui.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The features tab: a PBX feature picked from the list is sent as its DTMF code through the SIP
 * service to the PBX (sipp behind the SIP server).
 */
@RunWith(RobolectricTestRunner.class)
public class FeaturesMenuFragmentTest {

    private static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Peers.startSipServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        Peers.stop(server);
    }

    @Test
    public void featureFromTheTabSendsItsCode() throws Exception {
        AppHost.useSipAccount("1001", "secret1001");
        ServiceController<SipService> service = AppHost.startService();
        // no operator HTTPS server: do not disturb is switched with its PBX code, not over HTTPS
        AppHost.app().getSharedPreferences("MiscSettings", Context.MODE_PRIVATE).edit()
                .putString("https_port", "").commit();
        ActivityController<MCClient> client = null;
        // sipp is started before registration and the tab tap, so it is already waiting when the
        // code arrives.
        Process pbx = Peers.startCaller("pbx_feature_code.xml", "1001");
        try {
            SipService sip = service.get();
            ((ISipService) sip.onBind(null)).start();
            assertTrue(AppHost.waitFor(sip::isRegistered, 15000));

            Intent main = new Intent(AppHost.app(), MCClient.class);
            client = Robolectric.buildActivity(MCClient.class, main).setup();
            MCClient mc = client.get();
            assertTrue(AppHost.waitFor(() -> MCClient.getSipService() != null, 5000));

            TabHost tabs = mc.findViewById(android.R.id.tabhost);
            tabs.setCurrentTabByTag(MCClient.tabFeatures);
            // the tab pager's fragment for the page shown
            String page = "android:switcher:" + R.id.pager + ":" + tabs.getCurrentTab();
            assertTrue(AppHost.waitFor(() -> mc.getSupportFragmentManager().findFragmentByTag(page) != null, 5000));
            FeaturesMenuFragment features = (FeaturesMenuFragment) mc.getSupportFragmentManager()
                    .findFragmentByTag(page);
            ListView list = features.getListView();
            String dndOn = mc.getString(R.string.DTMF_ID_116);
            int row = -1;
            // There is no break, so if several rows match, the last one is used.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (dndOn.equals(list.getAdapter().getItem(i))) {
                    row = i;
                }
            }
            assertTrue("no " + dndOn + " in the features list", row >= 0);
            list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));

            Process request = pbx;
            assertTrue("the PBX got no feature code", AppHost.waitFor(() -> !request.isAlive(), 10000));
            // sipp's 0 exit code shows that the digits it received matched its scenario.
            assertEquals(0, pbx.exitValue());
        } finally {
            Peers.stop(pbx);
            if (client != null) {
                client.pause().stop().destroy();
            }
            service.destroy();
        }
    }

    /** The row of the features tab with the given text. */
    private static int row(ListView list, String text) {
        // Returns the first row whose adapter item equals the text, and fails the test if there is
        // none.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i))) {
                return i;
            }
        }
        throw new AssertionError("no " + text + " in the features list");
    }

    private static void tap(ListView list, int row) {
        // Uses a freshly created row view, so it does not depend on the list having been laid out.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
    }

    /** Waits until the PBX peer took the code it checks, and answered. */
    private static void pbxGotTheCode(Process pbx) throws Exception {
        assertTrue("the PBX got no feature code", AppHost.waitFor(() -> !pbx.isAlive(), 10000));
        assertEquals(0, pbx.exitValue());
    }

    @Test
    public void placeholdersAreFilledAndInputFeaturesAskForTheirInput() throws Exception {
        AppHost.useSipAccount("1001", "secret1001");
        ServiceController<SipService> service = AppHost.startService();
        // The list is framed by two DTMFLIST marker lines; the codes hold placeholders such as
        // DESKNUMBER, TAKENUMBER, NUMBER and DATEDDMM, which the app replaces with the user's
        // input.
        Files.write(new File(AppHost.app().getFilesDir(), "feature_c.txt").toPath(), ("# DTMFLIST\n"
                + "Desk Number,1,130,1,0,0,-,0,**47DESKNUMBER,0\n"
                + "Take Call,0,106,1,0,0,-,0,*TAKENUMBER#,0\n"
                + "Dial,0,103,1,0,0,-,0,NUMBER,0\n"
                + "Holiday,0,131,1,0,0,-,0,*55DATEDDMM#,0\n"
                + "# DTMFLIST\n").getBytes(StandardCharsets.UTF_8));
        // Tells the app to read the feature file just written instead of its default list, which
        // is why both are set before the service starts.
        AppHost.app().getSharedPreferences("MiscSettings", Context.MODE_PRIVATE).edit()
                .putBoolean("customized_feature_file", true).commit();
        ActivityController<MCClient> client = null;
        ActivityController<DialtactsActivity> numberEntry = null;
        Process pbx = null;
        try {
            SipService sip = service.get();
            ((ISipService) sip.onBind(null)).start();
            assertTrue(AppHost.waitFor(sip::isRegistered, 15000));
            client = Robolectric.buildActivity(MCClient.class, new Intent(AppHost.app(), MCClient.class)
                    .putExtra(MCClient.extraTabNameKey, MCClient.tabFeatures)).setup();
            MCClient mc = client.get();
            assertTrue(AppHost.waitFor(() -> MCClient.getSipService() != null, 5000));
            // Page 3 of the pager is assumed to be the features tab, so this breaks if the tab
            // order changes.
            ListView list = ((FeaturesMenuFragment) mc.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager + ":3")).getListView();

            // the desk number: number entry, then the number in place of DESKNUMBER
            pbx = Peers.startCaller("pbx_feature_code.xml", "1001");
            tap(list, row(list, mc.getString(R.string.DTMF_ID_130)));
            Intent entry = shadowOf(AppHost.app()).getNextStartedActivity();
            assertEquals(DialtactsActivity.class.getName(), entry.getComponent().getClassName());
            numberEntry = Robolectric.buildActivity(DialtactsActivity.class, entry).setup();
            EditText digits = numberEntry.get().findViewById(R.id.digits);
            digits.setText("4930777");
            numberEntry.get().findViewById(R.id.okButton).performClick();
            pbxGotTheCode(pbx);

            // the take number: asked for once, then in place of TAKENUMBER
            tap(list, row(list, mc.getString(R.string.DTMF_ID_106)));
            // On the first tap the take number feature asks for its value and sends nothing, so no
            // sipp scenario runs for this step.
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) shadowOf(ask).getView()).setText("55");
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs the work that confirming the dialog posts, so the value is stored before the
            // second tap.
            ShadowLooper.idleMainLooper();
            // The second tap uses the stored 55 without asking again, and this sipp run checks the
            // code that results.
            pbx = Peers.startCaller("pbx_feature_code.xml", "1001");
            tap(list, row(list, mc.getString(R.string.DTMF_ID_106)));
            pbxGotTheCode(pbx);

            // a number feature opens number entry, a date feature the date picker (day, month)
            tap(list, row(list, mc.getString(R.string.DTMF_ID_103)));
            assertEquals(DialtactsActivity.class.getName(),
                    shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
            tap(list, row(list, mc.getString(R.string.DTMF_ID_131)));
            Intent picker = shadowOf(AppHost.app()).getNextStartedActivity();
            assertEquals(RalvinixDatePicker.class.getName(), picker.getComponent().getClassName());
            // Defaults to 0 when the extra is missing, so the check fails unless the picker was
            // asked for the day and month format.
            assertEquals(RalvinixDatePicker.FORMAT_DAY_MONTH, picker.getIntExtra(RalvinixDatePicker.FORMAT_EXTRA, 0));
        } finally {
            Peers.stop(pbx);
            if (numberEntry != null) {
                numberEntry.pause().stop().destroy();
            }
            if (client != null) {
                client.pause().stop().destroy();
            }
            service.destroy();
        }
    }
}
