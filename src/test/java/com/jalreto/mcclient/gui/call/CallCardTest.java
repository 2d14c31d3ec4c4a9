package com.jalreto.mcclient.gui.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jalreto.mcclient.service.ISipService;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.testsupport.AppHost;
import com.jalreto.util.Feature;
import com.jalreto.testsupport.Peers;
import com.ralvinix.amcplus.gui.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The in-call screen as the service opens it, with sipp as the far end through the SIP server:
 * outgoing and incoming calls, declining, the in-call dial pad and hold through the PBX.
 */
@RunWith(RobolectricTestRunner.class)
public class CallCardTest {

    private Process server;

    private ServiceController<SipService> service;

    private ActivityController<CallCard> card;

    private Process peer;

    private List<ServiceController<?>> started = new ArrayList<>();

    /**
     * Starts a fresh SIP server (no binding of an earlier test's client to fork calls to) and
     * registers the client as 1001 on Wi-Fi, WLAN only.
     */
    @Before
    public void register() throws Exception {
        server = Peers.startSipServer();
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
        Peers.stop(server);
    }

    /**
     * Creates the in-call screen from the intent the service started, as Android resolves it; the
     * caller shows it with showCard.
     */
    private CallCard openCard(String action) throws Exception {
        Intent started = CallReverseCardTest.nextStartedActivity(5000);
        assertNotNull(started);
        assertEquals(action, started.getAction());
        List<ResolveInfo> handlers = AppHost.app().getPackageManager().queryIntentActivities(started, 0);
        assertEquals(CallCard.class.getName(), handlers.get(0).activityInfo.name);
        card = Robolectric.buildActivity(CallCard.class, started).create();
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

    /** Starts and shows the created screen; it binds the service and redraws from its call. */
    private void showCard() {
        card.start().postCreate(null).resume().visible();
    }

    /** @return the id of the in-call feature the hold button runs, or -1 before one is loaded */
    private static long buttonFeature(CallCard screen) {
        try {
            Field primary = InCallFeaturesView.class.getDeclaredField("primaryFeature");
            primary.setAccessible(true);
            Feature feature = (Feature) primary.get(screen.inCallFeaturesView);
            return screen.inCallFeaturesView.featuresShown && feature != null ? feature.getId() : -1;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String stateText(CallCard screen) {
        TextView state = screen.findViewById(R.id.call_card_state);
        return state.getVisibility() == View.VISIBLE ? state.getText().toString() : "";
    }

    @Test
    public void outgoingCallDialsThenTalksAndEndClosesIt() throws Exception {
        peer = Peers.startCaller("uas_answer_late.xml", "5550100", "-rtp_echo");
        // the user's automatic brightness, and the proximity sensor switched on in the settings
        Settings.System.putInt(AppHost.app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        AppHost.app().getSharedPreferences("MiscSettings", Context.MODE_PRIVATE).edit()
                .putBoolean("settings_proximity_sensor", true).commit();
        ISipService binder = (ISipService) service.get().onBind(null);
        binder.subscribe("5550100");
        // from dialling on, the service holds the in-call screen (BACK does not close it)
        assertTrue(binder.isLocked());

        CallCard screen = openCard("com.jalreto.mcclient.service.OUTGOING_CALL_STARTED");
        assertEquals("5550100", ((TextView) screen.findViewById(R.id.call_card_caller_number)).getText().toString());
        assertEquals(screen.getString(R.string.call_card_state_dialing), stateText(screen));
        showCard();

        assertTrue("no answer", AppHost.waitFor(() -> CallCard.viewState == CallState.IN_CALL, 10000));
        assertTrue(binder.isLocked());

        screen.findViewById(R.id.call_card_end_btn).performClick();
        assertTrue("card stays", waitWithClock(screen::isFinishing, 5000));
        assertTrue(AppHost.waitFor(() -> !service.get().isInCall(), 5000));
        assertFalse(binder.isLocked());
        card.pause().stop().destroy();
        assertEquals("the user's brightness mode is back", Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(AppHost.app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        // the far end got the BYE and answered it
        Process far = peer;
        assertTrue(AppHost.waitFor(() -> !far.isAlive(), 5000));
        assertEquals(0, far.exitValue());
    }

    @Test
    public void incomingCallShowsTheSliderAndAnsweringStartsTheCall() throws Exception {
        peer = Peers.startCaller("uac_call_ended_by_user.xml", "1001");

        CallCard screen = openCard("com.jalreto.mcclient.service.INCOMING_CALL_RECEIVED");
        showCard();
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

        // the user hangs up: the caller gets the BYE, the card closes
        screen.findViewById(R.id.call_card_end_btn).performClick();
        assertTrue("card stays", waitWithClock(screen::isFinishing, 10000));
        Process caller = peer;
        assertTrue(AppHost.waitFor(() -> !caller.isAlive(), 5000));
        assertEquals(0, caller.exitValue());
    }

    @Test
    public void slidingRejectDeclinesTheIncomingCall() throws Exception {
        peer = Peers.startCaller("uac_call_declined.xml", "1001");

        CallCard screen = openCard("com.jalreto.mcclient.service.INCOMING_CALL_RECEIVED");
        showCard();
        CallReverseCardTest.slide(screen.findViewById(R.id.call_card_sliding_tab), false);

        // the caller gets 603 Decline, the call is over and the card closes
        Process caller = peer;
        assertTrue("not declined", AppHost.waitFor(() -> !caller.isAlive(), 10000));
        assertEquals(0, caller.exitValue());
        assertTrue(AppHost.waitFor(() -> !service.get().isInCall(), 5000));
        assertTrue("card stays", waitWithClock(screen::isFinishing, 5000));
    }

    @Test
    public void dialPadSendsDigitsToTheFarEnd() throws Exception {
        peer = Peers.startCaller("uas_dtmf.xml", "5550101", "-rtp_echo");
        ((ISipService) service.get().onBind(null)).subscribe("5550101");
        CallCard screen = openCard("com.jalreto.mcclient.service.OUTGOING_CALL_STARTED");
        showCard();
        assertTrue("no answer", AppHost.waitFor(() -> CallCard.viewState == CallState.IN_CALL, 10000));

        screen.findViewById(R.id.five).performClick();

        // sipp checks the digit, then hangs up: the card closes
        Process far = peer;
        assertTrue(AppHost.waitFor(() -> !far.isAlive(), 10000));
        assertEquals(0, far.exitValue());
        assertTrue("card stays", waitWithClock(screen::isFinishing, 5000));
    }

    @Test
    public void holdButtonHoldsAndResumesTheCallThroughThePbx() throws Exception {
        // the PBX calls; it takes the user's hold and unhold codes (DTMF in the call) and holds
        // and resumes the call with its re-INVITEs
        peer = Peers.startCaller("pbx_hold_call.xml", "1001");
        CallCard screen = openCard("com.jalreto.mcclient.service.INCOMING_CALL_RECEIVED");
        showCard();
        CallReverseCardTest.slide(screen.findViewById(R.id.call_card_sliding_tab), true);
        assertTrue("not answered", AppHost.waitFor(() -> CallCard.viewState == CallState.IN_CALL, 10000));

        ToggleButton hold = screen.findViewById(R.id.call_card_hold_btn);
        // the in-call features for one active call are loaded: Hold is the button's feature
        assertTrue(AppHost.waitFor(() -> buttonFeature(screen) == 101L && hold.isEnabled(), 5000));
        assertFalse(hold.isChecked());

        hold.performClick();
        assertTrue("not held", AppHost.waitFor(() -> CallCard.viewState == CallState.ON_HOLD && hold.isChecked(), 10000));
        assertEquals(screen.getString(R.string.call_card_state_on_hold), stateText(screen));

        hold.performClick();
        assertTrue("not resumed", AppHost.waitFor(() -> CallCard.viewState == CallState.IN_CALL && !hold.isChecked(), 10000));

        screen.findViewById(R.id.call_card_end_btn).performClick();
        Process pbx = peer;
        assertTrue(AppHost.waitFor(() -> !pbx.isAlive(), 10000));
        assertEquals(0, pbx.exitValue());
    }
}
