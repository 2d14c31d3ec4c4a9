/*
 * Adds three device contacts, one of them with an extra work number and a work fax number. It
 * starts SipService, waits for ContactsHandler, and opens DialtactsActivity on tab 1. The checks
 * cover the listed names, the narrowing by the search filter, and the ContactCard intent sent when
 * a row is tapped.
 */
package com.jalreto.mcclient.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.jalreto.mcclient.gui.settings.ContactCard;
import com.jalreto.mcclient.service.SettingsBundle;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.testsupport.AppHost;
import com.jalreto.testsupport.DeviceProviders;
import com.ralvinix.amcplus.gui.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** The contacts tab: the device's contacts, loaded by the service, listed and narrowed by the filter. */
@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {

    private ServiceController<SipService> service;

    private ActivityController<DialtactsActivity> tabs;

    @After
    public void tearDown() {
        if (tabs != null) {
            tabs.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
    }

    /**
     * Each adapter item's string form is trimmed, so the checks compare bare display names.
     */
    private static List<String> shown(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(String.valueOf(list.getAdapter().getItem(i)).trim());
        }
        return names;
    }

    @Test
    public void listsDeviceContactsAndFilterNarrowsThem() throws Exception {
        DeviceProviders.install();
        // addContact returns the id that addNumber needs to attach more numbers to Anna.
        long anna = DeviceProviders.addContact("Anna Berg", "0711 1001");
        DeviceProviders.addNumber(anna, "0891 2001", Phone.TYPE_WORK);
        DeviceProviders.addNumber(anna, "0891 2009", Phone.TYPE_FAX_WORK);
        DeviceProviders.addContact("Bert Olsen", "0711 1002");
        DeviceProviders.addContact("Carla Brandt", "0711 1003");
        service = AppHost.startService();
        assertTrue(AppHost.waitFor(ContactsHandler::isRunning, 10000));
        tabs = Robolectric.buildActivity(DialtactsActivity.class).setup();
        DialtactsActivity activity = tabs.get();
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        ListView list = activity.findViewById(R.id.contactList);
        // The result of waitFor is not asserted, so if the list never reaches three rows, the
        // equals check below is what fails.
        AppHost.waitFor(() -> list.getAdapter().getCount() == 3, 5000);
        // The names come out in alphabetical order.
        assertEquals(List.of("Anna Berg", "Bert Olsen", "Carla Brandt"), shown(list));

        EditText search = activity.findViewById(R.id.editTextSearch);
        // The lowercase "be" must match "Berg" and "Bert", so the filter ignores case; "Carla
        // Brandt" contains no "be" and drops out.
        search.setText("be");
        AppHost.waitFor(() -> list.getAdapter().getCount() == 2, 5000);
        assertEquals(List.of("Anna Berg", "Bert Olsen"), shown(list));

        // a tap opens the contact card with the contact's numbers by type (fax left out)
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        Intent card = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(ContactCard.class.getName(), card.getComponent().getClassName());
        // In the card, secondList holds the number added with the contact and thirdList the
        // TYPE_WORK number. fifthList stays empty even though a TYPE_FAX_WORK number exists.
        SettingsBundle vCard = (SettingsBundle) card.getSerializableExtra("contact");
        assertEquals("Anna Berg", vCard.firstText.trim());
        assertEquals(List.of("0711 1001"), vCard.secondList);
        assertEquals(List.of("0891 2001"), vCard.thirdList);
        assertTrue(vCard.fifthList.isEmpty());
    }
}
