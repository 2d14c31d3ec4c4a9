package com.jalreto.testsupport;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.robolectric.Robolectric;

/**
 * Plays the phone's address book (the contacts provider, which Robolectric lacks): the contacts,
 * raw_contacts and data tables in an in-memory SQLite database, answering queries on
 * ContactsContract's Contacts, RawContacts and Data URIs. Install it before the service starts.
 */
public final class AddressBook extends ContentProvider {

    private static SQLiteDatabase db;

    /** Registers the provider for the contacts authority with an empty address book. */
    public static void install() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table contacts (_id integer primary key, in_visible_group integer, display_name text)");
        db.execSQL("create table raw_contacts (_id integer primary key, contact_id integer)");
        db.execSQL("create table data (_id integer primary key autoincrement, raw_contact_id integer,"
                + " mimetype text, data1 text, data2 text, data3 text, data5 text)");
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
    }

    /** Adds a visible contact with a name, a mobile number and an IM address (each may be null). */
    public static void addContact(long id, String name, String mobile, String imAddress) {
        db.execSQL("insert into contacts values (?, 1, ?)", new Object[] {id, name});
        db.execSQL("insert into raw_contacts values (?, ?)", new Object[] {id, id});
        addData(id, StructuredName.CONTENT_ITEM_TYPE, name, null);
        if (mobile != null) {
            addData(id, Phone.CONTENT_ITEM_TYPE, mobile, String.valueOf(Phone.TYPE_MOBILE));
        }
        if (imAddress != null) {
            addData(id, Im.CONTENT_ITEM_TYPE, imAddress, null);
        }
    }

    private static void addData(long rawId, String mimeType, String data1, String data2) {
        db.execSQL("insert into data (raw_contact_id, mimetype, data1, data2) values (?, ?, ?, ?)",
                new Object[] {rawId, mimeType, data1, data2});
    }

    private static String table(Uri uri) {
        String path = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        if (path.equals("contacts") || path.equals("raw_contacts") || path.equals("data")) {
            return path;
        }
        throw new IllegalArgumentException("not in the address book: " + uri);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only address book");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only address book");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only address book");
    }
}
