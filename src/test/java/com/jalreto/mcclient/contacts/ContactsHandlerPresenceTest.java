package com.jalreto.mcclient.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalreto.mcclient.service.ISipService;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.testsupport.AppHost;
import com.jalreto.testsupport.DeviceProviders;
import com.jalreto.testsupport.Peers;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The address book and registration: the IM contacts are loaded (also from an address book without
 * phone numbers), and once the service registers (no screen open) their presence is subscribed.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsHandlerPresenceTest {

    private Process server;

    private Process device;

    private Process watcher;

    private ServiceController<SipService> service;

    @After
    public void tearDown() throws Exception {
        if (service != null) {
            service.destroy();
        }
        Peers.stop(watcher);
        Peers.stop(device);
        Peers.stop(server);
    }

    @Test
    public void registrationSubscribesPresenceOfImContacts() throws Exception {
        server = Peers.startSipServer();
        // a second device of the user takes what the client sends to its own address
        device = Peers.startCaller("second_device.xml", "1001", "-au", "1001", "-ap", "secret1001");
        assertTrue(device.waitFor(10, TimeUnit.SECONDS));
        // the restored presence state (PUBLISH) and the contact's SUBSCRIBE
        watcher = Peers.startCaller("presence_subscribe.xml", "1001", "-p", "5071", "-m", "2");
        DeviceProviders.install();
        // an address book without any phone number: the IM contact is kept all the same
        long bob = DeviceProviders.addContact("Bob Stone");
        DeviceProviders.addIm(bob, "1002@127.0.0.1");
        AppHost.useSipAccount("1001", "secret1001");
        AppHost.app().getSharedPreferences("IMSettings", Context.MODE_PRIVATE).edit()
                .putBoolean("settings_im", true).putString("im_host", Peers.HOST).commit();
        service = AppHost.startService();
        assertTrue("contacts loaded", AppHost.waitFor(ContactsHandler::isRunning, 10000));
        assertEquals("1002@127.0.0.1", ((Contact) ContactsHandler.getContactList().get(0)).getImId());
        SipService sip = service.get();
        ((ISipService) sip.onBind(null)).start();
        assertTrue("registered", AppHost.waitFor(sip::isRegistered, 15000));

        assertTrue("no presence SUBSCRIBE for the contact", AppHost.waitFor(() -> !watcher.isAlive(), 10000));
        assertEquals(0, watcher.exitValue());
    }
}
