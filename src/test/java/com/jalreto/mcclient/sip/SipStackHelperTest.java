package com.jalreto.mcclient.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.jalreto.mcclient.contacts.Contact;
import com.jalreto.mcclient.im.ChatController;
import com.jalreto.mcclient.im.ChatListener;
import com.jalreto.mcclient.service.ISipService;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.notification.Notifier;
import com.jalreto.testsupport.AppHost;
import com.jalreto.testsupport.Peers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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

    private Process server;
    private ServiceController<SipService> controller;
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
        if (controller != null) {
            controller.destroy();
        }
        Peers.stop(server);
    }

    /** Starts the service on Wi-Fi with the account and asks it to register (WLAN-only setting). */
    private SipService start(String user, String password) throws Exception {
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
        assertTrue("registered", AppHost.waitFor(service::isRegistered, 15000));
        return service;
    }

    private static boolean rtpSenderRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.isAlive() && thread.getName().endsWith("RtpStreamSender")) {
                return true;
            }
        }
        return false;
    }

    private static String read(String file) throws Exception {
        File f = new File(file);
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1) : "";
    }

    @Test
    public void registersWithDigestAuthThenDeregisters() throws Exception {
        SipService service = register("1001", "secret1001");
        RegistrationStateMachine rsm = service.registrationStateMachine;
        assertEquals(600, rsm.getExpires());

        rsm.onStartUnreg();
        assertTrue(AppHost.waitFor(() -> RegistrationStateMachine.notRegistered.equals(rsm.getStateName()), 10000));
        // the binding is gone: the server has no one to give a message for 1001 to
        Process sender = Peers.startCaller("uac_message_unknown.xml", "1001");
        assertTrue(sender.waitFor(15, java.util.concurrent.TimeUnit.SECONDS));
        assertEquals(0, sender.exitValue());
    }

    @Test
    public void wrongPasswordEndsInFailedState() throws Exception {
        SipService service = start("1001", "wrong");
        RegistrationStateMachine rsm = service.registrationStateMachine;
        assertTrue(AppHost.waitFor(() -> RegistrationStateMachine.registrationFailed.equals(rsm.getStateName()), 15000));
        // the challenge and the answer to the wrong credentials
        assertEquals(2, rsm.getRetryCount());
    }

    @Test
    public void callAnsweredBySippRunsRtpAndEndsWithBye() throws Exception {
        Process peer = Peers.startAnsweringPeer();
        try {
            SipService service = register("1002", "secret1002");
            service.call("5551234");
            assertTrue("call up", AppHost.waitFor(() -> Call.STATE_CALL_IN_PROGRESS.equals(service.call.getStateName()), 15000));
            assertTrue(read("target/sipp-uas-messages.log").contains("INVITE sip:5551234@"));
            // RTP goes to the address of sipp's SDP answer
            assertTrue("RTP sender runs", AppHost.waitFor(() -> rtpSenderRunning(), 5000));
            assertEquals(6000, service.sipStackHelper.rtpManager.getPeerPort());

            service.hangUp();
            assertTrue(AppHost.waitFor(() -> Call.STATE_IDLE.equals(service.call.getStateName()) && !rtpSenderRunning(), 5000));
            assertTrue("BYE reached sipp", AppHost.waitFor(() -> {
                try {
                    return read("target/sipp-uas-messages.log").contains("BYE sip:");
                } catch (Exception e) {
                    return false;
                }
            }, 5000));
        } finally {
            Peers.stop(peer);
        }
    }

    @Test
    public void busyFarEndEndsTheCallAndSaysWhy() throws Exception {
        Process callee = Peers.startCaller("uas_busy.xml", "5551234");
        try {
            SipService service = register("1002", "secret1002");
            service.call("5551234");
            assertTrue(AppHost.waitFor(() -> !callee.isAlive(), 15000));
            assertEquals(0, callee.exitValue());
            assertTrue(AppHost.waitFor(() -> Call.STATE_IDLE.equals(service.call.getStateName()), 5000));
            assertTrue(AppHost.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("busy"), 5000));
        } finally {
            Peers.stop(callee);
        }
    }

    @Test
    public void incomingInviteIsAnsweredWith200AndSdp() throws Exception {
        SipService service = register("1001", "secret1001");
        Process caller = Peers.startCaller("uac_call.xml", "1001");
        try {
            assertTrue("ringing", AppHost.waitFor(() -> Call.STATE_INCOMING_CALL.equals(service.call.getStateName()), 10000));
            service.answerIncomingCall();
            // sipp checks the 200 has SDP, ACKs it and hangs up with BYE after a second
            assertTrue(AppHost.waitFor(() -> !caller.isAlive(), 15000));
            assertEquals(0, caller.exitValue());
            assertTrue(AppHost.waitFor(() -> Call.STATE_IDLE.equals(service.call.getStateName()), 5000));
        } finally {
            Peers.stop(caller);
        }
    }

    @Test
    public void callerGivingUpWhileItRingsIsAMissedCall() throws Exception {
        SipService service = register("1001", "secret1001");
        Process caller = Peers.startCaller("uac_cancel.xml", "1001");
        try {
            assertTrue("ringing", AppHost.waitFor(() -> Call.STATE_INCOMING_CALL.equals(service.call.getStateName()), 10000));
            // sipp cancels after a second and expects 200 to the CANCEL and 487 to the INVITE
            assertTrue(AppHost.waitFor(() -> !caller.isAlive(), 15000));
            assertEquals(0, caller.exitValue());
            assertEquals(Call.STATE_IDLE, service.call.getStateName());
            NotificationManager notifications = (NotificationManager) AppHost.app()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            assertNotNull(shadowOf(notifications).getNotification(Notifier.ID_MISSED_CALL));
        } finally {
            Peers.stop(caller);
        }
    }

    @Test
    public void incomingMessageReachesChatController() throws Exception {
        final List<String> senders = new CopyOnWriteArrayList<String>();
        ChatController.addListener(new ChatListener() {
            @Override
            public void onUnreadCountChanged(int unreadCount) {
            }

            @Override
            public void onContactChanged(Contact contact) {
            }

            @Override
            public void onRemotePartyMessage(String remoteParty) {
                senders.add(remoteParty);
            }
        });
        register("1001", "secret1001");
        Process sender = Peers.startCaller("uac_message.xml", "1001");
        try {
            assertTrue(AppHost.waitFor(() -> !senders.isEmpty(), 10000));
            assertTrue(senders.get(0), senders.get(0).startsWith("2000@"));
            assertTrue(AppHost.waitFor(() -> !sender.isAlive(), 5000));
            assertEquals(0, sender.exitValue());
        } finally {
            Peers.stop(sender);
        }
    }
}
