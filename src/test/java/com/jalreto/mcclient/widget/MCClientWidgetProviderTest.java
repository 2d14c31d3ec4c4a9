/*
 * Checks the home-screen widget drawn by MCClientWidgetProvider: its registration status image and
 * its missed-call and voicemail counts. Robolectric records started services instead of running
 * them, so runStartedServices drains that record by hand. It sends every WidgetStatusService
 * intent to one controller, so the status service keeps its state across intents, and builds a new
 * controller for each other service. The tests change state through SipService methods, drain the
 * started services, then read the widget's view from ShadowAppWidgetManager.
 */
package com.jalreto.mcclient.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalreto.mcclient.service.ISipService;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.notification.Notifier;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The home-screen widget: an update draws the registration status and the counts the service reports. */
@RunWith(RobolectricTestRunner.class)
public class MCClientWidgetProviderTest {

    /**
     * Started only by the registration test; the other test runs without a SIP server.
     */
    private Process server;

    private ServiceController<SipService> service;

    /**
     * Created from the first WidgetStatusService intent seen and reused for all later ones.
     */
    private ServiceController<WidgetStatusService> widgetStatus;

    /**
     * Controllers for every other service the app started, each destroyed in tearDown.
     */
    private final List<ServiceController<?>> started = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        for (ServiceController<?> other : started) {
            other.destroy();
        }
        if (widgetStatus != null) {
            widgetStatus.destroy();
        }
        if (service != null) {
            service.destroy();
        }
        Peers.stop(server);
    }

    /** Android's part: runs the services the app started, the widget status service as one instance. */
    private void runStartedServices() throws Exception {
        Intent intent;
        // Takes queued intents until none are left; services started while one intent is handled
        // are queued too and picked up by the same loop.
        while ((intent = shadowOf(AppHost.app()).getNextStartedService()) != null) {
            if (WidgetStatusService.class.getName().equals(intent.getComponent().getClassName())) {
                if (widgetStatus == null) {
                    widgetStatus = Robolectric.buildService(WidgetStatusService.class, intent).create();
                }
                // Every intent reaches the same instance through withIntent and startCommand.
                widgetStatus.withIntent(intent).startCommand(0, 0);
            } else {
                // asSubclass throws ClassCastException if the named class is not a Service.
                Class<? extends android.app.Service> type = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(android.app.Service.class);
                ServiceController<?> controller = Robolectric.buildService(type, intent).create();
                controller.startCommand(0, 0);
                started.add(controller);
            }
        }
    }

    private static int imageOf(View widget, int id) {
        // Returns the resource id the view's drawable was created from, so it can be compared with
        // R.drawable ids.
        return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void updateDrawsRegistrationStateAndCounts() throws Exception {
        server = Peers.startSipServer();
        AppHost.useSipAccount("1001", "secret1001");
        service = AppHost.startService();
        SipService sip = service.get();
        // Drains what the service started on creation before it registers.
        runStartedServices();
        // a voicemail number is set: the message slot shows the voicemail count
        AppHost.app().getSharedPreferences("FMCNumberSettings", Context.MODE_PRIVATE).edit()
                .putString("voice_mail_number", "0891000").commit();
        ((ISipService) sip.onBind(null)).start();
        // Waits up to 15 s for registration to complete against the local server.
        assertTrue("registered", AppHost.waitFor(sip::isRegistered, 15000));
        sip.notifyMissedCall("07111001", "Anna");
        // By the counts asserted below, the widget shows the first number of "2/5" in its message
        // slot.
        sip.updateVoiceMailStatus("2/5", true);
        // Delivers the missed call and voicemail updates to the status service before the widget
        // exists.
        runStartedServices();

        // the user places the widget: Android sends APPWIDGET_UPDATE
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(AppHost.app()));
        // createWidget makes the provider run its update for the new widget id.
        int id = widgets.createWidget(MCClientWidgetProvider.class, R.layout.widget);
        View widget = widgets.getViewFor(id);
        // the provider asks the status service for the current state
        runStartedServices();

        // The status image changes only after the status service has answered, so the test polls
        // for up to 2 s.
        assertTrue(AppHost.waitFor(() -> imageOf(widget, R.id.btnStatus) == R.drawable.widget_ap_ready, 2000));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.frameLayoutIndicatorMC).getVisibility());
        assertEquals("1", ((TextView) widget.findViewById(R.id.textMissedCalls)).getText().toString());
        assertEquals(R.drawable.widget_notify_missed_call, imageOf(widget, R.id.btnMissedCalls));
        assertEquals("2", ((TextView) widget.findViewById(R.id.textMsg)).getText().toString());
        assertEquals(R.drawable.widget_notify_voicemail, imageOf(widget, R.id.btnMsg));
    }

    @Test
    public void missedCallsAddUpUntilDismissedAndLargeCountsShowInfinity() throws Exception {
        // No server and no registration here: the counts must update without either.
        service = AppHost.startService();
        SipService sip = service.get();
        runStartedServices();
        AppHost.app().getSharedPreferences("FMCNumberSettings", Context.MODE_PRIVATE).edit()
                .putString("voice_mail_number", "0891000").commit();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(AppHost.app()));
        // The widget is placed before any missed call, so every count below arrives as an update.
        View widget = widgets.getViewFor(widgets.createWidget(MCClientWidgetProvider.class, R.layout.widget));
        TextView missed = widget.findViewById(R.id.textMissedCalls);

        sip.notifyMissedCall("07111001", "Anna");
        sip.notifyMissedCall("07111002", "Bert");
        runStartedServices();
        // Two missed calls from different numbers add up to 2.
        assertTrue(AppHost.waitFor(() -> "2".equals(missed.getText().toString()), 2000));

        // the user dismisses the missed-call notification: the count goes
        NotificationManager notifications = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the notification's deleteIntent does what the system does when the user swipes
        // the notification away.
        shadowOf(notifications).getNotification(Notifier.ID_MISSED_CALL).deleteIntent.send();
        runStartedServices();
        assertTrue(AppHost.waitFor(() -> widget.findViewById(R.id.frameLayoutIndicatorMC).getVisibility() == View.GONE, 2000));
        // With the count cleared, the indicator frame is gone and the icon switches to its "false"
        // drawable.
        assertEquals(R.drawable.widget_notify_missed_call_false, imageOf(widget, R.id.btnMissedCalls));

        // more than 99 voicemails
        sip.updateVoiceMailStatus("120/3", true);
        runStartedServices();
        TextView voicemails = widget.findViewById(R.id.textMsg);
        // 120 is more than 99, so the message slot shows the infinity sign, U+221E, instead of the
        // number.
        assertTrue(AppHost.waitFor(() -> "\u221E".equals(voicemails.getText().toString()), 2000));
    }
}
