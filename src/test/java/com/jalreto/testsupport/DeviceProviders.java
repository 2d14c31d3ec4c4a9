/*
 * Stands in for the device's contacts and call-log content providers, backed by one static
 * in-memory SQLite database that install() creates and both provider classes share. The test
 * helpers (addContact, addNumber, addIm, addCall) write through the ContentResolver, so the
 * providers' insert code runs and observers hear of it; addNumber, addIm and contactIdOf read
 * raw_contacts from the database directly. Contacts maps each URI pattern to a table or view plus
 * an extra where clause for ids or mimetypes, and the views work out derived columns such as
 * display_name and has_phone_number at query time. install() has to run before any helper or
 * provider call, since all of them use db.
 */
package com.jalreto.testsupport;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.PhoneNumberUtils;

import org.robolectric.Robolectric;

/**
 * Plays the phone's own contacts and call-log providers (authorities com.android.contacts and
 * call_log), which Robolectric does not have: one in-memory SQLite database with the columns the
 * platform providers show (contacts, raw_contacts, data, data/phones, phone_lookup, calls). A raw
 * contact inserted without a contact id gets a new contact; deleting a raw contact removes its data
 * and its contact when no raw contact is left. Every change notifies the URI's observers.
 */
public final class DeviceProviders {

    /**
     * Shared by both providers and every helper; null until install() runs, and each install()
     * replaces it with a new empty database, so rows from earlier calls are gone.
     */
    private static SQLiteDatabase db;

    private DeviceProviders() {
    }

