/*
 * Tests the dial pad tab of DialtactsActivity. In the first test the client registers with a local
 * SIP server and places calls to an answering peer. The peer's message log shows which number went
 * out in each INVITE. The second test covers a number arriving with a dial intent, and an
 * emergency number that is handed to the system dialer with ACTION_CALL. The third test uses
 * call-log and settings data for the empty-field redial, the voicemail long press and the long
 * press on Dial that hands over to OutgoingCallActivity. tearDown closes the activity, the extra
 * services, the main service and the external processes, in that order.
 */
package com.jalreto.mcclient.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.view.KeyEvent;
import android.widget.EditText;

import com.jalreto.mcclient.gui.OutgoingCallActivity;
import com.jalreto.mcclient.service.ISipService;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.sip.Call;
import com.jalreto.testsupport.AppHost;
import com.jalreto.testsupport.DeviceProviders;
import com.jalreto.testsupport.Peers;
import com.ralvinix.amcplus.gui.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** The dial pad tab: typed digits and Dial place a call through the service to the typed number. */
@RunWith(RobolectricTestRunner.class)
public class TwelveKeyDialerFragmentTest {

    private Process server;

    private Process peer;

    private ServiceController<SipService> service;

    /**
     * Starts as an empty list so the loop in tearDown does nothing in tests that never call
     * createStartedServices.
     */
    private List<ServiceController<?>> started = new ArrayList<>();

    private ActivityController<DialtactsActivity> tabs;

    @After
    public void tearDown() throws Exception {
        if (tabs != null) {
            tabs.pause().stop().destroy();
        }
        // Destroys the extra services before the main SipService.
        for (ServiceController<?> other : started) {
            other.destroy();
        }
        if (service != null) {
            service.destroy();
        }
        // Stops the peer before the server it is registered with.
        Peers.stop(peer);
        Peers.stop(server);
    }

