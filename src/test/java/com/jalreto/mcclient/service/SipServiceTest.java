/*
 * Exercises SipService through the same binder interface its clients use, against local SIP peers
 * that run as separate processes. Tests bind with BIND_AUTO_CREATE to get an ISipService, hook up
 * a Recorder to hear state changes, and call start. They then poll, since registration and calls
 * complete on other threads. The SIP server runs for the whole class; some tests add their own
 * answering or calling peer and stop it in a finally block. Preferences are written with commit so
 * the service sees them before the step that uses them.
 */
package com.jalreto.mcclient.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.jalreto.mcclient.service.model.CallStateSnapshot;
import com.jalreto.mcclient.service.notification.Notifier;
import com.jalreto.mcclient.sip.Call;
import com.jalreto.testsupport.AppHost;
import com.jalreto.testsupport.Peers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/** SipService as the clients use it: bound through its binder, started with extras. */
@RunWith(RobolectricTestRunner.class)
public class SipServiceTest {

    /**
     * One SIP server process serves all tests; it is started before the class and stopped after
     * it.
     */
    private static Process server;
    private ServiceController<SipService> controller;
    /**
     * Extra services a test creates; destroy tears each one down before the SipService itself.
     */
    private List<ServiceController<?>> started = new ArrayList<>();

    /** What a client's callback heard. */
    static final class Recorder extends ServiceCallbackProxy {
        /**
         * Copy-on-write list and volatile flag, so the test thread sees what callback threads
         * write.
         */
        final List<Integer> states = new CopyOnWriteArrayList<>();
        volatile boolean licenceExpired;

        @Override
        public void onStateChanged(int newState, String reason) {
            states.add(newState);
        }

        @Override
        public void onStatusChanged(CallStateSnapshot snapshot) {
        }

        @Override
        public void onSaveResult(boolean failed) {
        }

        @Override
        public void onMessage(String message) {
        }

        @Override
        public void onSettingsSaved() {
        }

        @Override
        public void onSmsReceived() {
            // An onSmsReceived callback is what expiredTrialRefusesToRegister waits for as its
            // sign of an expired licence.
            licenceExpired = true;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = Peers.startSipServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        Peers.stop(server);
    }

    @After
    public void destroy() {
        for (ServiceController<?> service : started) {
            service.destroy();
        }
        if (controller != null) {
            controller.destroy();
        }
    }

