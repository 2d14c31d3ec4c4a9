/*
 * Activity that lets the user choose a contact, either from the contacts tab or by typing it in on
 * the manual tab, and returns a name, a phone number and an IM id to the caller. All working state
 * sits in static fields, which both tab fragments read. The fragments call back through the static
 * helpers refreshTab, finishWithContact and finishWithCancel. onCreate fills the statics from the
 * launch intent and may load a device contact. onActivityResult refills them after a pick and then
 * notifies both fragments. finishWithContact checks the entries and ends the activity with
 * RESULT_OK.
 */
package com.jalreto.mcclient.widget;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;
import android.widget.Toast;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.gui.TabPagerAdapter;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.mcclient.service.SettingsBundle;
import com.jalreto.util.StringUtils;

import java.util.ArrayList;

public class ContactBadgeCreator extends FragmentActivity {

    protected static final int PICK_CONTACT_REQUEST = 1001;

    public static final String TAB_LOAD_CONTACTS    = "loadContacts";
    public static final String TAB_MANUAL           = "manually";

    public static final String EXTRA_TAB_NAME = "ContactBadgeCreator.EXTRA_TAB_NAME";

    /**
     * These statics are the state shared with ContactPickerFragment and
     * ContactBadgeCreatorFragment. They outlive any one activity instance, so onCreate reassigns
     * most of them from the launch intent before the tabs are built.
     */
    protected static int quickdialButtonNr;
    protected static long contactId;
    protected static String phoneNumber;
    /**
     * Holds the phone numbers as Strings, read either from the contacts provider or from a picked
     * SettingsBundle.
     */
    protected static ArrayList contactNumbers;
    protected static String selectedPhoneNr;
    protected static String contactIm;
    protected static ArrayList contactImIds;
    protected static String selectedIm;
    protected static String contactName;
    protected static boolean localContact;

    /**
     * Taken from the "addContact" extra, it forces the contacts tab at start. It is cleared once a
     * pick succeeds.
     */
    protected static boolean addContactMode;

    protected static boolean imEnabled;
    /**
     * Kept so that finishWithCancel can hand the caller back its own launch extras.
     */
    private static Intent launchIntent;

    protected static boolean contactsLoaded = false;

    static final String TAG = "ContactBadgeCreator";
    private TabHost tabHost;
    private ViewPager pager;
    private TabPagerAdapter tabAdapter;

    /**
     * Set in onCreate only after any initial contact load. Until then the static finish helpers do
     * nothing.
     */
    private static ContactBadgeCreator instance;

    protected static void finishWithCancel() {
        if (instance != null) {
            instance.setResult(RESULT_CANCELED, launchIntent);
            instance.finish();
        }
    }

    /**
     * Index 0 repopulates the fields of ContactBadgeCreatorFragment, and any other index restores
     * the name field of ContactPickerFragment.
     */
    protected static void refreshTab(int tabNr) {
        if (tabNr == 0) {
            //fill new selected TabsPage
            ContactBadgeCreatorFragment.populateFields();
        }
        else {
            ContactPickerFragment.restoreNameField();
        }
    }

