/*
 * Runs the SIP service as 1001 over Wi-Fi, together with the app's other started services, and
 * sends it the platform's outgoing-call and media-button broadcasts. dialNatively replays the
 * ordered NEW_OUTGOING_CALL broadcast and reads back the result data the final receiver sees. A
 * null result means the native call was cancelled; the number itself means it went on natively.
 * The headset test starts its own SIP server and a calling peer, and checks that the button makes
 * the client answer.
 */
package com.jalreto.mcclient.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.jalreto.mcclient.gui.OutgoingCallActivity;
import com.jalreto.testsupport.AppHost;
import com.jalreto.testsupport.Peers;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * A call from the native dialer reaches the receiver the service registers; the native call is
 * cancelled and the client's call selector is offered instead. The headset button answers a
 * ringing call.
 */
@RunWith(RobolectricTestRunner.class)
public class DialerHandlerTest {

    private ServiceController<SipService> service;

    private final List<ServiceController<?>> started = new ArrayList<>();

    @Before
    public void startService() throws Exception {
        AppHost.useSipAccount("1001", "secret1001");
        AppHost.useWifi();
        service = AppHost.startService();
        // Other services started alongside are kept so that stopService destroys each one as well
        // as the SIP service.
        started.addAll(AppHost.createStartedServices());
    }

    @After
    public void stopService() {
        for (ServiceController<?> other : started) {
            other.destroy();
        }
        service.destroy();
    }

    /** Sends NEW_OUTGOING_CALL as the platform does and returns the final result data. */
    private String dialNatively(String number) {
        // Starts as "unset" so a result the final receiver never wrote can be told apart from null
        // result data, which means cancelled.
        final String[] result = {"unset"};
        Intent intent = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        AppHost.app().sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                result[0] = getResultData();
            }
        }, null, Activity.RESULT_OK, number, null);
        // Idling the main looper delivers the ordered broadcast to its receivers and then to the
        // final one before the result is read.
        ShadowLooper.idleMainLooper();
        return result[0];
    }

    @Test
    public void nativeCallIsInterceptedAndOfferedToTheCallSelector() {
        assertNull("native call cancelled", dialNatively("0891234567"));
        Intent selector = shadowOf(AppHost.app()).getNextStartedActivity();
        assertNotNull("call selector started", selector);
        assertEquals(OutgoingCallActivity.class.getName(), selector.getComponent().getClassName());
        assertEquals("0891234567", selector.getStringExtra(OutgoingCallActivity.EXTRA_PHONE));
        assertTrue(selector.getBooleanExtra(OutgoingCallActivity.EXTRA_DIAL_MODE, false));
    }

    @Test
    public void callThroughAndEmergencyNumbersGoOutNatively() {
        AppHost.app().getSharedPreferences("FMCNumberSettings", Context.MODE_PRIVATE).edit()
                .putString("call_through_number", "0800123").commit();
        // 0800123456 begins with the configured call-through number and 112 is an emergency
        // number. Both keep their result data, and no call selector is started.
        assertEquals("0800123456", dialNatively("0800123456"));
        assertEquals("112", dialNatively("112"));
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
    }

    @Test
    public void headsetHookAnswersARingingCall() throws Exception {
        Process kamailio = Peers.startSipServer();
        Process caller = null;
        try {
            // WLAN only: calls come in over VoIP
            AppHost.app().getSharedPreferences("NetworkSettings", Context.MODE_PRIVATE).edit()
                    .putString("settings_cellular_settings", "0").commit();
            ((ISipService) service.get().onBind(null)).start();
            assertTrue("registered", AppHost.waitFor(service.get()::isRegistered, 15000));
            caller = Peers.startCaller("uac_call.xml", "1001");
            assertTrue("ringing", AppHost.waitFor(() -> SipService.incomingCallRinging, 10000));

            // A headset-hook key-down, sent as the ordered media-button broadcast, stands for the
            // user pressing the button while the call rings.
            AppHost.app().sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)), null);
            // sipp checks the 200 with SDP, ACKs it and hangs up after a second
            Process sipp = caller;
            // caller is reassigned above, so the lambda reads it through the effectively final
            // copy sipp; the scenario ends once the answered call is over.
            assertTrue(AppHost.waitFor(() -> !sipp.isAlive(), 15000));
            assertEquals("the call was answered", 0, caller.exitValue());
        } finally {
            Peers.stop(caller);
            Peers.stop(kamailio);
        }
    }
}
