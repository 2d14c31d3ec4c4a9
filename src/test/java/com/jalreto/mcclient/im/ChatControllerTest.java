/*
 * Runs the SIP service as account 1001 against a SIP server process and checks instant messages in
 * both directions. A peer scenario first sends a MESSAGE to 1001. The test waits for the
 * ChatController listener to report one unread message and checks the count in
 * RecentMessagesStore. It then registers 1002 through two more scenarios and sends it a message
 * through ChatController. Finally it reads the store's conversation for that address, expecting
 * the received row first and the sent one second. The server is started once for the class and
 * stopped after it.
 */
package com.jalreto.mcclient.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.jalreto.mcclient.contacts.Contact;
import com.jalreto.mcclient.service.ISipService;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.testsupport.AppHost;
import com.jalreto.testsupport.Peers;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * Instant messages through the SIP server: one received from a contact is stored unread and
 * counted, one the user sends is stored as sent and goes out as a MESSAGE.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatControllerTest {
    private static Process server;

    @BeforeClass
    public static void startPeers() throws Exception {
        server = Peers.startSipServer();
    }

    @AfterClass
    public static void stopPeers() throws Exception {
        Peers.stop(server);
    }

    @Test
    public void storesReceivedAndSentMessages() throws Exception {
        AppHost.useSipAccount("1001", "secret1001");
        ServiceController<SipService> controller = AppHost.startService();
        Process peer = null;
        try {
            SipService service = controller.get();
            ((ISipService) service.onBind(null)).start();
            // The scenarios reach 1001 through the server, so they are started only after
            // registration has completed; up to 15 s are allowed.
            assertTrue("registered", AppHost.waitFor(service::isRegistered, 15000));
            // Starts at -1 so the wait below passes only after a callback has actually reported a
            // count of 1.
            final AtomicInteger unread = new AtomicInteger(-1);
            ChatController.addListener(new ChatListener() {
                public void onUnreadCountChanged(int count) {
                    unread.set(count);
                }

                public void onContactChanged(Contact contact) {
                }

                public void onRemotePartyMessage(String remoteParty) {
                }
            });
            RecentMessagesStore store = RecentMessagesStore.getInstance(service);

            peer = Peers.startCaller("im_message.xml", "1001");
            assertTrue(peer.waitFor(15, TimeUnit.SECONDS));
            assertEquals("the client answered 200", 0, peer.exitValue());
            assertTrue(AppHost.waitFor(() -> unread.get() == 1, 5000));
            assertEquals(1, store.getUnreadCount());

            // the other account, 1002, registered on sipp (port 5071): the server hands it the MESSAGE
            Process receiver = Peers.startCaller("im_receiver.xml", "1002", "-p", "5071");
            try {
                peer = Peers.startCaller("second_device.xml", "1002", "-au", "1002", "-ap", "secret1002");
                assertTrue(peer.waitFor(15, TimeUnit.SECONDS));
                assertEquals("1002 registered", 0, peer.exitValue());
                ChatController.sendInstantMessage("Hello from 1001", "1002@127.0.0.1");
                assertTrue(receiver.waitFor(15, TimeUnit.SECONDS));
                assertEquals("1002 got the MESSAGE through the server", 0, receiver.exitValue());
            } finally {
                Peers.stop(receiver);
            }

            try (Cursor messages = store.getMessagesForUser("1002@127.0.0.1")) {
                assertEquals(2, messages.getCount());
                messages.moveToFirst();
                assertEquals("Hello from 1002", messages.getString(2).trim());
                assertEquals(1, messages.getInt(5));
                messages.moveToNext();
                assertEquals("Hello from 1001", messages.getString(2));
                assertEquals(0, messages.getInt(5));
            }
            assertEquals("a sent message is not unread", 1, store.getUnreadCount());
        } finally {
            Peers.stop(peer);
            controller.destroy();
        }
    }
}
