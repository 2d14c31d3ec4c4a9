package com.jalreto.mcclient.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalreto.mcclient.contacts.Contact;
import com.jalreto.mcclient.contacts.ContactsHandler;
import com.jalreto.mcclient.service.ISipService;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.testsupport.AppHost;
import com.jalreto.testsupport.DeviceProviders;
import com.jalreto.testsupport.Peers;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * A presence NOTIFY from the server (pidf) changes the state of the address-book contact it names,
 * and the chat screens hear of it.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactPresenceTest {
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
    public void presenceNotifyChangesTheContactState() throws Exception {
        AppHost.useSipAccount("1001", "secret1001");
        // Enables IM with the test server as its host; like the device contact below, this is set
        // up before the service is started.
        AppHost.app().getSharedPreferences("IMSettings", Context.MODE_PRIVATE).edit()
                .putBoolean("settings_im", true).putString("im_host", Peers.HOST)
                .putString("last_im_status", "1").commit();
        DeviceProviders.install();
        DeviceProviders.addIm(DeviceProviders.addContact("Bob", "0301234"), "1002@127.0.0.1");
        ServiceController<SipService> controller = AppHost.startService();
        Process peer = null;
        try {
            SipService service = controller.get();
            ((ISipService) service.onBind(null)).start();
            assertTrue("registered", AppHost.waitFor(service::isRegistered, 15000));
            // The scenario is started only after ContactsHandler reports running, so the lookup at
            // the end runs against loaded contacts.
            assertTrue("contacts loaded", AppHost.waitFor(ContactsHandler::isRunning, 10000));
            final AtomicReference<Contact> changed = new AtomicReference<>();
            ChatController.addListener(new ChatListener() {
                public void onUnreadCountChanged(int count) {
                }

                public void onContactChanged(Contact contact) {
                    changed.set(contact);
                }

                public void onRemotePartyMessage(String remoteParty) {
                }
            });

            peer = Peers.startCaller("presence_notify.xml", "1001");
            assertTrue(peer.waitFor(15, TimeUnit.SECONDS));
            assertEquals("the client answered 200", 0, peer.exitValue());
            // The wait polls the reference filled by the listener for up to 5 s. The reported
            // contact must then carry Bob's IM address, and the contact found by that address must
            // be in state 2.
            assertTrue(AppHost.waitFor(() -> changed.get() != null, 5000));
            assertEquals("1002@127.0.0.1", changed.get().getImId());
            assertEquals("away", 2, ContactsHandler.findContact("1002@127.0.0.1").getPresenceState());
        } finally {
            Peers.stop(peer);
            controller.destroy();
        }
    }
}
