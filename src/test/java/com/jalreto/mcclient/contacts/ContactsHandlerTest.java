package com.jalreto.mcclient.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.testsupport.AppHost;
import com.jalreto.testsupport.DeviceProviders;
import com.ralvinix.amcplus.gui.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** The address book cache: a change in the phone's contacts is loaded when the user returns to the client. */
@RunWith(RobolectricTestRunner.class)
public class ContactsHandlerTest {

    private ServiceController<SipService> service;

    private ActivityController<MCClient> client;

    @After
    public void tearDown() {
        if (client != null) {
            client.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void contactAddedOnThePhoneIsListedAfterReturning() throws Exception {
        DeviceProviders.install();
        DeviceProviders.addContact("Anna Berg", "07111001");
        service = AppHost.startService();
        assertTrue(AppHost.waitFor(ContactsHandler::isRunning, 10000));
        Intent contacts = new Intent(AppHost.app(), MCClient.class).putExtra(MCClient.extraTabNameKey, MCClient.tabContacts);
        client = Robolectric.buildActivity(MCClient.class, contacts).setup();
        ListView list = client.get().findViewById(R.id.contactList);
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 1, 5000));

        // the system creates the service again in the same process: the loaded contacts stay
        service.destroy();
        service = AppHost.startService();
        assertEquals(1, ContactsHandler.getContactList().size());

        // the user leaves, adds a contact in the phone's contacts app and comes back
        client.pause().stop();
        DeviceProviders.addContact("Bert Olsen", "07111002");
        AppHost.waitFor(ContactsHandler::isReady, 2000);
        client.restart().start().resume();
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 2, 5000));
    }
}