    /** Binds the service as SipServiceWrapper does and returns its interface. */
    private ISipService bind() {
        final IBinder[] bound = new IBinder[1];
        AppHost.app().bindService(new Intent("com.jalreto.mcclient.service.SIP_SERVICE")
                .setPackage(AppHost.app().getPackageName()), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                bound[0] = service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Runs the queued onServiceConnected so that bound[0] is set before it is read.
        ShadowLooper.idleMainLooper();
        return ISipServiceStub.asInterface(bound[0]);
    }

    @Test
    public void boundClientRegistersAndHearsTheState() throws Exception {
        AppHost.useSipAccount("1001", "secret1001");
        controller = AppHost.startService();
        ISipService sip = bind();
        Recorder callback = new Recorder();
        sip.registerCallback(callback);

        sip.start();
        // State 2 is what the binder reports for full registration; finding it in the recorded
        // list also proves the callback was reached.
        assertTrue(AppHost.waitFor(() -> callback.states.contains(2), 15000));
        // full registration, as the binder reports it
        assertEquals(2, sip.getState());
        assertFalse(callback.licenceExpired);
    }

    @Test
    public void registrationIsRenewedWhenItsDelayRunsOut() throws Exception {
        AppHost.useSipAccount("1001", "secret1001");
        controller = AppHost.startService();
        SipService service = controller.get();
        ISipService sip = bind();
        Recorder callback = new Recorder();
        sip.registerCallback(callback);
        sip.start();
        assertTrue(AppHost.waitFor(() -> callback.states.contains(2), 15000));
        // Cleared so that only a registration made after the renewal can add a new 2.
        callback.states.clear();

        // what the stack's re-register action does after a 200, with a delay of 1 s
        service.reregister(1, service.registrationStateMachine);
        // Checked right after the call: with a 1 s delay, no renewed state can have arrived yet.
        assertFalse("not at once", callback.states.contains(2));
        assertTrue(AppHost.waitFor(() -> callback.states.contains(2), 10000));
        assertTrue(service.isRegistered());
    }

    @Test
    public void expiredTrialRefusesToRegister() throws Exception {
        // installed 31 days ago, with the 30-day trial, in the files LicenseManager reads
        File files = AppHost.app().getFilesDir();
        LicenseManager.writeEncryptedFile(new File(files, LicenseManager.INSTALL_FILE_PREFIX),
                Long.toString(LicenseManager.TRIAL_PERIOD_MS));
        LicenseManager.writeEncryptedFile(new File(files, LicenseManager.INSTALL_TIME_FILE_NAME),
                Long.toString(System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000));
        AppHost.useSipAccount("1001", "secret1001");
        controller = AppHost.startService();
        ISipService sip = bind();
        Recorder callback = new Recorder();
        sip.registerCallback(callback);

        sip.start();
        // The service reports the expiry through the callback after start, without registering.
        assertTrue(AppHost.waitFor(() -> callback.licenceExpired, 5000));
        assertFalse(sip.isAvailable());
        // nothing registers
        assertFalse(AppHost.waitFor(() -> callback.states.contains(1) || controller.get().isRegistered(), 3000));
    }

    @Test
    public void voiceMailExtraCallsTheVoiceMailNumber() throws Exception {
        Process peer = Peers.startAnsweringPeer();
        try {
            AppHost.useSipAccount("1002", "secret1002");
            AppHost.useWifi();
            controller = AppHost.startService();
            // Services that SipService asked to start are created here, and destroy tears them
            // down after the test.
            started = AppHost.createStartedServices();
            SipService service = controller.get();
            AppHost.app().getSharedPreferences("NetworkSettings", Context.MODE_PRIVATE).edit()
                    .putString("settings_cellular_settings", "0").commit();
            AppHost.app().getSharedPreferences("FMCNumberSettings", Context.MODE_PRIVATE).edit()
                    .putString("voice_mail_number", "5550100").commit();
            bind().start();
            assertTrue(AppHost.waitFor(service::isRegistered, 15000));

            // the voicemail notification's intent
            controller.withIntent(new Intent().putExtra(Notifier.VOICE_MAIL_EXTRA, true)).startCommand(0, 1);
            assertTrue(AppHost.waitFor(() -> Call.STATE_CALL_IN_PROGRESS.equals(service.call.getStateName()), 15000));
            // The log is read as ISO-8859-1, which maps every byte, so the search for the INVITE
            // to the voicemail number cannot fail on decoding.
            String received = new String(Files.readAllBytes(new File("target/sipp-uas-messages.log").toPath()),
                    StandardCharsets.ISO_8859_1);
            assertTrue(received.contains("INVITE sip:5550100@"));
            service.hangUp();
            // Hanging up must bring the call back to idle within 5 s.
            assertTrue(AppHost.waitFor(() -> Call.STATE_IDLE.equals(service.call.getStateName()), 5000));
        } finally {
            Peers.stop(peer);
        }
    }

    @Test
    public void handoverOfAGsmCallToWlanCarriesTheGsmCallsNumber() throws Exception {
        Process pbx = Peers.startCaller("pbx_feature_code.xml", "1001");
        try {
            AppHost.useSipAccount("1001", "secret1001");
            AppHost.useWifi();
            controller = AppHost.startService();
            SipService service = controller.get();
            AppHost.app().getSharedPreferences("FMCNumberSettings", Context.MODE_PRIVATE).edit()
                    .putString("ims_wlan", "0800111").commit();
            AppHost.app().getSharedPreferences("MiscSettings", Context.MODE_PRIVATE).edit()
                    .putString("feature_access_number", "0800222").commit();
            bind().start();
            assertTrue(AppHost.waitFor(service::isRegistered, 15000));
            // dial mode 1: a number dialled on the phone goes out as a GSM call, which is up
            AppHost.app().getSharedPreferences("MainSettings", Context.MODE_PRIVATE).edit()
                    .putString("settings_dial_mode", "1").commit();
            // The number 0891234567 reaches the service through the outgoing-call broadcast, and
            // the offhook call state stands for the GSM call being up.
            AppHost.app().sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
                    .putExtra(Intent.EXTRA_PHONE_NUMBER, "0891234567"), null);
            shadowOf((TelephonyManager) AppHost.app().getSystemService(Context.TELEPHONY_SERVICE))
                    .setCallState(TelephonyManager.CALL_STATE_OFFHOOK);

            // the features menu's handover
            service.sendDtmf("FDial:Dial", 0);
            // The PBX peer ends on its own once its scenario is done; exit value 0 means it got
            // the handover it expected.
            assertTrue("the PBX got no handover for 0891234567", AppHost.waitFor(() -> !pbx.isAlive(), 10000));
            assertEquals(0, pbx.exitValue());
        } finally {
            Peers.stop(pbx);
        }
    }

    @Test
    public void callThroughDialsThePartAfterTheHashMark() throws Exception {
        controller = AppHost.startService();
        AppHost.app().getSharedPreferences("FMCNumberSettings", Context.MODE_PRIVATE).edit()
                .putString("call_through_number", "77#0800123").commit();
        AppHost.app().getSharedPreferences("MiscSettings", Context.MODE_PRIVATE).edit()
                .putString("max_number_length", "20").commit();

        // short enough to go right after the call-through number, with no pause
        controller.get().placeCall("5550100", true);
        Intent[] call = new Intent[1];
        assertTrue(AppHost.waitFor(() -> (call[0] = shadowOf(controller.get()).getNextStartedActivity()) != null, 5000));
        // Worked example: the part after # in 77#0800123 is 0800123, and 5550100 follows it,
        // giving 08001235550100, which at 14 digits is within the limit of 20.
        assertEquals("tel:08001235550100", call[0].getDataString());
        // the phone places that call; its outgoing call broadcast is let through
        AppHost.app().sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, "08001235550100"), null);
        ShadowLooper.idleMainLooper();
        // Reset because these statics would otherwise carry over into other tests.
        SipService.callThroughActive = false;
        SipService.lastDialed = "";
    }
}
