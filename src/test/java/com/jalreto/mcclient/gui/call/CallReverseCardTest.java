/*
 * Checks how the client handles the PBX's call reverse request, with sipp sending the request
 * through a local SIP server to the client registered as 1001. Each test starts the service
 * through register with call reverse on or off, then runs one sipp scenario through pbxRequest,
 * whose exit code says whether the client answered as the scenario expects. The accepted case then
 * follows the activities the app starts: first the call reverse card, then a call intent to the
 * stored reverse number after the slide. The static helpers slide and nextStartedActivity are also
 * used by the in-call screen tests in this package.
 */
package com.jalreto.mcclient.gui.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalreto.mcclient.service.ISipService;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.testsupport.AppHost;
import com.jalreto.testsupport.Peers;
import com.ralvinix.amcplus.gui.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The PBX's call reverse request: a JalretoCallReverseNotify NOTIFY through the SIP server opens
 * the call reverse card, and sliding "answer" places the call to the reverse number; with call
 * reverse switched off the request is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class CallReverseCardTest {

    /**
     * Written into the number settings by register and expected back as the tel: data of the call
     * intent, so both sides must use this one constant.
     */
    private static final String REVERSE_NUMBER = "0891234";

    private Process server;

    /** A fresh server per test: no binding of an earlier test's client to fork calls to. */
    @Before
    public void startServer() throws Exception {
        server = Peers.startSipServer();
    }

    @After
    public void stopServer() throws Exception {
        Peers.stop(server);
    }

    /** Slides a handle of the incoming-call slider across, as a finger does. */
    static void slide(View tab, boolean answer) {
        // Touches along the vertical middle, 5 px in from either edge; for a 200 px wide tab,
        // answering moves from x 5 through 100 to 195, and rejecting moves from 195 through 100 to
        // 5.
        float y = tab.getHeight() / 2f;
        float from = answer ? 5 : tab.getWidth() - 5;
        float to = answer ? tab.getWidth() - 5 : 5;
        long t = SystemClock.uptimeMillis();
        // Every event keeps t as its down time and moves its event time on by 50 ms, so the slider
        // sees one gesture lasting 150 ms.
        tab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, to, y, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, to, y, 0));
    }

    /** Waits for the next activity the app starts. */
    static Intent nextStartedActivity(long millis) throws InterruptedException {
        // A one-slot array lets the lambda store the intent it polled, which a plain local
        // variable could not hold.
        Intent[] started = new Intent[1];
        // Each poll takes an intent off the shadow application's queue, so consecutive calls
        // return consecutive started activities; if nothing arrives in time, the slot holds the
        // last null and the method returns null.
        AppHost.waitFor(() -> (started[0] = shadowOf(AppHost.app()).getNextStartedActivity()) != null, millis);
        return started[0];
    }

    /** Starts the service with call reverse on or off, registered as 1001. */
    private static ServiceController<SipService> register(boolean callReverse) throws Exception {
        // The account is set before the service starts, and the preferences are written afterwards
        // because the service writes the default settings files when it starts.
        AppHost.useSipAccount("1001", "secret1001");
        ServiceController<SipService> service = AppHost.startService();
        // the user's settings, made after the service has written the default settings files
        AppHost.app().getSharedPreferences("MiscSettings", Context.MODE_PRIVATE).edit()
                .putBoolean("call_reverse_enabled", callReverse).commit();
        AppHost.app().getSharedPreferences("FMCNumberSettings", Context.MODE_PRIVATE).edit()
                .putString("call_reverse_number", REVERSE_NUMBER).commit();
        SipService sip = service.get();
        ((ISipService) sip.onBind(null)).start();
        // Fails the test if the client has not registered with the SIP server within 15 seconds.
        assertTrue(AppHost.waitFor(sip::isRegistered, 15000));
        return service;
    }

    /** Runs the PBX's request and waits for sipp's verdict on the answer. */
    private static void pbxRequest(String scenario) throws Exception {
        Process pbx = Peers.startCaller(scenario, "1001");
        // The finally block stops sipp even when an assertion fails, so a scenario that never ends
        // does not stay running after the test.
        try {
            assertTrue("sipp got no answer", AppHost.waitFor(() -> !pbx.isAlive(), 15000));
            // sipp exits with 0 only when its scenario passed, so this checks the client's reply
            // and not just that sipp ended.
            assertEquals("answer as expected", 0, pbx.exitValue());
        } finally {
            Peers.stop(pbx);
        }
    }

    @Test
    public void acceptedRequestCallsTheReverseNumber() throws Exception {
        ServiceController<SipService> service = register(true);
        // Left null until the card is built, so the cleanup in finally skips the activity if the
        // test failed before the request opened it.
        ActivityController<CallReverseCard> card = null;
        try {
            pbxRequest("call_reverse_notify.xml");

            Intent reverse = nextStartedActivity(5000);
            assertNotNull(reverse);
            assertEquals("com.jalreto.mcclient.service.CALL_REVERSE_REQUEST_RECEIVED", reverse.getAction());
            List<ResolveInfo> handlers = AppHost.app().getPackageManager().queryIntentActivities(reverse, 0);
            assertEquals(CallReverseCard.class.getName(), handlers.get(0).activityInfo.name);

            // setup() runs the whole create, start, resume and visible sequence on the intent the
            // service sent.
            card = Robolectric.buildActivity(CallReverseCard.class, reverse).setup();
            CallReverseCard screen = card.get();
            assertEquals("Alice", ((TextView) screen.findViewById(R.id.call_card_caller_name)).getText().toString());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.call_card_sliding_tab_holder).getVisibility());
            slide(screen.findViewById(R.id.call_card_sliding_tab), true);

            // Checked right after the slide with no wait, so the card must finish within the touch
            // handling.
            assertTrue(screen.isFinishing());
            Intent call = nextStartedActivity(5000);
            assertNotNull(call);
            assertEquals(Intent.ACTION_CALL, call.getAction());
            assertEquals("tel:" + REVERSE_NUMBER, call.getDataString());
        } finally {
            if (card != null) {
                card.pause().stop().destroy();
            }
            service.destroy();
        }
    }

    @Test
    public void requestIsRejectedWhileCallReverseIsOff() throws Exception {
        ServiceController<SipService> service = register(false);
        try {
            pbxRequest("call_reverse_rejected.xml");
            // A short wait is enough here, because the request was already answered and refused
            // once pbxRequest returned.
            assertNull(nextStartedActivity(500));
        } finally {
            service.destroy();
        }
    }
}
