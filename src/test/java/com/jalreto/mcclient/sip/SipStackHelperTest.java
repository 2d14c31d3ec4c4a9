/*
 * Runs SipService's registration and call handling against a SIP server and sipp peers that Peers
 * starts as separate processes on 127.0.0.1. Each test starts the server in the @Before method,
 * sets the account and Wi-Fi through AppHost, starts the service and calls start() on its binder.
 * It then polls state with AppHost.waitFor and a timeout, because registration and calls complete
 * asynchronously. stopAll destroys the other started services, then the SipService controller,
 * then the server process.
 */
package com.jalreto.mcclient.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.jalreto.mcclient.media.AudioRecorderThread;
import com.jalreto.mcclient.service.ISipService;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.notification.Notifier;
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
import org.robolectric.shadows.ShadowToast;

/**
 * The SIP engine (SipStackHelper and RegistrationStateMachine as SipService makes them) against
 * kamailio and sipp on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class SipStackHelperTest {

    /**
     * The SIP server process, started fresh before each test and stopped after it.
     */
    private Process server;
    private ServiceController<SipService> controller;
    /**
     * Replaced by start(); it begins as an empty list so stopAll still works when a test fails
     * before start() runs.
     */
    private List<ServiceController<?>> started = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = Peers.startSipServer();
    }

    @After
    public void stopAll() throws Exception {
        for (ServiceController<?> service : started) {
            service.destroy();
        }
        // Null when the test failed before start() created the service.
        if (controller != null) {
            controller.destroy();
        }
        Peers.stop(server);
    }

    /** Starts the service on Wi-Fi with the account and asks it to register (WLAN-only setting). */
    private SipService start(String user, String password) throws Exception {
        // Account and network are set before the service is created; createStartedServices runs
        // after it so it can pick up the services that startService launched.
        AppHost.useSipAccount(user, password);
        AppHost.useWifi();
        controller = AppHost.startService();
        started = AppHost.createStartedServices();
        SipService service = controller.get();
        // WLAN only: calls go over VoIP
        AppHost.app().getSharedPreferences("NetworkSettings", Context.MODE_PRIVATE).edit()
                .putString("settings_cellular_settings", "0").commit();
        ((ISipService) service.onBind(null)).start();
        return service;
    }

    private SipService register(String user, String password) throws Exception {
        SipService service = start(user, password);
        // Polls isRegistered for up to 15 s and fails the test otherwise.
        assertTrue("registered", AppHost.waitFor(service::isRegistered, 15000));
        return service;
    }

    @Test
    public void wrongPasswordEndsInFailedState() throws Exception {
        SipService service = start("1001", "wrong");
        RegistrationStateMachine rsm = service.registrationStateMachine;
        // Polls the state name for up to 15 s, since the failure arrives only after the server has
        // answered both REGISTER attempts.
        assertTrue(AppHost.waitFor(() -> RegistrationStateMachine.registrationFailed.equals(rsm.getStateName()), 15000));
        // the challenge and the answer to the wrong credentials
        assertEquals(2, rsm.getRetryCount());
    }

    @Test
    public void busyFarEndEndsTheCallAndSaysWhy() throws Exception {
        // The sipp callee for 5551234 is started before the client registers, so it is already
        // listening when the INVITE arrives.
        Process callee = Peers.startCaller("uas_busy.xml", "5551234");
        try {
            SipService service = register("1002", "secret1002");
            service.call("5551234");
            assertTrue(AppHost.waitFor(() -> !callee.isAlive(), 15000));
            // Exit code 0 means sipp ran its whole busy scenario, so the client sent every message
            // the scenario expects.
            assertEquals(0, callee.exitValue());
            assertTrue(AppHost.waitFor(() -> Call.STATE_IDLE.equals(service.call.getStateName()), 5000));
            // String.valueOf turns a missing toast into the text "null", which keeps the check
            // false until a toast mentioning busy appears.
            assertTrue(AppHost.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("busy"), 5000));
            // the microphone is released as after a hang-up
            assertTrue("recorder left running", AppHost.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(thread -> thread instanceof AudioRecorderThread && thread.isAlive()), 5000));
        } finally {
            Peers.stop(callee);
        }
    }

    @Test
    public void callerGivingUpWhileItRingsIsAMissedCall() throws Exception {
        SipService service = register("1001", "secret1001");
        // The caller starts only after registration, so its INVITE to 1001 reaches a client the
        // server can route to.
        Process caller = Peers.startCaller("uac_cancel.xml", "1001");
        try {
            assertTrue("ringing", AppHost.waitFor(() -> Call.STATE_INCOMING_CALL.equals(service.call.getStateName()), 10000));
            // sipp cancels after a second and expects 200 to the CANCEL and 487 to the INVITE
            assertTrue(AppHost.waitFor(() -> !caller.isAlive(), 15000));
            assertEquals(0, caller.exitValue());
            // Checked without waiting: once sipp has exited after the CANCEL and 487 exchange, the
            // call is expected to be idle already.
            assertEquals(Call.STATE_IDLE, service.call.getStateName());
            NotificationManager notifications = (NotificationManager) AppHost.app()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // A missed call is posted under the notification id Notifier.ID_MISSED_CALL.
            assertNotNull(shadowOf(notifications).getNotification(Notifier.ID_MISSED_CALL));
        } finally {
            Peers.stop(caller);
        }
    }
}