    /** Registers both providers with an empty database. */
    public static void install() {
        // A null path opens an in-memory database that lives only as long as this object.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, starred INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " account_type TEXT, account_name TEXT, deleted INTEGER DEFAULT 0)");
        // data1 through data14 are TEXT and data15 is BLOB, which is what the loop's i == 15 test
        // chooses.
        StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " raw_contact_id INTEGER, mimetype TEXT, is_primary INTEGER DEFAULT 0,"
                + " is_super_primary INTEGER DEFAULT 0, data_version INTEGER DEFAULT 0");
        for (int i = 1; i <= 15; i++) {
            data.append(", data").append(i).append(i == 15 ? " BLOB" : " TEXT");
        }
        db.execSQL(data.append(")").toString());
        // display_name falls back in three steps: the earliest structured-name row's data1; else
        // that row's data2 and data3 joined by a space and trimmed; else the earliest phone
        // number. The second step yields a non-null string whenever a name row exists, so the
        // phone number is used only for a contact with no structured-name row. lookup is the
        // contact id as text, in_visible_group is 1 for all rows and the photo columns are null.
        db.execSQL("CREATE VIEW view_contacts AS SELECT c._id AS _id,"
                + " COALESCE((SELECT d.data1 FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id"
                + "   WHERE r.contact_id = c._id AND d.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE
                + "' AND d.data1 IS NOT NULL ORDER BY d._id LIMIT 1),"
                + "  (SELECT TRIM(COALESCE(d.data2, '') || ' ' || COALESCE(d.data3, '')) FROM data d JOIN"
                + "   raw_contacts r ON d.raw_contact_id = r._id WHERE r.contact_id = c._id AND d.mimetype = '"
                + StructuredName.CONTENT_ITEM_TYPE + "' ORDER BY d._id LIMIT 1),"
                + "  (SELECT d.data1 FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id"
                + "   WHERE r.contact_id = c._id AND d.mimetype = '" + Phone.CONTENT_ITEM_TYPE
                + "' ORDER BY d._id LIMIT 1)) AS display_name,"
                + " CAST(1 AS INTEGER) AS in_visible_group, c.starred AS starred, CAST(c._id AS TEXT) AS lookup, NULL AS photo_id,"
                + " NULL AS photo_thumb_uri, CAST(EXISTS (SELECT 1 FROM data d JOIN raw_contacts r ON d.raw_contact_id ="
                + " r._id WHERE r.contact_id = c._id AND d.mimetype = '" + Phone.CONTENT_ITEM_TYPE
                + "') AS INTEGER) AS has_phone_number FROM contacts c");
        // Inner joins drop any data row whose raw contact or contact row is missing; each kept row
        // gains the contact's id, account and view_contacts columns such as display_name.
        db.execSQL("CREATE VIEW view_data AS SELECT d.*, r.contact_id AS contact_id, r.account_type AS account_type,"
                + " r.account_name AS account_name, v.display_name AS display_name, v.lookup AS lookup,"
                + " v.photo_id AS photo_id, v.in_visible_group AS in_visible_group, v.starred AS starred"
                + " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id JOIN view_contacts v"
                + " ON v._id = r.contact_id");
        // Columns left out on insert take these defaults: duration 0, new 1, is_read 0.
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
                + " duration INTEGER DEFAULT 0, type INTEGER, new INTEGER DEFAULT 1, name TEXT, numbertype INTEGER,"
                + " numberlabel TEXT, is_read INTEGER DEFAULT 0)");
        // Registering under the platform authorities makes the app's ContentResolver calls on
        // ContactsContract and CallLog URIs reach these classes.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(Calls.class, CallLog.AUTHORITY);
    }

    /** Adds a contact with a structured name and phone numbers (all of type mobile); returns its id. */
    public static long addContact(String name, String... numbers) {
        // No contact_id is put here, so Contacts.insert creates a new contact row for this raw
        // contact.
        ContentValues raw = new ContentValues();
        raw.put("account_type", "com.google");
        raw.put("account_name", "user@example.org");
        // parseId reads the row id that insert appends to the returned URI.
        long rawId = ContentUris.parseId(
                AppHost.app().getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, raw));
        ContentValues values = new ContentValues();
        values.put("raw_contact_id", rawId);
        values.put("mimetype", StructuredName.CONTENT_ITEM_TYPE);
        // StructuredName.DISPLAY_NAME is the data1 column, which view_contacts uses first for
        // display_name.
        values.put(StructuredName.DISPLAY_NAME, name);
        AppHost.app().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        for (String number : numbers) {
            values = new ContentValues();
            values.put("raw_contact_id", rawId);
            values.put("mimetype", Phone.CONTENT_ITEM_TYPE);
            values.put(Phone.NUMBER, number);
            values.put(Phone.TYPE, Phone.TYPE_MOBILE);
            AppHost.app().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
        }
        // The contact id is read back from the raw contact row, because insert returns only the
        // raw contact's URI.
        return contactIdOf(rawId);
    }

    /** Adds a number of the given type (ContactsContract.CommonDataKinds.Phone.TYPE_*) to a contact. */
    public static void addNumber(long contactId, String number, int type) {
        long rawId;
        // Precondition: the contact has at least one raw contact, and the number goes to the one
        // with the lowest id. With none, the cursor is empty and getLong throws.
        try (Cursor c = db.rawQuery("SELECT _id FROM raw_contacts WHERE contact_id = ? ORDER BY _id",
                new String[] {String.valueOf(contactId)})) {
            c.moveToFirst();
            rawId = c.getLong(0);
        }
        ContentValues values = new ContentValues();
        values.put("raw_contact_id", rawId);
        values.put("mimetype", Phone.CONTENT_ITEM_TYPE);
        values.put(Phone.NUMBER, number);
        values.put(Phone.TYPE, type);
        AppHost.app().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
    }

    /** Adds an IM address (ContactsContract.CommonDataKinds.Im) to a contact. */
    public static void addIm(long contactId, String address) {
        long rawId;
        // Same lookup as addNumber: the contact must have a raw contact, and the earliest one
        // receives the address.
        try (Cursor c = db.rawQuery("SELECT _id FROM raw_contacts WHERE contact_id = ? ORDER BY _id",
                new String[] {String.valueOf(contactId)})) {
            c.moveToFirst();
            rawId = c.getLong(0);
        }
        ContentValues values = new ContentValues();
        values.put("raw_contact_id", rawId);
        values.put("mimetype", ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
        // Im.DATA is data1, so the address sits in the same column a phone row uses for its
        // number.
        values.put(ContactsContract.CommonDataKinds.Im.DATA, address);
        AppHost.app().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
    }

    /** Adds a call-log entry (type CallLog.Calls.INCOMING_TYPE/OUTGOING_TYPE/MISSED_TYPE). */
    public static void addCall(String number, int type, long date) {
        // Only number, type and date are set; duration, new and is_read take the table defaults
        // and name, numbertype and numberlabel stay null.
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.DATE, date);
        AppHost.app().getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    private static long contactIdOf(long rawId) {
        try (Cursor c = db.rawQuery("SELECT contact_id FROM raw_contacts WHERE _id = ?",
                new String[] {String.valueOf(rawId)})) {
            // -1 when no raw contact has this id.
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    /**
     * Joins the caller's selection with the clause a URI implies. Example: "starred = 1" and "_id
     * = 7" give "(starred = 1) AND _id = 7"; a blank selection gives "_id = 7"; a null extra
     * leaves the selection as it is, and both null mean all rows.
     */
    private static String where(String selection, String extra) {
        if (selection == null || selection.trim().isEmpty()) {
            return extra;
        }
        return extra == null ? selection : "(" + selection + ") AND " + extra;
    }

    /** The contacts provider (authority com.android.contacts). */
    public static class Contacts extends ContentProvider {
        /**
         * Codes UriMatcher returns for the paths registered in onCreate.
         */
        private static final int CONTACTS = 1;
        private static final int CONTACT_ID = 2;
        private static final int RAW_CONTACTS = 3;
        private static final int RAW_CONTACT_ID = 4;
        private static final int DATA = 5;
        private static final int DATA_ID = 6;
        private static final int PHONES = 7;
        private static final int PHONE_LOOKUP = 8;
        private static final int CONTACT_PHOTO = 9;
        /**
         * NO_MATCH is returned for any unregistered path, which sends it to the default branch of
         * each switch and an IllegalArgumentException.
         */
        private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        @Override
        public boolean onCreate() {
            String a = ContactsContract.AUTHORITY;
            matcher.addURI(a, "contacts", CONTACTS);
            matcher.addURI(a, "contacts/#", CONTACT_ID);
            matcher.addURI(a, "raw_contacts", RAW_CONTACTS);
            matcher.addURI(a, "raw_contacts/#", RAW_CONTACT_ID);
            matcher.addURI(a, "data", DATA);
            matcher.addURI(a, "data/#", DATA_ID);
            // '#' matches digits only, so "data/phones" never matches "data/#" and reaches PHONES.
            matcher.addURI(a, "data/phones", PHONES);
            // '*' takes any one segment, here the number to look up.
            matcher.addURI(a, "phone_lookup/*", PHONE_LOOKUP);
            matcher.addURI(a, "contacts/#/photo", CONTACT_PHOTO);
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String table;
            String extra = null;
            switch (matcher.match(uri)) {
                case CONTACTS:
                    table = "view_contacts";
                    break;
                case CONTACT_ID:
                    table = "view_contacts";
                    // The id from the URI is added as a clause; args still bind only the ?
                    // placeholders in the caller's selection.
                    extra = "_id = " + ContentUris.parseId(uri);
                    break;
                case RAW_CONTACTS:
                    table = "raw_contacts";
                    break;
                case RAW_CONTACT_ID:
                    table = "raw_contacts";
                    extra = "_id = " + ContentUris.parseId(uri);
                    break;
                case DATA:
                    table = "view_data";
                    break;
                case DATA_ID:
                    table = "view_data";
                    extra = "_id = " + ContentUris.parseId(uri);
                    break;
                case PHONES:
                    table = "view_data";
                    // Restricts view_data to phone rows, with the caller's selection ANDed on.
                    extra = "mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'";
                    break;
                case PHONE_LOOKUP:
                    // Builds its own cursor, so the caller's selection, args and sort order play
                    // no part here.
                    return phoneLookup(uri.getLastPathSegment(), projection);
                case CONTACT_PHOTO:
                    table = "view_data";
                    // Segment 1 of contacts/#/photo is the contact id; rows come back only if
                    // photo-type data rows were inserted.
                    extra = "contact_id = " + uri.getPathSegments().get(1) + " AND mimetype = '"
                            + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'";
                    break;
                default:
                    throw new IllegalArgumentException("unknown URI " + uri);
            }
            Cursor c = db.query(table, projection, where(selection, extra), args, null, null, sortOrder);
            // Lets observers registered on this URI hear the notifyChange calls that inserts,
            // deletes and updates make.
            c.setNotificationUri(getContext().getContentResolver(), uri);
            return c;
        }

        private Cursor phoneLookup(String number, String[] projection) {
            // Columns used when the caller asks for none.
            String[] columns = projection != null ? projection : new String[] {
                ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup.TYPE, ContactsContract.PhoneLookup.LABEL,
                ContactsContract.PhoneLookup.NUMBER};
            MatrixCursor result = new MatrixCursor(columns);
            // Every phone row is read and compared in Java with PhoneNumberUtils.compare, which
            // lets numbers that differ in formatting such as separators still match, as plain SQL
            // equality would not.
            try (Cursor c = db.rawQuery("SELECT contact_id, display_name, data2, data3, data1, lookup FROM view_data"
                    + " WHERE mimetype = ?", new String[] {Phone.CONTENT_ITEM_TYPE})) {
                while (c.moveToNext()) {
                    if (!PhoneNumberUtils.compare(number, c.getString(4))) {
                        continue;
                    }
                    // Columns are filled by name: data2 holds Phone.TYPE and data3 Phone.LABEL;
                    // any other name gets null. Each matching phone row adds a row, so a contact
                    // with two matching numbers appears twice.
                    Object[] row = new Object[columns.length];
                    for (int i = 0; i < columns.length; i++) {
                        switch (columns[i]) {
                            case "_id": row[i] = c.getLong(0); break;
                            case "display_name": row[i] = c.getString(1); break;
                            case "type": row[i] = c.getString(2); break;
                            case "label": row[i] = c.getString(3); break;
                            case "number": row[i] = c.getString(4); break;
                            case "lookup": row[i] = c.getString(5); break;
                            default: row[i] = null;
                        }
                    }
                    result.addRow(row);
                }
            }
            return result;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Copies the values so that adding contact_id leaves the caller's object untouched.
            ContentValues v = new ContentValues(values);
            long id;
            switch (matcher.match(uri)) {
                case RAW_CONTACTS:
                    if (!v.containsKey("contact_id")) {
                        // Inserts a contact row with all defaults; "starred" as the null-column
                        // hack lets an empty ContentValues insert, and insertOrThrow returns the
                        // new id.
                        v.put("contact_id", db.insertOrThrow("contacts", "starred", new ContentValues()));
                    }
                    id = db.insertOrThrow("raw_contacts", null, v);
                    break;
                case DATA:
                    id = db.insertOrThrow("data", null, v);
                    break;
                default:
                    throw new IllegalArgumentException("insert not supported: " + uri);
            }
            // Observers of the collection URI are told; the returned URI carries the new row id,
            // such as raw_contacts/12.
            notifyChange(uri);
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int count;
            switch (matcher.match(uri)) {
                case RAW_CONTACTS:
                case RAW_CONTACT_ID: {
                    // For raw_contacts/# the id is ANDed with any selection; for the collection
                    // URI the selection alone picks the rows.
                    String sel = matcher.match(uri) == RAW_CONTACT_ID
                            ? where(selection, "_id = " + ContentUris.parseId(uri)) : selection;
                    // The temp table first collects the matching raw contact ids so data rows can
                    // be deleted by those ids before the raw contacts themselves go; it is emptied
                    // each call so earlier ids don't carry over.
                    db.execSQL("CREATE TEMP TABLE IF NOT EXISTS gone (_id INTEGER)");
                    db.execSQL("DELETE FROM gone");
                    try (Cursor c = db.query("raw_contacts", new String[] {"_id"}, sel, args, null, null, null)) {
                        while (c.moveToNext()) {
                            db.execSQL("INSERT INTO gone VALUES (" + c.getLong(0) + ")");
                        }
                    }
                    // Order matters: data rows, then raw contacts, then contacts no raw contact
                    // points to. Example: contact 3 with raw contacts 5 and 6; deleting 5 removes
                    // its data and keeps contact 3, since 6 still refers to it.
                    db.execSQL("DELETE FROM data WHERE raw_contact_id IN (SELECT _id FROM gone)");
                    // The count returned is the number of raw contacts deleted, not data or
                    // contact rows.
                    count = db.delete("raw_contacts", "_id IN (SELECT _id FROM gone)", null);
                    db.execSQL("DELETE FROM contacts WHERE _id NOT IN (SELECT contact_id FROM raw_contacts)");
                    break;
                }
                case DATA:
                    // Deleting data rows never removes a contact, even when its last number goes.
                    count = db.delete("data", selection, args);
                    break;
                default:
                    throw new IllegalArgumentException("delete not supported: " + uri);
            }
            notifyChange(uri);
            return count;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            int count;
            switch (matcher.match(uri)) {
                case RAW_CONTACTS:
                    // Only collection URIs are updated; an id URI such as raw_contacts/5 falls to
                    // the default branch and throws.
                    count = db.update("raw_contacts", values, selection, args);
                    break;
                case DATA:
                    count = db.update("data", values, selection, args);
                    break;
                default:
                    throw new IllegalArgumentException("update not supported: " + uri);
            }
            notifyChange(uri);
            return count;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is reported for any URI.
            return null;
        }

        private void notifyChange(Uri uri) {
            // A null observer means every observer registered on the URI is notified.
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    /** The call-log provider (authority call_log). */
    public static class Calls extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The URI only picks the notification target; every call-log URI queries the whole
            // calls table filtered by the selection.
            Cursor c = db.query("calls", projection, selection, args, null, null, sortOrder);
            c.setNotificationUri(getContext().getContentResolver(), uri);
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // insertOrThrow returns the new row id, which is appended to the URI passed in.
            long id = db.insertOrThrow("calls", null, values);
            getContext().getContentResolver().notifyChange(uri, null);
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // A null selection deletes every call-log row.
            int count = db.delete("calls", selection, args);
            getContext().getContentResolver().notifyChange(uri, null);
            return count;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates the rows the selection picks, all rows when it is null, and notifies
            // observers of the URI.
            int count = db.update("calls", values, selection, args);
            getContext().getContentResolver().notifyChange(uri, null);
            return count;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
