package com.jalreto.mcclient.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TabHost;

import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.gui.call.CallCard;
import com.jalreto.mcclient.service.ISipService;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.sip.Call;
import com.jalreto.testsupport.AppHost;
import com.jalreto.testsupport.Peers;
import com.ralvinix.amcplus.gui.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

/** The widget's buttons: each press goes through the status service to the tab or screen of its code. */
@RunWith(RobolectricTestRunner.class)
public class WidgetStatusServiceTest {

    private ServiceController<SipService> service;

    private ServiceController<WidgetStatusService> widgetStatus;

    private ActivityController<MCClient> client;

    @After
    public void tearDown() {
        if (client != null) {
            client.pause().stop().destroy();
        }
        if (widgetStatus != null) {
            widgetStatus.destroy();
        }
        if (service != null) {
            service.destroy();
        }
    }

    /** Presses a widget button; returns what the status service launched for it. */
    private Intent press(View widget, int button) throws Exception {
        // the services the client itself started are not part of this test
        while (shadowOf(AppHost.app()).getNextStartedService() != null) {
            continue;
        }
        widget.findViewById(button).performClick();
        Intent start = shadowOf(AppHost.app()).getNextStartedService();
        assertNotNull("the button starts the status service", start);
        assertEquals(WidgetStatusService.class.getName(), start.getComponent().getClassName());
        return deliver(start);
    }

    /** Android's part: the start reaches the running status service; returns what it launched. */
    private Intent deliver(Intent start) throws Exception {
        if (widgetStatus == null) {
            widgetStatus = Robolectric.buildService(WidgetStatusService.class, start).create();
        }
        widgetStatus.withIntent(start).startCommand(0, 0);
        ShadowLooper.idleMainLooper();
        Intent launched = shadowOf(AppHost.app()).getNextStartedActivity();
        return launched != null ? launched : shadowOf(AppHost.app()).getNextStartedService();
    }

    /** The activity Android starts for the intent (explicit, or resolved through the manifest). */
    private static String screenOf(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent().getClassName();
        }
        ResolveInfo found = AppHost.app().getPackageManager().resolveActivity(intent, 0);
        return found == null ? null : found.activityInfo.name;
    }

    @Test
    public void buttonsOpenTheTabOrScreenOfTheirCode() throws Exception {
        service = AppHost.startService();
        // a voicemail number is set: the message slot is the voicemail button
        AppHost.app().getSharedPreferences("FMCNumberSettings", Context.MODE_PRIVATE).edit()
                .putString("voice_mail_number", "0891000").commit();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(AppHost.app()));
        View widget = widgets.getViewFor(widgets.createWidget(MCClientWidgetProvider.class, R.layout.widget));

        // the status button opens the client itself
        widget.findViewById(R.id.frameButtonStatus).performClick();
        assertEquals(MCClient.class.getName(), shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());

        // missed calls (code 3): the history tab
        Intent history = press(widget, R.id.frameButton3);
        assertEquals(MCClient.class.getName(), history.getComponent().getClassName());
        assertEquals(MCClient.tabHistory, history.getStringExtra(MCClient.extraTabNameKey));
        client = Robolectric.buildActivity(MCClient.class, history).setup();
        TabHost tabs = client.get().findViewById(android.R.id.tabhost);
        assertTrue(AppHost.waitFor(() -> MCClient.tabHistory.equals(tabs.getCurrentTabTag()), 5000));

        // voicemail (code 6): the service calls the voicemail
        Intent voicemail = press(widget, R.id.frameButton2);
        assertEquals(SipService.class.getName(), voicemail.getComponent().getClassName());
        service.withIntent(voicemail).startCommand(0, 0);
        assertTrue(AppHost.waitFor(() -> "0891000".equals(SipService.lastDialed), 5000));

        // quick dial (code 5): the quick dialer
        Intent quickDial = press(widget, R.id.frameButtonQD);
        assertEquals(QuickDialer.class.getName(), quickDial.getComponent().getClassName());
        assertTrue(WidgetStatusService.getLaunchingFromWidget());

        // features (code 4) without the widget feature set: the features tab. The code goes to the
        // service as the features button sends it: under Robolectric that button's PendingIntent
        // shares its Intent object with the quick-dial button's (Android keeps a copy), so a click
        // would carry code 5.
        Intent features = deliver(new Intent(AppHost.app(), WidgetStatusService.class)
                .putExtra(WidgetStatusService.BUTTON_PRESSED_EXTRA, 4));
        assertEquals(MCClient.class.getName(), features.getComponent().getClassName());
        assertEquals(MCClient.tabFeatures, features.getStringExtra(MCClient.extraTabNameKey));
    }

    @Test
    public void duringACallAnyButtonBringsBackTheCallCard() throws Exception {
        Process server = Peers.startSipServer();
        Process peer = Peers.startAnsweringPeer();
        List<ServiceController<?>> started = new ArrayList<>();
        ActivityController<CallCard> card = null;
        try {
            AppHost.useSipAccount("1002", "secret1002");
            AppHost.useWifi();
            service = AppHost.startService();
            started = AppHost.createStartedServices();
            // WLAN only: calls go over VoIP
            AppHost.app().getSharedPreferences("NetworkSettings", Context.MODE_PRIVATE).edit()
                    .putString("settings_cellular_settings", "0").commit();
            SipService sip = service.get();
            ((ISipService) sip.onBind(null)).start();
            assertTrue("registered", AppHost.waitFor(sip::isRegistered, 15000));
            sip.call("5553003");
            assertTrue("call up", AppHost.waitFor(() -> Call.STATE_CALL_IN_PROGRESS.equals(sip.call.getStateName()), 15000));

            // the call card the call opened goes to the background (the user pressed Home)
            Intent shown;
            do {
                shown = shadowOf(AppHost.app()).getNextStartedActivity();
            } while (shown != null && !CallCard.class.getName().equals(screenOf(shown)));
            assertNotNull("the call opened the call card", shown);
            card = Robolectric.buildActivity(CallCard.class, shown).setup();
            card.pause().stop();

            // the history button (code 3) brings the call card back
            Intent launched = deliver(new Intent(AppHost.app(), WidgetStatusService.class)
                    .putExtra(WidgetStatusService.BUTTON_PRESSED_EXTRA, 3));
            assertEquals(CallCard.class.getName(), launched.getComponent().getClassName());

            sip.hangUp();
            assertTrue(AppHost.waitFor(() -> Call.STATE_IDLE.equals(sip.call.getStateName()), 5000));
        } finally {
            if (card != null) {
                card.destroy();
            }
            for (ServiceController<?> other : started) {
                other.destroy();
            }
            Peers.stop(peer);
            Peers.stop(server);
        }
    }
}
