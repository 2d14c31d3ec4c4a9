/*
 * Plays a caller who cancels a ringing call against the registered SipService, and follows the
 * result to the missed-call notification and the widget's count. Before each test a SIP server and
 * an operator stub start, and the service is pointed at them and registered. Robolectric only
 * records startService intents, so deliverStartedServices creates the services they name and hands
 * intents to WidgetStatusService. That service's update broadcasts to MCClientWidgetProvider carry
 * the count that widgetMissedCalls reads. deliverStartedServices must be called again after every
 * step that may start services, such as the missed call and the notification's delete intent.
 */
package com.jalreto.mcclient.service.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.jalreto.mcclient.service.ISipService;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.gui.SipServiceWrapper;
import com.jalreto.mcclient.widget.MCClientWidgetProvider;
import com.jalreto.mcclient.widget.WidgetFeatures;
import com.jalreto.mcclient.widget.WidgetStatusService;
import com.jalreto.testsupport.AppHost;
import com.jalreto.testsupport.Peers;
import com.jalreto.stubs.operator.OperatorConfig;
import com.jalreto.stubs.operator.OperatorServer;
import com.jalreto.util.StringUtils;
import com.ralvinix.amcplus.gui.R;

import java.util.ArrayList;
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
 * A call the caller gives up while it rings becomes the missed-call notification, and the widget's
 * status service counts it; dismissing the notification clears the widget's count.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifierTest {

    /**
     * SIP server process, started and stopped once per test.
     */
    private Process kamailio;
    private OperatorServer operator;
    private ServiceController<SipService> service;
    /**
     * Every service that deliverStartedServices creates, destroyed in stop.
     */
    private final List<ServiceController<?>> started = new ArrayList<>();
    /** The one widget status service, as Android keeps one instance for every startService. */
    private ServiceController<WidgetStatusService> widget;

    @Before
    public void register() throws Exception {
        kamailio = Peers.startSipServer();
        // the operator's settings server (DND); trusted before anything uses TLS
        operator = AppHost.startOperator(new OperatorConfig().user("1001", "secret1001"));
        AppHost.useSipAccount("1001", "secret1001");
        AppHost.useWifi();
        service = AppHost.startService();
        AppHost.app().getSharedPreferences("NetworkSettings", Context.MODE_PRIVATE).edit()
                .putString("settings_cellular_settings", "0").commit();
        AppHost.app().getSharedPreferences("MiscSettings", Context.MODE_PRIVATE).edit()
                .putString("https_port", String.valueOf(operator.getPort())).commit();
        // Services requested while the SipService was set up are created before registration
        // begins.
        deliverStartedServices();
        ((ISipService) service.get().onBind(null)).start();
        assertTrue("registered", AppHost.waitFor(service.get()::isRegistered, 15000));
    }

    @After
    public void stop() throws Exception {
        for (ServiceController<?> controller : started) {
            controller.destroy();
        }
        // Torn down in the reverse order of setup: started services, then SipService, then the
        // stub, then the SIP server.
        service.destroy();
        operator.stop();
        Peers.stop(kamailio);
    }

    /** Plays Android's part for startService: creates each service once and hands it the intent. */
    private void deliverStartedServices() {
        Intent intent;
        while ((intent = shadowOf(AppHost.app()).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                // the SIP service by its action: it runs already
                continue;
            }
            if (WidgetStatusService.class.getName().equals(intent.getComponent().getClassName())) {
                // Created once and reused, so every intent reaches the same instance, as it would
                // on Android.
                if (widget == null) {
                    widget = Robolectric.buildService(WidgetStatusService.class).create();
                    started.add(widget);
                }
                widget.withIntent(intent).startCommand(0, 1);
            } else if (!SipService.class.getName().equals(intent.getComponent().getClassName())) {
                // Any other service is only created with its intent; no onStartCommand is
                // delivered to it.
                ServiceController<?> other = Robolectric.buildService(serviceClass(intent), intent).create();
                started.add(other);
            }
        }
    }

    private static Class<? extends android.app.Service> serviceClass(Intent intent) {
        try {
            // A component naming a class that cannot be loaded is a setup error, so it fails the
            // test.
            return Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Service.class);
        } catch (ClassNotFoundException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** The missed-call count of the widget's last update broadcast. */
    private static int widgetMissedCalls() {
        // The count stays -1 when no update broadcast reached the widget provider; a later
        // broadcast overwrites an earlier one, so the last one wins.
        int count = -1;
        for (Intent broadcast : shadowOf(AppHost.app()).getBroadcastIntents()) {
            if (broadcast.getComponent() != null
                    && MCClientWidgetProvider.class.getName().equals(broadcast.getComponent().getClassName())) {
                count = broadcast.getIntExtra(WidgetStatusService.MISSED_CALLS_EXTRA, -1);
            }
        }
        return count;
    }

    @Test
    public void missedCallRaisesTheNotificationAndTheWidgetCount() throws Exception {
        Process caller = Peers.startCaller("uac_cancel.xml", "1001");
        try {
            // The caller process ends when its scenario is done; the wait is capped at 20 s.
            assertTrue(AppHost.waitFor(() -> !caller.isAlive(), 20000));
            assertEquals("sipp got 200 to its CANCEL and 487 to its INVITE", 0, caller.exitValue());
        } finally {
            Peers.stop(caller);
        }
        NotificationManager notifications = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification missed = shadowOf(notifications).getNotification(Notifier.ID_MISSED_CALL);
        assertNotNull("missed-call notification", missed);
        // Delivers the intents the missed call produced, so the widget service gets to broadcast
        // its count.
        deliverStartedServices();
        assertEquals(1, widgetMissedCalls());

        // the user swipes the notification away: its delete intent resets the widget's count
        missed.deleteIntent.send();
        // Delivers again, this time for the intent the delete fired.
        deliverStartedServices();
        assertEquals(0, widgetMissedCalls());
    }
}
