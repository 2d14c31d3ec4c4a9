/*
 * Runs the SIP and misc settings screens against a running service, with a SIP server started once
 * for the class. A plain UDP socket listens on a second loopback address as the new registrar. The
 * first test registers, changes the registrar through its preference dialog, and checks that a
 * password dialog confirmed unchanged keeps the password. It then presses Back and waits for a
 * REGISTER at the socket. The second mounts external storage, registers account 1002 against an
 * answering peer, ticks the CLIP log, and calls a number it expects in the log file. Both tests
 * bind the service through SipServiceWrapper before starting it.
 */
package com.jalreto.mcclient.gui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;

import com.jalreto.mcclient.gui.SipServiceWrapper;
import com.jalreto.mcclient.service.SDCardHandler;
import com.jalreto.mcclient.service.SDCardReceiver;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.testsupport.AppHost;
import com.jalreto.testsupport.Peers;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The settings screens: a registrar typed in the SIP settings' edit dialog is stored, and Back
 * makes the running service register with it; the CLIP log ticked in the misc settings logs the
 * next call.
 */
@RunWith(RobolectricTestRunner.class)
public class SipSettingsActivityTest {

    /** Another registrar address on this machine: kamailio listens on 127.0.0.1 only. */
    private static final String NEW_REGISTRAR = "127.0.0.2";

    /**
     * Shared by both tests: it is started before the first and stopped after the last.
     */
    private static Process kamailio;

    @BeforeClass
    public static void startServer() throws Exception {
        kamailio = Peers.startSipServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        Peers.stop(kamailio);
    }

