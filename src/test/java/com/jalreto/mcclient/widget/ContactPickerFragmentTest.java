/*
 * Drives the badge editor's picker path across two activities: ContactBadgeCreator starts
 * ContactsActivity for a result, the test builds that picker from the captured intent, taps its
 * only contact and hands the picker's result back to the editor through receiveResult. Device
 * contacts come from DeviceProviders, and SipService is started so that ContactsHandler runs
 * before the list is shown. The final assertions read the extras of the intent the editor returns
 * on Save.
 */
package com.jalreto.mcclient.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.jalreto.mcclient.contacts.ContactsActivity;
import com.jalreto.mcclient.contacts.ContactsHandler;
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
import org.robolectric.shadows.ShadowActivity;

/** The badge editor's picker tab: a device contact chosen in the contacts picker becomes the badge. */
@RunWith(RobolectricTestRunner.class)
public class ContactPickerFragmentTest {

    /**
     * Started inside the test and destroyed in tearDown; null if the test failed before starting
     * it.
     */
    private ServiceController<SipService> service;

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void contactChosenInThePickerIsSavedAsBadge() throws Exception {
        // The providers are installed before any contact is added to them.
        DeviceProviders.install();
        long anna = DeviceProviders.addContact("Anna Berg", "07111001");
        // One contact with two numbers: the one given to addContact and a work number, which is
        // why the editor's spinner later holds two entries.
        DeviceProviders.addNumber(anna, "08912001", Phone.TYPE_WORK);
        service = AppHost.startService();
        // Waits up to 10 s for the contacts handler, which the started service brings up.
        assertTrue(AppHost.waitFor(ContactsHandler::isRunning, 10000));

        // the quick dialer asks for a new badge in slot 2
        Intent add = new Intent(AppHost.app(), ContactBadgeCreator.class)
                .putExtra(QuickDialer.EXTRA_BUTTON_NR, 2).putExtra(QuickDialer.EXTRA_ADD_CONTACT, true);
        ActivityController<ContactBadgeCreator> editor = Robolectric.buildActivity(ContactBadgeCreator.class, add).setup();
        editor.get().findViewById(R.id.btnContacts).performClick();
        // Robolectric records the launched intent instead of starting the picker, so the test
        // builds the picker from it.
        ShadowActivity.IntentForResult pick = shadowOf(editor.get()).getNextStartedActivityForResult();
        assertEquals(ContactsActivity.class.getName(), pick.intent.getComponent().getClassName());

        // the contacts list as a picker: a tap returns the contact
        ActivityController<ContactsActivity> picker = Robolectric.buildActivity(ContactsActivity.class, pick.intent).setup();
        ListView list = picker.get().findViewById(R.id.contactList);
        // The list fills asynchronously; one row is expected because rows are contacts, not
        // numbers.
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 1, 5000));
        // Clicks position 0 with the adapter's own item id, as a real tap would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        assertTrue(picker.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker.get()).getResultCode());
        Intent chosen = shadowOf(picker.get()).getResultIntent();
        // The picker returns the chosen contact's id in the "_id" extra.
        assertEquals(anna, chosen.getLongExtra("_id", -1));
        shadowOf(editor.get()).receiveResult(pick.intent, Activity.RESULT_OK, chosen);
        // The picker is torn down only after its result has been handed to the editor.
        picker.pause().stop().destroy();

        // the editor shows the contact's name and numbers; Save returns the badge
        assertEquals("Anna Berg", ((EditText) editor.get().findViewById(R.id.textName)).getText().toString());
        assertEquals(2, ((Spinner) editor.get().findViewById(R.id.spinnerNr)).getAdapter().getCount());
        editor.get().findViewById(R.id.btnSave).performClick();
        assertTrue(editor.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor.get()).getResultCode());
        Intent badge = shadowOf(editor.get()).getResultIntent();
        assertEquals(2, badge.getIntExtra(QuickDialer.EXTRA_BUTTON_NR, -1));
        assertEquals("Anna Berg", badge.getStringExtra(QuickDialer.EXTRA_CONTACT_NAME));
        // With the spinner left alone, the saved number is 07111001, the one the contact was
        // created with, not the work number.
        assertEquals("07111001", badge.getStringExtra(QuickDialer.EXTRA_CONTACT_PHONE_NR));
        assertEquals(anna, badge.getLongExtra(QuickDialer.EXTRA_CONTACT_ID, -1));
        // The badge is flagged as a device contact, because it came through the picker.
        assertTrue(badge.getBooleanExtra(QuickDialer.EXTRA_LOCAL_CONTACT, false));
        editor.pause().stop().destroy();
    }
}
