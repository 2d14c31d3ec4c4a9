package com.jalreto.mcclient.gui.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalreto.mcclient.service.ISipService;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.testsupport.AppHost;
import com.jalreto.testsupport.Peers;
import com.ralvinix.amcplus.gui.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The in-call screen as the service opens it: an outgoing call to the answering peer (sipp) and
 * an incoming call from a sipp caller through the SIP server.
 */
@RunWith(RobolectricTestRunner.class)
public class CallCardTest {

    private static Process server;

    private ServiceController<SipService> service;

    private ActivityController<CallCard> card;

    private Process peer;

    private List<ServiceController<?>> started = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = Peers.startSipServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        Peers.stop(server);
    }

    @Before
    public void register() throws Exception {
        AppHost.useSipAccount("1001", "secret1001");
        AppHost.useWifi();
        service = AppHost.startService();
        started = AppHost.createStartedServices();
        // WLAN only: calls go over VoIP
        AppHost.app().getSharedPreferences("NetworkSettings", Context.MODE_PRIVATE).edit()
                .putString("settings_cellular_settings", "0").commit();
        SipService sip = service.get();
        ((ISipService) sip.onBind(null)).start();
        assertTrue(AppHost.waitFor(sip::isRegistered, 15000));
    }

    @After
    public void tearDown() throws Exception {
        if (card != null && !card.get().isDestroyed()) {
            card.pause().stop().destroy();
        }
        Peers.stop(peer);
        for (ServiceController<?> other : started) {
            other.destroy();
        }
        service.destroy();
    }

    /** Opens the in-call screen from the intent the service started, as Android resolves it. */
    private CallCard openCard(String action) throws Exception {
        Intent started = CallReverseCardTest.nextStartedActivity(5000);
        assertNotNull(started);
        assertEquals(action, started.getAction());
        List<ResolveInfo> handlers = AppHost.app().getPackageManager().queryIntentActivities(started, 0);
        assertEquals(CallCard.class.getName(), handlers.get(0).activityInfo.name);
        card = Robolectric.buildActivity(CallCard.class, started).setup();
        return card.get();
    }

    /**
     * Waits like AppHost.waitFor, but moves the main looper's clock on with the real time, so the
     * card's delayed posts (its close one second after the call ended) run.
     */
    static boolean waitWithClock(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    private static String stateText(CallCard screen) {
        TextView state = screen.findViewById(R.id.call_card_state);
        return state.getVisibility() == View.VISIBLE ? state.getText().toString() : "";
    }

    @Test
    public void outgoingCallDialsThenTalksAndEndClosesIt() throws Exception {
        peer = Peers.startAnsweringPeer();
        ISipService binder = (ISipService) service.get().onBind(null);
        binder.subscribe("5550100");

        CallCard screen = openCard("com.jalreto.mcclient.service.OUTGOING_CALL_STARTED");
        assertEquals("5550100", ((TextView) screen.findViewById(R.id.call_card_caller_number)).getText().toString());
        assertEquals(screen.getString(R.string.call_card_state_dialing), stateText(screen));

        assertTrue("no answer", AppHost.waitFor(() -> CallCard.viewState == CallState.IN_CALL, 10000));
        assertTrue(binder.isLocked());

        screen.findViewById(R.id.call_card_end_btn).performClick();
        assertTrue("card stays", waitWithClock(screen::isFinishing, 5000));
        assertTrue(AppHost.waitFor(() -> !service.get().isInCall(), 5000));
    }

    @Test
    public void incomingCallShowsTheSliderAndAnsweringStartsTheCall() throws Exception {
        peer = Peers.startCaller("uac_call.xml", "1001");

        CallCard screen = openCard("com.jalreto.mcclient.service.INCOMING_CALL_RECEIVED");
        assertEquals("2000", ((TextView) screen.findViewById(R.id.call_card_caller_number)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.call_card_sliding_tab_holder).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.call_card_end_btn).getVisibility());

        // bound to the service, the card redraws from its call snapshot: still ringing
        assertTrue(AppHost.waitFor(() -> screen.callController.getService() != null, 5000));
        AppHost.waitFor(() -> false, 200);
        assertTrue(CallCard.viewState != CallState.IN_CALL);

        CallReverseCardTest.slide(screen.findViewById(R.id.call_card_sliding_tab), true);
        assertTrue("not answered", AppHost.waitFor(() -> CallCard.viewState == CallState.IN_CALL, 10000));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.call_card_end_btn).getVisibility());

        // the caller hangs up after a second: the card closes
        assertTrue("card stays", waitWithClock(screen::isFinishing, 10000));
        Process caller = peer;
        assertTrue(AppHost.waitFor(() -> !caller.isAlive(), 5000));
        assertEquals(0, caller.exitValue());
    }
}