    /** The first SIP request that reaches the socket within the time, or null. */
    private static String receive(DatagramSocket socket, long millis) throws Exception {
        // A short socket timeout lets the loop alternate between advancing the main looper and
        // reading the socket.
        socket.setSoTimeout(100);
        // A datagram longer than 8192 bytes would be cut to the buffer's size by DatagramSocket.
        byte[] buffer = new byte[8192];
        // The deadline is wall-clock time. With millis 10000 and each round taking up to about 200
        // ms (100 ms of idling plus up to 100 ms of waiting), the loop runs at least about 50
        // rounds.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // the service's delayed messages (the engine restart) fall due as time goes by
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                // Only the received length is decoded, not the whole buffer, so leftover bytes are
                // ignored.
                return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
            } catch (SocketTimeoutException ex) {
                // nothing yet
            }
        }
        return null;
    }

    /**
     * ISO-8859-1 maps every byte to a character, so any file content decodes. A missing or
     * unreadable file reads as empty, so a caller polling on it just keeps waiting.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        } catch (java.io.IOException e) {
            return "";
        }
    }

    @Test
    public void changedRegistrarIsSavedAndTheServiceRegistersThere() throws Exception {
        AppHost.useSipAccount("1001", "secret1001");
        ServiceController<SipService> service = AppHost.startService();
        // The socket takes the server port on the second address, and try-with-resources closes it
        // when the test ends.
        try (DatagramSocket newRegistrar = new DatagramSocket(new InetSocketAddress(NEW_REGISTRAR, Peers.SERVER_PORT))) {
            new SipServiceWrapper(AppHost.app(), null, null);
            // The wrapper binds the service asynchronously, so the test polls until getInstance
            // hands back a bound service.
            assertTrue(AppHost.waitFor(() -> SipServiceWrapper.getInstance().getService() != null, 5000));
            SipServiceWrapper.getInstance().getService().start();
            assertTrue("registered at kamailio", AppHost.waitFor(service.get()::isRegistered, 15000));

            ActivityController<SipSettingsActivity> screen = Robolectric.buildActivity(SipSettingsActivity.class).setup();
            SipSettingsActivity activity = screen.get();
            // tap the registrar entry, type the new address, OK
            activity.getPreferenceScreen().onItemClick(activity.getListView(), null, 0, 0);
            EditTextPreference registrar = (EditTextPreference) activity.findPreference("registrar");
            // The dialog starts with the current registrar, the test server's host.
            assertEquals(Peers.HOST, registrar.getEditText().getText().toString());
            registrar.getEditText().setText(NEW_REGISTRAR);
            ((AlertDialog) registrar.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Lets the preference change be handled on the main looper before the stored value is
            // read.
            ShadowLooper.idleMainLooper();
            assertEquals(NEW_REGISTRAR, AppHost.app().getSharedPreferences("SipSettings", Context.MODE_PRIVATE)
                    .getString("registrar", ""));
            // the password entry opened and closed with OK, unchanged, keeps the password
            PreferenceScreen preferences = activity.getPreferenceScreen();
            // The password row is found by its key rather than by a fixed position.
            for (int row = 0; row < preferences.getRootAdapter().getCount(); row++) {
                Object item = preferences.getRootAdapter().getItem(row);
                if (item instanceof Preference && "password".equals(((Preference) item).getKey())) {
                    preferences.onItemClick(activity.getListView(), null, row, 0);
                }
            }
            EditTextPreference password = (EditTextPreference) activity.findPreference("password");
            ((AlertDialog) password.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            // Confirming the dialog without editing it must leave the stored password as it was.
            assertEquals("secret1001", AppHost.app().getSharedPreferences("SipSettings", Context.MODE_PRIVATE)
                    .getString("password", ""));

            // Back on the settings screen is what leads the running service to register with the
            // new registrar; only a key-down event is sent.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // The REGISTER must arrive within ten seconds, and its request line must name the new
            // registrar.
            String request = receive(newRegistrar, 10000);
            assertTrue("REGISTER sent to the new registrar: " + request,
                    request != null && request.startsWith("REGISTER sip:" + NEW_REGISTRAR));
            screen.pause().stop().destroy();
        } finally {
            service.destroy();
        }
    }

    @Test
    public void clipLogTickedInMiscSettingsLogsTheNextCall() throws Exception {
        // The answering peer takes the call placed further down.
        Process peer = Peers.startAnsweringPeer();
        // the device's part: the card the CLIP log is written to is mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The broadcast is addressed explicitly to SDCardReceiver and carries a file: URI for the
        // mount point.
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard"))
                .setClass(AppHost.app(), SDCardReceiver.class));
        // Account and network are set before the service starts.
        AppHost.useSipAccount("1002", "secret1002");
        AppHost.useWifi();
        ServiceController<SipService> service = AppHost.startService();
        try {
            new SipServiceWrapper(AppHost.app(), null, null);
            assertTrue(AppHost.waitFor(() -> SipServiceWrapper.getInstance().getService() != null, 5000));
            SipServiceWrapper.getInstance().getService().start();
            assertTrue("registered", AppHost.waitFor(service.get()::isRegistered, 15000));

            // tick the CLIP log in the misc settings, Back
            ActivityController<MiscSettings> screen = Robolectric.buildActivity(MiscSettings.class).setup();
            PreferenceScreen preferences = screen.get().getPreferenceScreen();
            for (int row = 0; row < preferences.getRootAdapter().getCount(); row++) {
                Object item = preferences.getRootAdapter().getItem(row);
                if (item instanceof Preference && "clip_log".equals(((Preference) item).getKey())) {
                    // Clicking the clip_log row ticks the CLIP log preference.
                    preferences.onItemClick(screen.get().getListView(), null, row, 0);
                }
            }
            // Back leaves the screen before it is torn down.
            screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            screen.pause().stop().destroy();

            SipService sip = service.get();
            // The called number is what the log must contain.
            sip.call("5550100");
            File log = new File(SDCardHandler.getAppStoragePath() + "simple_log.txt");
            // The log is under the app storage path on the mounted card. read returns empty until
            // the file exists, so polling allows for its late creation.
            assertTrue("the call is in the CLIP log", AppHost.waitFor(() -> read(log).contains("5550100"), 10000));
            // The call is ended before finally destroys the service and stops the peer.
            sip.hangUp();
        } finally {
            service.destroy();
            Peers.stop(peer);
        }
    }
}
