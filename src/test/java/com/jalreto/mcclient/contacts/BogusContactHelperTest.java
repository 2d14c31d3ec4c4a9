/*
 * Drives the contact that SipService keeps in the app's own account, by calling
 * SettingsConfig.setMtcNumber and polling the installed fake contacts providers. A user contact is
 * added first, so the counts can show that only the app's contact is written, replaced and
 * removed. mtcContactRows turns each data row of the app's account into one string. contactCount
 * counts the contacts of every account.
 */
package com.jalreto.mcclient.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.jalreto.mcclient.gui.settings.SettingsConfig;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.testsupport.AppHost;
import com.jalreto.testsupport.DeviceProviders;
import com.ralvinix.amcplus.gui.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The temporary MTC contact: written when the MTC number is set, replaced and removed when it changes. */
@RunWith(RobolectricTestRunner.class)
public class BogusContactHelperTest {

    private ServiceController<SipService> service;

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    /** The data rows (mimetype: value) of the contacts in the app's own account. */
    private static List<String> mtcContactRows() {
        // Data rows are filtered by the raw contact's account type and ordered by _ID, which fixes
        // the order the expected lists rely on.
        List<String> rows = new ArrayList<>();
        try (Cursor c = AppHost.app().getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                ContactsContract.RawContacts.ACCOUNT_TYPE + " = ?", new String[] {"com.jalreto.mcclient"},
                ContactsContract.Data._ID)) {
            while (c.moveToNext()) {
                String type = c.getString(c.getColumnIndex(ContactsContract.Data.MIMETYPE));
                if (Phone.CONTENT_ITEM_TYPE.equals(type)) {
                    // A phone row becomes "work <number>", with " (not work)" added when its type
                    // is not TYPE_WORK, so a wrong type fails the equals check.
                    rows.add("work " + c.getString(c.getColumnIndex(Phone.NUMBER))
                            + (c.getInt(c.getColumnIndex(Phone.TYPE)) == Phone.TYPE_WORK ? "" : " (not work)"));
                } else if (StructuredName.CONTENT_ITEM_TYPE.equals(type)) {
                    rows.add("name " + c.getString(c.getColumnIndex(StructuredName.GIVEN_NAME)));
                } else {
                    // Any mimetype other than phone and structured name is read through DATA1 as a
                    // note.
                    rows.add("note " + c.getString(c.getColumnIndex(ContactsContract.Data.DATA1)));
                }
            }
        }
        return rows;
    }

    private static int contactCount() {
        try (Cursor c = AppHost.app().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null,
                null, null)) {
            // Counts contacts of all accounts, so the user's own contact is included.
            return c.getCount();
        }
    }

    @Test
    public void mtcContactIsWrittenAndReplacedAndRemovedWithTheNumber() throws Exception {
        // The fake providers must be installed before addContact and before the service starts.
        DeviceProviders.install();
        DeviceProviders.addContact("Anna Berg", "07111001");
        service = AppHost.startService();
        // The expected given name is two string resources joined by one space.
        String name = AppHost.app().getString(R.string.EXTRA_FEATURE_HERO_CALL) + " "
                + AppHost.app().getString(R.string.call_card_via_office);

        // Two numbers joined by '-' are each expected as a separate work phone row:
        // "0891234-0895678" gives the rows "work 0891234" and "work 0895678".
        SettingsConfig.setMtcNumber(AppHost.app(), "0891234-0895678");
        // The note row must equal this literal text exactly.
        List<String> first = List.of("name " + name, "work 0891234", "work 0895678", "note 0xc66f56cd4b94faedL");
        assertTrue(AppHost.waitFor(() -> mtcContactRows().equals(first), 5000));
        // Two contacts: the user's and the app's one.
        assertEquals(2, contactCount());

        // a new number replaces the contact
        SettingsConfig.setMtcNumber(AppHost.app(), "0899999");
        // The name and note stay, only the new number is listed, and the count stays at 2, so the
        // old contact is not left beside the new one.
        List<String> second = List.of("name " + name, "work 0899999", "note 0xc66f56cd4b94faedL");
        assertTrue(AppHost.waitFor(() -> mtcContactRows().equals(second), 5000));
        assertEquals(2, contactCount());

        // no number: the contact goes, the user's own contacts stay
        SettingsConfig.setMtcNumber(AppHost.app(), "");
        // With an empty number every row in the app's account goes, and the count drops to 1, the
        // user's contact.
        assertTrue(AppHost.waitFor(() -> mtcContactRows().isEmpty(), 5000));
        assertEquals(1, contactCount());
    }
}
