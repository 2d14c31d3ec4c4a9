/*
 * Places a real call from SipService as 1002 over Wi-Fi, through the SIP server process, to a
 * scripted peer. Robolectric's AudioRecord is fed a generated tone, and the PlayedAudio shadow
 * records what the loudspeaker plays. The call helper waits until the call is in progress and has
 * an RtpManager. Each test then judges the audio by the echo played back, by a local UDP echo
 * socket that counts packets, or by the count of microphone reads. The server runs once for the
 * class; service and peer are torn down after each test.
 */
package com.jalreto.mcclient.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalreto.mcclient.service.ISipService;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.sip.Call;
import com.jalreto.mcclient.sip.HoldResponseListener;
import com.jalreto.testsupport.AppHost;
import com.jalreto.testsupport.Peers;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Call audio: a VoIP call through kamailio to sipp, as SipService and SipStackHelper set it up,
 * carries the microphone's audio as u-law RTP and plays what comes back; hold stops it, and hang-up
 * stops the microphone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayedAudio.class)
public class RtpManagerTest {
    private static Process server;
    private ServiceController<SipService> controller;
    private Process peer;
    /** Microphone reads, each one 20 ms of a 400 Hz tone */
    private final AtomicInteger micReads = new AtomicInteger();

    @BeforeClass
    public static void startServer() throws Exception {
        server = Peers.startSipServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        Peers.stop(server);
    }

    @After
    public void stopCall() throws Exception {
        if (controller != null) {
            controller.destroy();
        }
        Peers.stop(peer);
    }

    /** Registers 1002 on Wi-Fi (WLAN-only setting), feeds the microphone and calls a number sipp answers. */
    private SipService call() throws Exception {
        // PlayedAudio keeps samples in static fields, so what an earlier test played is cleared
        // first.
        PlayedAudio.reset();
        final AtomicLong t = new AtomicLong();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    // Sleeping size / 8 ms paces reads in real time at 8000 samples a second: 160
                    // samples take 20 ms.
                    Thread.sleep(size / 8);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < size; i++) {
                    // t keeps counting across reads, so the tone's phase stays continuous from one
                    // block to the next.
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 400 * t.getAndIncrement() / 8000.0));
                }
                micReads.incrementAndGet();
                return size;
            }
        });
        AppHost.useSipAccount("1002", "secret1002");
        AppHost.useWifi();
        controller = AppHost.startService();
        SipService service = controller.get();
        // Committed before start() is invoked, so the WLAN-only setting is in effect from the
        // first registration.
        AppHost.app().getSharedPreferences("NetworkSettings", Context.MODE_PRIVATE).edit()
                .putString("settings_cellular_settings", "0").commit();
        ((ISipService) service.onBind(null)).start();
        assertTrue("registered", AppHost.waitFor(service::isRegistered, 15000));
        service.call("5551234");
        // The call counts as up only when its state is in progress and sipStackHelper has created
        // its RtpManager.
        assertTrue("call up", AppHost.waitFor(() -> Call.STATE_CALL_IN_PROGRESS.equals(service.call.getStateName())
                && service.sipStackHelper.rtpManager != null, 15000));
        return service;
    }

    @Test
    public void callCarriesUlawAudioBothWays() throws Exception {
        peer = Peers.startAnsweringPeer();
        SipService service = call();
        assertTrue("u-law offered", read("target/sipp-uas-messages.log").contains("a=rtpmap:0 PCMU/8000"));
        // a second of the tone, sent as RTP, echoed by sipp and played back
        assertTrue("echoed audio played", AppHost.waitFor(() -> PlayedAudio.loudSince(0, 2000) > 8000, 10000));
        // Takes the last 8000 played samples, one second at 8000 Hz. A 400 Hz tone changes sign
        // 800 times a second, so 700 to 900 allows for distortion on the round trip.
        int crossings = PlayedAudio.crossingsPerSecondSince(PlayedAudio.count() - 8000);
        assertTrue("the 400 Hz tone came back: " + crossings + " sign changes a second", crossings > 700 && crossings < 900);
        service.hangUp();
    }

    @Test
    public void holdSendsReInviteAndStopsSendingAudio() throws Exception {
        // sipp answers and takes the hold re-INVITE; its SDP points the media at this echo
        final AtomicInteger received = new AtomicInteger();
        // Bound before the call starts, so the first RTP packets have a receiver; each packet is
        // counted and sent back to its sender.
        final DatagramSocket media = new DatagramSocket(6100);
        Thread echo = new Thread(() -> {
            byte[] buf = new byte[2048];
            try {
                while (true) {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    media.receive(packet);
                    received.incrementAndGet();
                    media.send(packet);
                }
            } catch (Exception closed) {
                // socket closed at the end
            }
        });
        echo.start();
        try {
            peer = Peers.startCaller("uas_hold.xml", "1002");
            SipService service = call();
            // More than 25 packets out and more than 1600 loud samples played, a fifth of a
            // second, show audio flowing both ways before hold.
            assertTrue("audio flows", AppHost.waitFor(() -> received.get() > 25 && PlayedAudio.loudSince(0, 2000) > 1600, 10000));

            service.sipStackHelper.initiateHold(new HoldResponseListener());
            // Holds the time of the last packet and the count at that time. It is an array because
            // the lambda can only capture effectively final variables. The wait ends once 300 ms
            // pass with no new packet.
            final long[] lastPacket = {System.currentTimeMillis(), received.get()};
            assertTrue("RTP stops once the re-INVITE is answered", AppHost.waitFor(() -> {
                if (received.get() != lastPacket[1]) {
                    lastPacket[0] = System.currentTimeMillis();
                    lastPacket[1] = received.get();
                }
                return System.currentTimeMillis() - lastPacket[0] > 300;
            }, 5000));
            int sent = received.get();
            int reads = micReads.get();
            // With a condition that never holds, this only lets a second pass; no packet or
            // microphone read may arrive in it.
            AppHost.waitFor(() -> false, 1000);
            assertEquals("RTP after hold", sent, received.get());
            assertEquals("microphone read after hold", reads, micReads.get());

            service.hangUp();
            assertTrue(peer.waitFor(10, TimeUnit.SECONDS));
            assertEquals("sipp saw a=sendonly and the BYE", 0, peer.exitValue());
        } finally {
            media.close();
        }
    }

    @Test
    public void hangUpStopsTheMicrophoneWhenThePeerOnlyReceives() throws Exception {
        // Port 6100 is bound here too but never read; this test only counts microphone reads.
        final DatagramSocket media = new DatagramSocket(6100);
        try {
            peer = Peers.startCaller("uas_recvonly.xml", "1002");
            SipService service = call();
            assertTrue("microphone recording", AppHost.waitFor(() -> micReads.get() > 10, 5000));
            service.hangUp();
            assertTrue(peer.waitFor(10, TimeUnit.SECONDS));
            assertEquals("sipp answered a=recvonly and took the BYE", 0, peer.exitValue());
            // Half a second for the hang-up to settle before the count is taken, then a second in
            // which it must not grow.
            AppHost.waitFor(() -> false, 500);
            int reads = micReads.get();
            AppHost.waitFor(() -> false, 1000);
            assertEquals("microphone read after the call", reads, micReads.get());
        } finally {
            media.close();
        }
    }

    private static String read(String file) {
        try {
            File f = new File(file);
            // A missing or unreadable log gives an empty string, which fails the contains check
            // instead of throwing; ISO-8859-1 maps every byte to one character.
            return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1) : "";
        } catch (java.io.IOException e) {
            return "";
        }
    }
}