    /**
     * Returns the answering peer's message log, or an empty string when the file does not exist,
     * so the contains checks fail instead of throwing. ISO-8859-1 turns every byte into one char,
     * so any byte in the log decodes.
     */
    private static String sippLog() throws Exception {
        File log = new File("target/sipp-uas-messages.log");
        return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.ISO_8859_1) : "";
    }

    @Test
    public void typedDigitsAndDialCallTheNumber() throws Exception {
        server = Peers.startSipServer();
        peer = Peers.startAnsweringPeer();
        AppHost.useSipAccount("1002", "secret1002");
        AppHost.useWifi();
        service = AppHost.startService();
        // Further service controllers that tearDown destroys.
        started = AppHost.createStartedServices();
        // the default cellular setting (dynamic): on Wi-Fi the call goes over VoIP
        SipService sip = service.get();
        ((ISipService) sip.onBind(null)).start();
        // The call can only be placed once the account is registered, so the test waits up to 15 s
        // first.
        assertTrue("registered", AppHost.waitFor(sip::isRegistered, 15000));

        tabs = Robolectric.buildActivity(DialtactsActivity.class).setup();
        DialtactsActivity activity = tabs.get();
        EditText digits = activity.findViewById(R.id.digits);
        // The key presses spell 5552042.
        for (int key : new int[] {R.id.five, R.id.five, R.id.five, R.id.two, R.id.zero, R.id.four, R.id.two}) {
            activity.findViewById(key).performClick();
        }
        // the field formats the number as it is typed
        assertEquals("5552042", digits.getText().toString().replace("-", ""));
        // Dial places the call through the service, to the number from the field.
        activity.findViewById(R.id.dialButton).performClick();

        // The call counts as up once the service's call state reaches in-progress; the wait allows
        // up to 15 s.
        assertTrue("call up", AppHost.waitFor(() -> Call.STATE_CALL_IN_PROGRESS.equals(sip.call.getStateName()), 15000));
        // The request URI holds the digits without the dashes the field shows, so the formatting
        // stays on screen only.
        assertTrue(sippLog().contains("INVITE sip:5552042@"));
        assertTrue("dial pad closed after the call started", activity.isFinishing());
        sip.hangUp();
        // Waits for idle so the second call starts on a free call object.
        assertTrue(AppHost.waitFor(() -> Call.STATE_IDLE.equals(sip.call.getStateName()), 5000));

        // Enter in the digits field (key down and up) calls the number once
        digits.setText("5552043");
        digits.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        digits.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertTrue("call up", AppHost.waitFor(() -> Call.STATE_CALL_IN_PROGRESS.equals(sip.call.getStateName()), 15000));
        sip.hangUp();
        assertTrue(AppHost.waitFor(() -> Call.STATE_IDLE.equals(sip.call.getStateName()), 5000));
        // Counts the INVITEs to 5552043: split leaves one more piece than there are matches, e.g.
        // "x INVITE sip:5552043@y" splits into 2 pieces, so 1 INVITE. A second Enter handling
        // would give 2.
        assertEquals(1, sippLog().split("INVITE sip:5552043@").length - 1);
    }

    @Test
    public void dialIntentNumberShowsAndAnEmergencyNumberGoesToTheNativeDialer() throws Exception {
        // No SIP server is started: neither case needs a registration.
        service = AppHost.startService();
        tabs = Robolectric.buildActivity(DialtactsActivity.class,
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:030-5556677"))).setup();
        EditText digits = tabs.get().findViewById(R.id.digits);
        // Non-digits are removed because the field shows the number formatted.
        assertEquals("0305556677", digits.getText().toString().replaceAll("[^0-9]", ""));
        // The first activity is closed before the second is built, so only one dial pad is open.
        tabs.pause().stop().destroy();

        tabs = Robolectric.buildActivity(DialtactsActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("tel:112"))).setup();
        tabs.get().findViewById(R.id.dialButton).performClick();
        // peek leaves the intent in the queue, so the same intent can be read again below.
        assertTrue(AppHost.waitFor(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null
                && Intent.ACTION_CALL.equals(shadowOf(AppHost.app()).peekNextStartedActivity().getAction()), 5000));
        // getNextStartedActivity removes the intent and checks that the emergency number went to
        // the system dialer unchanged.
        assertEquals("tel:112", shadowOf(AppHost.app()).getNextStartedActivity().getDataString());
    }

    @Test
    public void emptyDialFillsInTheLastOutgoingNumberAndLongPressesCallVoicemailOrAskForTheCallType() throws Exception {
        DeviceProviders.install();
        long now = System.currentTimeMillis();
        // Of the two outgoing calls, 07111002 (60 s ago) is the newer. The incoming 07111003 is
        // newer still but is not outgoing, so it is not used.
        DeviceProviders.addCall("07111001", CallLog.Calls.OUTGOING_TYPE, now - 90000);
        DeviceProviders.addCall("07111002", CallLog.Calls.OUTGOING_TYPE, now - 60000);
        DeviceProviders.addCall("07111003", CallLog.Calls.INCOMING_TYPE, now - 30000);
        service = AppHost.startService();
        // The voicemail number the long press on 1 dials.
        AppHost.app().getSharedPreferences("FMCNumberSettings", Context.MODE_PRIVATE).edit()
                .putString("voice_mail_number", "0891000").commit();
        tabs = Robolectric.buildActivity(DialtactsActivity.class).setup();
        DialtactsActivity activity = tabs.get();
        EditText digits = activity.findViewById(R.id.digits);

        // Dial on an empty field fills in the newest outgoing number and calls nobody
        activity.findViewById(R.id.dialButton).performClick();
        assertEquals("07111002", digits.getText().toString().replaceAll("[^0-9]", ""));
        // Dial on an empty field only fills in the number, so the dial pad stays open.
        assertFalse(activity.isFinishing());

        // a long press on 1 calls the voicemail
        activity.findViewById(R.id.one).performLongClick();
        assertTrue(AppHost.waitFor(() -> "0891000".equals(SipService.lastDialed), 5000));

        // a long press on Dial asks for the call type of the typed number
        activity.findViewById(R.id.dialButton).performLongClick();
        // The long press starts OutgoingCallActivity with the number from the field, read here
        // from the activity's shadow.
        Intent options = shadowOf(activity).getNextStartedActivity();
        assertEquals(OutgoingCallActivity.class.getName(), options.getComponent().getClassName());
        assertEquals("07111002", options.getStringExtra(OutgoingCallActivity.EXTRA_PHONE));
        // After handing the number over, the field is cleared and the dial pad closes.
        assertEquals("", digits.getText().toString());
        assertTrue(activity.isFinishing());
    }
}