    /**
     * A name is required and must differ from the name placeholder resource. The number-label
     * placeholder and the literal "im" count as empty and become null, and at least one of number
     * and IM must remain. Example: name "Ann", number equal to the label, IM "ann@h" gives
     * RESULT_OK with contactPhoneNr null and contactIm "ann@h".
     */
    protected static void finishWithContact(String name, String number, String im) {
        if (instance != null) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("quickdialButtonNr", quickdialButtonNr);
            resultIntent.putExtra("contactId", contactId);
            if (StringUtils.isEmpty(name) || name.equals(instance.getString(R.string.name))) {
                Toast.makeText(instance, "please enter a name", Toast.LENGTH_LONG).show();
                // The activity stays open so the user can correct the entry.
                return;
            }
            resultIntent.putExtra("contactName", name);
            if (   StringUtils.isEmpty(number)
                || number.equals(instance.getString(R.string.sip_features_number_label))) {
                number = null;
            }
            if (   StringUtils.isEmpty(im)
                || im.equals("im")) {
                im = null;
            }
            if (   (number != null)
                || (im != null)) {
                // The extras are put even when one of the two values is null, so the caller always
                // finds all three keys.
                resultIntent.putExtra("contactPhoneNr", number);
                resultIntent.putExtra("localContact", localContact);
                resultIntent.putExtra("contactIm", im);
                instance.setResult(RESULT_OK, resultIntent);
                instance.finish();
            }
            else {
                Toast.makeText(instance, "please enter a phone number", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Reads the display name, the phone numbers and, when IM is on, the IM ids of contactId from
     * the contacts provider. It chooses selectedPhoneNr and selectedIm, preferring the values
     * already stored. It then resets phoneNumber to its placeholder and sets contactIm. For a
     * non-local contact or an id of 0 or less it only resets name, number and IM to their
     * placeholders.
     */
    private void loadContactDetails() {
        // A fresh list is made so that numbers of a previously loaded contact do not remain.
        contactNumbers = new ArrayList();
        Cursor c;
        int nameColum;
        if (localContact && contactId > 0) {
            c = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts._ID + "=?", new String[]{"" + contactId}, null);
            nameColum = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            // With no matching row the name falls back to the placeholder that finishWithContact
            // rejects.
            if (c.moveToFirst())
                contactName = c.getString(nameColum);
            else
                contactName = getString(R.string.name);
            c.close();

            contactNumbers = new ArrayList();
            contactImIds = new ArrayList();
            if (localContact && contactId > 0) {
                //number
                c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{"" + contactId}, null);
                int numColumn = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                if (c.moveToFirst()) {
                    contactNumbers.add(c.getString(numColumn));
                    while (c.moveToNext())
                        contactNumbers.add(c.getString(numColumn));
                }
                c.close();

                // The stored number is kept if the contact lists it, or if the contact has no
                // numbers; otherwise the first listed number is used. Example: stored "123" with
                // list ["456","123"] gives "123", with list ["456"] gives "456", and with an empty
                // list gives "123".
                if (   StringUtils.isNotEmpty(phoneNumber)
                        && (   (contactNumbers.size() <= 0)
                        || contactNumbers.contains(phoneNumber))) {
                    selectedPhoneNr = phoneNumber;
                }
                else {
                    // With an empty stored number and no listed numbers, selectedPhoneNr keeps
                    // whatever value it had before.
                    if(contactNumbers.size() > 0)
                        selectedPhoneNr = (String) contactNumbers.get(0);
                }

                if (imEnabled) {
                    try {
                        String imHost = Settings2.getImHost();

                        c = getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Email.DATA}
                                , ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Email.DATA + " LIKE ? "
                                , new String[]{ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, "" + contactId, "%@" + imHost}
                                , null);
                        int idColumn = c.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                        if (c.moveToFirst()) {
                            do {
                                contactImIds.add(c.getString(idColumn));
                            } while (c.moveToNext());
                        }
                        c.close();

                        // IM entries: stops at the first one on the IM host, otherwise keeps only the last row if usable
                        c = getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Im.DATA}
                                , ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.CommonDataKinds.Im.CONTACT_ID + " = ? "
                                , new String[]{ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE, "" + contactId}
                                , null);
                        idColumn = c.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA);
                        if (c.moveToFirst()) {
                            while (true) {
                                String imContact = c.getString(idColumn);
                                // This is a substring test, not an end-of-string test, so the host
                                // may appear anywhere after an "@".
                                if (!imContact.contains("@" + imHost)) {
                                    if (   !imContact.contains("@")
                                            || imContact.contains("@aim")
                                            || imContact.contains("@aol")
                                            || imContact.contains("@qq")
                                            || imContact.contains("@yahoo")) {
                                        imContact = null;
                                    }
                                    if (c.moveToNext()) {
                                        continue;
                                    }
                                }
                                if(StringUtils.isNotEmpty(imContact)) {
                                    contactImIds.add(imContact);
                                }
                                break;
                            }
                        }
                        c.close();

                        // Applies the same keep-or-first rule as for the phone numbers, here to
                        // contactIm and contactImIds.
                        if (   StringUtils.isNotEmpty(contactIm)
                                && (   (contactImIds.size() <= 0)
                                    || contactImIds.contains(contactIm))) {
                            selectedIm = contactIm;
                        }
                        else {
                            if(contactImIds.size() > 0)
                                selectedIm = (String) contactImIds.get(0);
                        }
                    } catch (Exception e) {
                        StringUtils.logException(TAG, "exception while loading im ids", e);
                    } finally {
                        c.close();
                    }
                }

            }
            // From here on the chosen number lives in selectedPhoneNr, and phoneNumber holds only
            // the placeholder.
            phoneNumber = getString(R.string.sip_features_number_label);
            if (   imEnabled) {
                // When IM ids exist, contactIm takes the id chosen above (the first id if none was
                // chosen), so both tabs show and save it.
                if (!contactImIds.isEmpty()) {
                    contactIm = contactImIds.contains(selectedIm) ? selectedIm : (String) contactImIds.get(0);
                }
                else {
                    contactIm = "im";
                }
            }
        }
        else {
            contactName = getString(R.string.name);
            phoneNumber = getString(R.string.sip_features_number_label);
            contactIm = "im";
        }
    }

    /**
     * Acts only on RESULT_OK. An "_id" extra means a device contact, which is reloaded through
     * loadContactDetails. A "contact" extra carries a SettingsBundle whose data is copied
     * directly. Any other OK result returns early, so neither fragment is notified and super is
     * not called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        FileLogger.logDebug(TAG, "ContactBadgeCreator - onActivityResult");
        if (resultCode == RESULT_OK) {
            // The contacts tab is selected before the fragments are told about the new data.
            tabHost.setCurrentTabByTag(TAB_LOAD_CONTACTS);
            addContactMode = false;

            if (data != null && data.hasExtra("_id")) {
                localContact = true;
                contactId = data.getLongExtra("_id", 0);
                loadContactDetails();
            }
            else if (data != null && data.hasExtra("contact")) {
                SettingsBundle pickedUpContact = (SettingsBundle) data.getSerializableExtra("contact");
                localContact = false;
                contactId = 0;
                contactName = pickedUpContact.secondText;
                contactNumbers = new ArrayList();
                // The three lists are concatenated in order. Example: firstList ["100"],
                // secondList [] and thirdList ["200"] give ["100","200"], and "100" becomes both
                // selectedPhoneNr and phoneNumber.
                for (int i = 0; i < pickedUpContact.firstList.size(); i++) {
                    contactNumbers.add(pickedUpContact.firstList.get(i));
                }
                for (int i = 0; i < pickedUpContact.secondList.size(); i++) {
                    contactNumbers.add(pickedUpContact.secondList.get(i));
                }
                for (int i = 0; i < pickedUpContact.thirdList.size(); i++) {
                    contactNumbers.add(pickedUpContact.thirdList.get(i));
                }
                if (!contactNumbers.isEmpty()) {
                    selectedPhoneNr = phoneNumber = (String) contactNumbers.get(0);
                }
                else {
                    phoneNumber = getString(R.string.sip_features_number_label);
                }
                if (imEnabled) {
                    contactImIds = new ArrayList();
                    // The bundle carries at most one IM id, in fourthText.
                    if (StringUtils.isNotEmpty(pickedUpContact.fourthText)) {
                        contactImIds.add(pickedUpContact.fourthText);
                        selectedIm = contactIm = pickedUpContact.fourthText;
                    }
                    else {
                        contactIm = "im";
                    }
                }
                // An empty name is stored instead of null, and finishWithContact will still ask
                // the user for a name.
                if (contactName == null) {
                    contactName = "";
                }
            }
            else {
                return;
            }
            // Both fragments re-read the statics, so these calls must come after every field above
            // is set.
            ContactPickerFragment.onPickerResult();
            ContactBadgeCreatorFragment.onContactPickerResult();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // Missing launch values are replaced by the placeholder strings that loadContactDetails
        // and finishWithContact treat as empty.
        launchIntent = getIntent();
        quickdialButtonNr = launchIntent.getIntExtra("quickdialButtonNr", 0);
        contactId = launchIntent.getLongExtra("contactId", 0);
        phoneNumber = launchIntent.getStringExtra("contactPhoneNr");
        if (StringUtils.isEmpty(phoneNumber)) {
            phoneNumber = getString(R.string.sip_features_number_label);
        }
        contactName = launchIntent.getStringExtra("contactName");
        if (StringUtils.isEmpty(contactName)) {
            contactName = getString(R.string.name);
        }
        contactIm = launchIntent.getStringExtra("contactIm");
        if (   StringUtils.isEmpty(contactIm)) {
            contactIm = "im";
        }
        localContact = launchIntent.getBooleanExtra("localContact", false);
        addContactMode = launchIntent.getBooleanExtra("addContact", false);

        imEnabled = Settings2.isImEnabled();

        // Both lists are reset before any load, so the fragments never find them null.
        contactNumbers = new ArrayList();
        contactImIds = new ArrayList();

        //init contact lists
        if (localContact && contactId > 0) {
            loadContactDetails();
        }

        instance = this;
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setPageMargin(10);

        tabAdapter = new TabPagerAdapter(this, tabHost, pager);

        // The contacts tab is added first and the manual tab second.
        tabAdapter.addTab(tabHost.newTabSpec(TAB_LOAD_CONTACTS).setIndicator(getResources().getString(R.string.tab_contacts), getResources().getDrawable(R.drawable.ic_tab_contacts)),
                ContactPickerFragment.class, true);
        tabAdapter.addTab(tabHost.newTabSpec(TAB_MANUAL).setIndicator(getResources().getString(R.string.manually), getResources().getDrawable(R.drawable.ic_tab_edit)),
                ContactBadgeCreatorFragment.class, true);

        // Start on the manual tab unless in add mode, or unless a local contact with at least one
        // number was loaded. Example: a local contact with two numbers opens on contacts, and a
        // non-local contact outside add mode opens on manual.
        if (   !addContactMode
            && (   (localContact == false)
                || contactNumbers.isEmpty())) {
            tabHost.setCurrentTabByTag(TAB_MANUAL);
        }
        else {
            tabHost.setCurrentTabByTag(TAB_LOAD_CONTACTS);
        }
    }

    @Override
    protected void onStart () {
        super.onStart();
    }
}
