/*
 * Loads the device's visible contacts into shared static lists on a background thread and tracks
 * each contact's presence for instant messaging. loadContactTables2 reads contact ids, raw
 * contacts, names and phones into per-load tables. When IM is enabled for a domain, it also reads
 * email and IM addresses. It then merges all of these per contact into Contact objects and indexes
 * the ones that have an address by that address. Static flags coordinate loads: init and
 * reloadContacts2 set initialized and start the loader thread, and finishLoading clears it.
 * reloadPending and cleanedUp mark a running load whose result is to be dropped. As a service
 * callback, the class starts or stops presence subscriptions on registration state codes, and
 * listeners are told through onReset.
 */
package com.jalreto.mcclient.contacts;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.im.ChatController;
import com.jalreto.mcclient.im.SubscriptionRefresher;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.mcclient.service.ServiceCallback;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The static fields hold the shared result and the load flags. The instance fields are the working
 * tables of one loadContactTables2 run, keyed by boxed Long ids.
 */
public final class ContactsHandler implements ServiceCallback {
	static final String		TAG					= "ContactsHandler";

	/**
	 * Every merged contact that has a phone number or an address, in ascending contact id order.
	 * init replaces it only while no load has succeeded.
	 */
	static ArrayList contacts;
	/**
	 * Maps an address to its Contact for merged contacts with a non-empty IM or email address.
	 * When two contacts share an address, the later one in contact id order holds the key.
	 * findContact and getContacts read it, so it must be non-null while contacts are in use.
	 */
	static HashMap contactsByName;
	/**
	 * Callbacks told onReset. ArrayList keeps duplicates, so a callback added twice is told twice,
	 * and removeListener takes out one occurrence.
	 */
	static List listeners = new ArrayList();
	static Object			lock				= new Object();
	/**
	 * Recomputed by each load: true only when settings enable IM and domain is non-empty. It
	 * decides whether email and IM rows are read and whether addresses are chosen in the merge.
	 */
	static boolean			imEnabled			= false;
	static boolean			started				= false;
	/**
	 * True from the moment a load thread is started until finishLoading. init will not start a
	 * second thread while it is set, but reloadContacts2 after a success starts one anyway.
	 */
	static boolean			initialized			= false;
	static boolean			ready				= false;
	/**
	 * Set when reloadContacts2 or cleanUp2 runs while contacts are loaded. handleCanceledLoad
	 * clears it again.
	 */
	static boolean			reloadPending		= false;
	/**
	 * Set by cleanUp2 only if a load had succeeded. releaseResources clears it when it drops the
	 * lists.
	 */
	static boolean			cleanedUp			= false;
	/**
	 * Keeps the subscription refresher from being started twice. It is set only when
	 * subscribePresence found the client registered, and cleared by stopSubscriptions.
	 */
	static boolean			subscribed			= false;
	/**
	 * new Handler() binds to the Looper of the thread that starts the first load, so that thread
	 * must have one.
	 */
	static Handler			handler;
	/**
	 * The IM host. An address counts as in-domain when it contains "@" followed by this value.
	 * resolveAddress sets it from Settings2.getImHost.
	 */
	static String			domain;
	static Context			context;
	static private String	userName;
	static private String	imOwner;
	public static Drawable		defaultPicture;

	/**
	 * The same Runnable is handed to every load thread started by init and reloadContacts2.
	 */
	private static Runnable	loader				= new ContactsLoadTask();
	/**
	 * The instance registered with the service for registration states, made once by init.
	 */
	private static ContactsHandler	serviceCallback;
	// Empty tables leave these as they start, so the merge loop finds no entries instead of null.
	ArrayList		contactIds			= new ArrayList();
	/**
	 * Maps a contact id to the PendingContactList of its raw contact ids, filled by
	 * loadRawContacts.
	 */
	HashMap			rawContacts			= new HashMap();
	/**
	 * Maps a raw contact id to a LabelPair of the built name and the family name, filled by
	 * loadNames.
	 */
	HashMap			nameEntries			= new HashMap();
	/**
	 * Maps a raw contact id to a ContactMap of number to phone type, with faxes left out.
	 */
	HashMap			phoneEntries		= new HashMap();
	/**
	 * Maps a raw contact id to its first in-domain email. It stays null unless loadEmails finds
	 * rows, hence the null checks in the merge loop.
	 */
	HashMap			emailEntries;
	/**
	 * Maps a raw contact id to one IM address, chosen by loadIms. It stays null unless that method
	 * finds rows.
	 */
	HashMap			imEntries;

	/**
	 * Starts a load only when none has succeeded and none is running. initialized is set before
	 * the thread starts, so a second call made meanwhile returns without starting another. These
	 * are the same steps init ends with.
	 */
	private static void startLoader() {
		if (!started && !initialized) {
			initialized = true;
			handler = new Handler();
			// load the contacts into memory in a background thread
		    new Thread(loader).start();
	    }
	}

	/**
	 * Calls onReset on each registered listener on the caller's thread, in the order they were
	 * added.
	 */
	private static void notifyListeners() {
		for (Iterator i = listeners.iterator(); i.hasNext();) {
            ((ContactsCallback) i.next()).onReset();
		}
	}

	/**
	 * Presence is set to 0 on every indexed contact before listeners are told, so they redraw with
	 * presence cleared. Phone-only contacts are not in the index and keep their state. The loop is
	 * skipped when cleanUp2 has nulled the map.
	 */
	private static void refreshContacts() {
        if (contactsByName != null) {
            for (Iterator it = contactsByName.values().iterator(); it.hasNext();) {
                Contact c = (Contact) it.next();
                c.setPresenceState(0);
            }
        }
        notifyListeners();
	}

	private static void reset() {

	}

	/**
	 * notifyForDescendants is true, so a change to any contact, raw contact or data row under the
	 * contacts authority reaches ContactsDbObserver. Its handler is on the main looper, so the
	 * observer runs on the main thread.
	 */
	private static void registerObserver() {
        SipService.getContext()
                  .getContentResolver()
                  .registerContentObserver(
                                           ContactsContract.AUTHORITY_URI,
                                           true,
                                           new ContactsDbObserver(
                                                                  new Handler(SipService.getContext()
                                                                                        .getMainLooper())));
	}

	/**
	 * Runs one full load: it fills the instance tables, merges them per contact into contacts and
	 * contactsByName, then drops the tables. It blocks on provider queries, so it belongs off the
	 * main thread. contacts and contactsByName must already exist, which init ensures before
	 * starting the first load.
	 */
	void loadContactTables2() {
		FileLogger.logDebug(TAG, "loadContactTables() - start");

		Cursor c;

		// find contact ids
		String[] projection = new String[] { ContactsContract.Contacts._ID };

		// IN_VISIBLE_GROUP > 0 keeps only contacts in a visible group. The bound argument is the
		// string "0".
		String[] cValues = new String[] { String.valueOf(0) };

		String query = ContactsContract.Contacts.IN_VISIBLE_GROUP + " > ? ";

		c = context.getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI, projection, query, cValues,
				ContactsContract.Contacts._ID);

		// With zero rows contactIds keeps its initial empty list, and the merge loop adds nothing.
		int rCount = c.getCount();
		if (rCount > 0) {
			int cIdColumn = c.getColumnIndex(ContactsContract.Contacts._ID);

			contactIds = new ArrayList();
			c.moveToFirst();

			for (int i = 0; i < rCount; i++) {
				contactIds.add(c.getLong(cIdColumn));
				c.moveToNext();
			}
		}
		c.close();

		// Unlike the later tables, these two calls are not wrapped in try, so an exception from
		// either ends the whole load. The merge loop needs rawContacts to find any raw ids.
		loadRawContacts();
		loadNames();
		FileLogger.logDebug(TAG, "loadContactTables() - loaded main lists");

		try {
			loadPhones();
			FileLogger.logDebug(TAG, "loadContactTables() - loaded nr list");
		}
		catch (Exception x) {
			StringUtils.logException(TAG, "exception while trying to load im settings: ", x);
		}

		try {
			// With an empty domain imEnabled is false, no email or IM rows are read, and every
			// contact gets a null address.
			imEnabled = Settings2.isImEnabled() && StringUtils.isNotEmpty(domain);
		}
		catch (Exception x) {
			imEnabled = false;
			StringUtils.logException(TAG, "exception while trying to load im settings: ", x);
		}
		if (imEnabled) {
			try {
				loadEmails();
				FileLogger.logDebug(TAG, "loadContactTables() - loaded email list");
			}
			catch (Exception x) {
				StringUtils.logException(TAG, "exception while trying to load im-id tables:", x);
			}
			try {
				loadIms();
				FileLogger.logDebug(TAG, "loadContactTables() - loaded im list");
			}
			catch (Exception x) {
				StringUtils.logException(TAG, "exception while trying to load im-id tables:", x);
			}
		}

		// Raw ids come in ascending order from loadRawContacts. So the lowest raw id that has a
		// name supplies the name, and the first raw id with phones supplies the ContactMap that
		// later raw ids' numbers are merged into.
		for (Iterator i = contactIds.iterator(); i.hasNext();) {
			long contactId = ((Long)i.next()).longValue();
			LabelPair labelPair = null;
			ContactMap pMap = null;
			String displayAddress = null;
			long rawId;

			PendingContactList pcl = (PendingContactList) rawContacts.get(contactId);
			// A visible contact with no raw contact rows produces no Contact.
			if (pcl == null) continue;
			for (Iterator i2 = pcl.items.iterator(); i2
					.hasNext();) {
				rawId = ((Long)i2.next()).longValue();
				labelPair = (labelPair == null && nameEntries.containsKey(rawId))
				    ? (LabelPair) nameEntries.get(rawId)
				    : labelPair;

				// pMap is the very map stored for the first raw id, so putAllFrom changes the
				// entry in phoneEntries itself. That table is discarded after the loop.
				if (phoneEntries.containsKey(rawId)) {
					// combine phone lists from different raw contacts of this contact
					if (pMap == null) {
						pMap = (ContactMap) phoneEntries.get(rawId);
					}
					else {
						pMap.putAllFrom((ContactMap) phoneEntries.get(rawId));
					}
				}
				if (imEnabled) {
					if (imEntries != null && imEntries.containsKey(rawId)) {
						if (displayAddress == null || !displayAddress.contains("@" + domain)) {
							displayAddress = (String) imEntries.get(rawId);
						}
					}
					if (emailEntries != null && emailEntries.containsKey(rawId)) {
						if (displayAddress == null || !displayAddress.contains("@" + domain)) {
							displayAddress = (String) emailEntries.get(rawId);
						}
					}
				}
			}

			// No raw contact had a structured name, so the aggregate display name is read instead.
			// display stays null when no row is found, and both LabelPair values get the same
			// string.
			if (labelPair == null) {
				projection = new String[] { ContactsContract.Contacts.DISPLAY_NAME };
				String[] selectionArgs = { "" + contactId };

				query = ContactsContract.Contacts._ID + " = ? ";

				c = context.getContentResolver().query(
						ContactsContract.Contacts.CONTENT_URI, projection, query, selectionArgs,
						null);

				String display = null;
				if (c != null) {
					boolean foundIt = c.moveToFirst();
					if (foundIt) {
						display = c.getString(0);
					}
					c.close();
				}
				labelPair = new LabelPair(display, display);
			}

			// A contact with neither a phone nor an address is not listed. One with phones but no
			// address goes into contacts but not into contactsByName, so findContact cannot find
			// it.
			if (pMap != null || displayAddress != null) {
				Contact newContact = new Contact(
						labelPair.displayName, ContactType.LOCAL, contactId,
						null, labelPair.number, displayAddress);
				contacts.add(newContact);
				if (StringUtils.isNotEmpty(displayAddress)) contactsByName.put(displayAddress, newContact);
			}
		}
		// discard temporary per-table working lists, leave merged contact list in memory
		contactIds = null;
		rawContacts = null;
		nameEntries = null;
		phoneEntries = null;
		emailEntries = null;
		imEntries = null;

		FileLogger.logDebug(TAG, "loadContactTables() - end");
	}

	/**
	 * Same query as the contact id step of loadContactTables2, returned open: the caller owns and
	 * must close the cursor.
	 */
	private static Cursor queryContactIds() {
        String[] projection = 
                new String[] {
                    ContactsContract.Contacts._ID
                };
        
        String[] cValues = new String[]{String.valueOf(0)};
        String query = ContactsContract.Contacts.IN_VISIBLE_GROUP + " > ? ";
        return 
                context.getContentResolver()
                       .query(ContactsContract.Contacts.CONTENT_URI,
                              projection,
                              query,	// SELECT WHERE
                              cValues,	// parameters to WHERE
                              ContactsContract.Contacts._ID);	// ORDER BY
	}

    /**
     * Every raw contact, including those of hidden contacts, ordered by raw id. The caller closes
     * the cursor.
     */
    private static Cursor queryRawContacts() {
        String[] projection = 
                new String[]{
                    ContactsContract.RawContacts._ID,
                    ContactsContract.RawContacts.CONTACT_ID
                };
         
        return 
                context.getContentResolver()
                       .query(ContactsContract.RawContacts.CONTENT_URI,
                              projection,
                              null,	    // SELECT WHERE (columns) 
                              null,     // parameters to WHERE
                              ContactsContract.RawContacts._ID);        
    }

    /**
     * The structured name rows of every raw contact, in the provider's order. The caller closes
     * the cursor.
     */
    private static Cursor queryNames() {
        String[] projection =
                new String[] {
                    ContactsContract.Data.RAW_CONTACT_ID,
                    ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
                    ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                    ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,
                };
        String[] mValues = new String[]{ ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE };
        String query = ContactsContract.Data.MIMETYPE + " = ? ";
        
        return 
                context.getContentResolver()
                       .query(ContactsContract.Data.CONTENT_URI,
                              projection,
                              query,	// SELECT WHERE (columns) 
                              mValues,	// parameters to WHERE
                              null);	// ORDER BY    
    }
    
	/**
	 * Phone rows with their type, faxes included; the fax filter lives in loadPhones.
	 */
	private static Cursor queryPhones() {
        String[] projection =
                new String[] {
                    ContactsContract.Data.RAW_CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.TYPE,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                };
        String[] 
                 mValues = new String[] { ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE };
        String query = ContactsContract.Data.MIMETYPE + " = ? ";

        return 
               context.getContentResolver()
                      .query(ContactsContract.Data.CONTENT_URI,
                             projection,
                             query,	    // SELECT WHERE (columns) 
                             mValues,	// parameters to WHERE
                             null);	    // ORDER BY                    
    }
	
    /**
     * Every email row; the domain filter is applied by loadEmails, not here.
     */
    private static Cursor queryEmails() {
        String[] projection =
                new String[] {
                    ContactsContract.Data.RAW_CONTACT_ID,
                    ContactsContract.CommonDataKinds.Email.DATA,
                };
        
        String[] 
                 mValues = new String[] { ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE };
        String query = ContactsContract.Data.MIMETYPE + " = ? ";

        return 
               context.getContentResolver()
                      .query(ContactsContract.Data.CONTENT_URI,
                             projection,
                             query,	    // SELECT WHERE (columns) 
                             mValues,	// parameters to WHERE
                             null);	    // ORDER BY        
    }   
    
    /**
     * Every IM row; filtering by domain or provider is left to the caller.
     */
    private static Cursor queryIms() {
        String[] projection =
                new String[] {
                    ContactsContract.Data.RAW_CONTACT_ID,
                    ContactsContract.CommonDataKinds.Im.DATA,
                };
        
        String[] 
                 mValues = new String[] { ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE  };
        String query = ContactsContract.Data.MIMETYPE + " = ? ";

        return 
               context.getContentResolver()
                      .query(ContactsContract.Data.CONTENT_URI,
                             projection,
                             query,	    // SELECT WHERE (columns) 
                             mValues,	// parameters to WHERE
                             null);	    // ORDER BY               
    }
    
	/**
	 * Fills contactIds with the visible contact ids in ascending order. On zero rows the list is
	 * left as it was.
	 */
	private void loadContactIds() {

		Cursor c;

		// find contact ids
		String[] projection = new String[] { ContactsContract.Contacts._ID };

		String[] cValues = new String[] { String.valueOf(0) };

		String query = ContactsContract.Contacts.IN_VISIBLE_GROUP + " > ? ";

		c = context.getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI, projection, query, cValues,
				ContactsContract.Contacts._ID);

		int rCount = c.getCount();
		if (rCount <= 0) {
			c.close();
			return;
		}

		int cIdColumn = c.getColumnIndex(ContactsContract.Contacts._ID);

		contactIds = new ArrayList();
		c.moveToFirst();

		for (int i = 0; i < rCount; i++) {
			contactIds.add(c.getLong(cIdColumn));
			c.moveToNext();
		}
		c.close();
	}

	/**
	 * Groups raw contact ids by contact id. Ordering by raw _ID makes each PendingContactList
	 * ascending, which decides which raw contact wins in the merge. On zero rows rawContacts keeps
	 * its initial empty map.
	 */
	void loadRawContacts() {

		Cursor c;

		// find raw contact ids per contact
		String[] projection = 
                  new String[]{
				        ContactsContract.RawContacts._ID,
				        ContactsContract.RawContacts.CONTACT_ID
			          };
		 
		c = context.getContentResolver()
                   .query(ContactsContract.RawContacts.CONTENT_URI,
                          projection,
                          null,	// SELECT WHERE (columns) 
                          null,	// parameters to WHERE
                          ContactsContract.RawContacts._ID);

		int rCount = c.getCount();
		if (rCount <= 0) {
			c.close();
			return;
		}
		int cIdColumn = c.getColumnIndex(ContactsContract.RawContacts._ID);
		int cContactIdColumn = c.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID);

		rawContacts = new HashMap();
		c.moveToFirst();

		for (int i = 0; i < rCount; i++) {
			// Keys are autoboxed Long, so lookups must pass a long or Long; an Integer key never
			// equals a Long.
			long contactId = c.getLong(cContactIdColumn);
			PendingContactList pcl;
			if (rawContacts.containsKey(contactId)) {
				pcl = ((PendingContactList)rawContacts.get(contactId));		
			} else {
				pcl = new PendingContactList();
				rawContacts.put(contactId, pcl);
			}
			pcl.items.add(c.getLong(cIdColumn));			
			c.moveToNext();
		}
		c.close();
	}

	void loadNames() {

		Cursor c;
		// find contact names
		String[] projection =
                  new String[]{
                               ContactsContract.Data.RAW_CONTACT_ID,
                               ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                               ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
                               ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                               ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME
                              };
         String[] mValues =
                  new String[]{
                               ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
                              };
         String query = ContactsContract.Data.MIMETYPE + " = ? ";
         
        c = context.getContentResolver()
                   .query(ContactsContract.Data.CONTENT_URI,
                          projection,
                          query,	// SELECT WHERE (columns) 
                          mValues,	// parameters to WHERE
                          null);	// ORDER BY

		int rCount = c.getCount();
		if (rCount <= 0) {
			c.close();
			return;
		}

		int cRawContactsIdColumn = c.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID);
		int cFamilyNameColumn = c.getColumnIndex(
				ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME);
		int cDisplayNameColumn = c.getColumnIndex(
				ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME);
		int cMiddleNameColumn = c.getColumnIndex(
				ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME);
		int cGivenNameColumn = c.getColumnIndex(
				ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);

		nameEntries = new HashMap();
		c.moveToFirst();

		for (int i = 0; i < rCount; i++) {
			// Parts are joined as family, given, middle, and each of the first two gets a trailing
			// space. Family "Doe" and given "Ann" with no middle gives "Doe Ann ". DISPLAY_NAME is
			// used only when all three parts are null; an empty family name still yields " " and
			// blocks that fallback.
			String display = "";

			if (c.getString(cFamilyNameColumn) != null) {
				display += c.getString(cFamilyNameColumn) + " ";
			}
			if (c.getString(cGivenNameColumn) != null) {
				display += c.getString(cGivenNameColumn) + " ";
			}
			if (c.getString(cMiddleNameColumn) != null) {
				display += c.getString(cMiddleNameColumn);
			}
			if (display.length() == 0 && c.getString(cDisplayNameColumn) != null) {
				display += c.getString(cDisplayNameColumn);
			}

			// The second LabelPair value is the family name and may be null. A raw contact with
			// several name rows keeps the last one put.
			if (display.length() > 0) {
				nameEntries.put(c.getLong(cRawContactsIdColumn), new LabelPair(
						display,
						c.getString(cFamilyNameColumn)
						));
			}
			c.moveToNext();
		}
		c.close();
	}

	void loadPhones() {

		Cursor c;

		// find contact phones
		String[] projection = 
                  new String[] {
		            ContactsContract.Data.RAW_CONTACT_ID,
		            ContactsContract.CommonDataKinds.Phone.TYPE,
		            ContactsContract.CommonDataKinds.Phone.NUMBER
		          };
          
        String[] 
                 mValues = new String[] { ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE };
        String query = ContactsContract.Data.MIMETYPE + " = ? ";

		c = context.getContentResolver()
                   .query(ContactsContract.Data.CONTENT_URI,
                          projection,
                          query,	// SELECT WHERE (columns) 
                          mValues,	// parameters to WHERE
                          null);	// ORDER BY

		int rCount = c.getCount();
		if (rCount <= 0) {
			c.close();
			return;
		}

		int cRawContactIdColumn = c.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID);
		int cTypeColumn = c
				.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
		int cNumberColumn = c
				.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
		phoneEntries = new HashMap();
		c.moveToFirst();

		for (int i = 0; i < rCount; i++) {

			// Only the three fax types are dropped; every other type, custom included, is kept.
			switch (c.getInt(cTypeColumn)) {
			case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
			case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
			case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX:
				break;
			default:
				ContactMap cMap = (ContactMap) phoneEntries.get(c.getLong(cRawContactIdColumn));
				if (cMap == null) {
					cMap = new ContactMap();
					phoneEntries.put(c.getLong(cRawContactIdColumn), cMap);
				}
				// Numbers are the keys, so a number listed twice under one raw contact keeps only
				// the later row's type. A number listed as home and then as mobile is stored as
				// mobile.
				cMap.entries.put(c.getString(cNumberColumn),c.getInt(cTypeColumn));
			}
			c.moveToNext();
		}
		c.close();
	}

	void loadEmails() {
        // find contact emails
        String[] projection = 
                  new String[] {
		            ContactsContract.Data.RAW_CONTACT_ID,
		            ContactsContract.CommonDataKinds.Email.DATA
		          };           
        String[] mValues = 
                new String[] { ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE };
        String query = ContactsContract.Data.MIMETYPE + " = ? ";

		Cursor c = context.getContentResolver()
                          .query(ContactsContract.Data.CONTENT_URI,
                                 projection,
                                 query,	// SELECT WHERE (columns) 
                                 mValues,// parameters to WHERE
                                 null);	// ORDER BY
		if (c == null) {
			FileLogger.logError(TAG, "failed to create contacts email cursor");
			return;
		}

		int rCount = c.getCount();
		if (rCount <= 0) {
			c.close();
			return;
		}

		int cRawContactIdColumn = c.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID);
		int cDataColumn = c
				.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);

		emailEntries = new HashMap();
		c.moveToFirst();

		for (int i = 0; i < rCount; i++) {

			long rawContactId = c.getLong(cRawContactIdColumn);
			StringBuilder theDomain = new StringBuilder();
			theDomain.append("@").append(domain);
			String email = c.getString(cDataColumn);
			if (email != null && email.contains(theDomain.toString())) {
				// if there is more then one email domain address associated with 
				// a contact use the first one enountered for lookup
				if (!emailEntries.containsKey(rawContactId)) emailEntries.put(c.getLong(cRawContactIdColumn),c.getString(cDataColumn));
			}
			c.moveToNext();
		}
		c.close();
	}

	/**
	 * Keeps one IM address per raw contact. A null cursor is logged and leaves imEntries null.
	 */
	void loadIms() {

		// find contact im addresses
		String[] projection = 
                  new String[] {
                                ContactsContract.Data.RAW_CONTACT_ID,
		                        ContactsContract.CommonDataKinds.Im.DATA
                               };
        String[] mValues = 
                  new String[] { ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE };
        String query = ContactsContract.Data.MIMETYPE + " = ? ";

		Cursor c = context.getContentResolver()
                          .query(ContactsContract.Data.CONTENT_URI,
                                 projection,
                                 query,	// SELECT WHERE (columns) 
                                 mValues,// parameters to WHERE
                                 null);	// ORDER BY

		if (c == null) {
			FileLogger.logError(TAG, "failed to create contacts im cursor");
			return;
		}

		int rCount = c.getCount();
		if (rCount <= 0) {
			c.close();
			return;
		}

		int cRawContactIdColumn = c.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID);
		int cDataColumn = c.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA);

		imEntries = new HashMap();
		c.moveToFirst();

		for (int i = 0; i < rCount; i++) {

			String im = c.getString(cDataColumn);
			StringBuilder theDomain = new StringBuilder();
			theDomain.append("@").append(domain);
			if (im != null && im.contains(theDomain.toString())) {
				// if there is more then one email domain address associated with 
				// a contact use the last one enountered for lookup
				imEntries.put(c.getLong(cRawContactIdColumn), c.getString(cDataColumn));
			} else 
			// if the domain is not the address of interest use an address
			// of another provider than aim, aol, qq or yahoo
			if (im != null && im.contains("@") && !im.contains("@aim") && !im.contains("@aol") 
			    && !im.contains("@qq") && !im.contains("@yahoo")) {
				if (!imEntries.containsKey(c.getLong(cRawContactIdColumn))) imEntries.put(c.getLong(cRawContactIdColumn), c.getString(cDataColumn));
			}
			c.moveToNext();
		}
		c.close();

	}

	/**
	 * Never returns null. An unknown name yields a new TEMP contact with id -1 that uses the name
	 * as display name, number and address. That contact is not stored, so each call for the same
	 * unknown name makes a new object.
	 */
	public static Contact findContact(String name) {
		if (contactsByName.containsKey(name)) {
			return (Contact)contactsByName.get(name);
		}
		return new Contact(name, ContactType.TEMP, -1, null, name, name);
	}

	/**
	 * Returns the aggregate display name for a contact id, or null when the cursor is null or has
	 * no row.
	 */
	private static String lookupDisplayName(long contactId) {
        // find contact names
        String[] projection = new String[]{ContactsContract.Contacts.DISPLAY_NAME};
        String[] selectionArgs = {"" + contactId};
 
        String query = ContactsContract.Contacts._ID  + " = ? ";
        
        Cursor c = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                                                      projection,
                                                      query,    // SELECT WHERE (columns) 
                                                      selectionArgs, // parameters to WHERE
                                                      null);    // ORDER BY

            String display = null;
            if (c != null) {
                boolean foundIt = c.moveToFirst();
                if (foundIt) {
                    display = c.getString(0);
                }
                c.close();            
            }
            return display; 
	}

	/**
	 * Prefers the first in-domain email and falls back to the IM search when that gives null or an
	 * empty string. Both lookups use the static context and domain, so those are set first. domain
	 * is re-read from settings on every call, while the passed context is used only if none is
	 * stored.
	 */
	private static String resolveAddress(long rawContactId, Context context) {
		String address = null;
		if (ContactsHandler.context == null) {
		    ContactsHandler.context = context.getApplicationContext();
        }

        ContactsHandler.domain = Settings2.getImHost();
        address = findEmailAddress(String.valueOf(rawContactId));
        if (StringUtils.isEmpty(address)) {
            address = findImAddress(String.valueOf(rawContactId));
        }
		return address;
	}

	/**
	 * Does nothing unless StringUtils.isRegistered() is true. subscribed then stays false, so the
	 * next registration state 2 or 14 tries again.
	 */
	public static void subscribePresence() {

	    if (StringUtils.isRegistered()) {
            FileLogger.logInfo(TAG, "queryForPresenceStates() - subscribing. isRegistered: "
                            + SipService.getInstance().isRegistered());
            SubscriptionRefresher.startIfNotRunning();
            subscribed = true;
        }
	}

	public ContactsHandler() {
	}

	/**
	 * The context, default picture, IM owner and user name are set again on every call, even after
	 * a load has succeeded. The SIP user name is used unless it is empty, in which case the IM
	 * owner string is used. The calling thread needs a Looper when this starts the first load,
	 * because of new Handler().
	 */
	public static void init(Context ctx) {

		context = ctx.getApplicationContext();
		FileLogger.logDebug(TAG, "loadContacts(Context ctx)");
		defaultPicture = ctx.getResources().getDrawable(R.drawable.ic_contact_picture);
		imOwner = ctx.getString(R.string.im_owner);

		if (StringUtils.isEmpty(Settings2.getSipUsername())) {
			userName = imOwner;
		}
		else {
			userName = Settings2.getSipUsername();
		}

		if (!started) {
			contacts = new ArrayList();
			contactsByName = new HashMap();
		}
		// Registration states (subscribe on 2/14, stop on 3/16) and contacts db changes (ready)
		// reach the handler through these two, registered once.
		if (serviceCallback == null) {
			serviceCallback = new ContactsHandler();
			SipService.contactCallLog.addListener(serviceCallback);
			registerObserver();
		}
		// The lists are replaced only while no load has succeeded, and the loader thread starts
		// only while no load runs (finishLoading clears initialized) and none has succeeded (started).
		if (!started && !initialized) {
			initialized = true;
			handler = new Handler();
			// load the contacts into memory in a background thread
		    new Thread(loader).start();
		}
	}

	public static void addListener(ContactsCallback cb) {
		listeners.add(cb);
	}

	/**
	 * Sets the presence state of a contact and notifies the listeners
	 * when the state changed.
	 * 
	 * @param displayName - the contact to set the result for
	 * @param state - the new presence state
	 */
	public static void setContactState(String displayName, int state) {

		// findContact never returns null, so an unknown name updates an unstored TEMP contact and
		// still notifies ChatController if its state differs. Listeners are told only once
		// contacts are loaded; ChatController is told either way.
		Contact r = ContactsHandler.findContact(displayName);
		if (r != null && r.getPresenceState() != state) {
			r.setPresenceState(state);
			if (started) {
				notifyListeners();
			}
			ChatController.notifyContactUpdated(r);
		}
	}

	/**
	 * Clearing subscribed lets the next registration state start the refresher again.
	 */
	public static void stopSubscriptions() {
		FileLogger.logInfo(TAG, "stopSubscriptionRefresher() - stopping FmcSubscriptionRefresher");
		SubscriptionRefresher.stopIfRunning();
		subscribed = false;
	}

	public static void removeListener(ContactsCallback cb) {
		listeners.remove(cb);
	}

	/**
	 * Before any successful load this only calls init, and only when no load is running. After a
	 * success it always starts another load thread. reloadPending is set only when a load is
	 * already running at that moment.
	 */
	public static void reloadContacts2() {
		if (!started) {
			if (!initialized) init(StringUtils.getContext());
		} else {
			if (initialized) {
				reloadPending = true;
				FileLogger.logDebug(TAG, "reloadContacts()");
			}
			initialized = true;
		    // load the contacts into memory in a background thread
			new Thread(loader).start();
		}
	}

	/**
	 * Searches one raw contact's IM rows in provider order. The first in-domain address is
	 * returned at once. An address of another provider (not aim, aol, qq or yahoo) is returned at
	 * once when its type is 0, TYPE_CUSTOM in ContactsContract. Otherwise the result depends on
	 * the last row read and may be null. Exceptions are printed, and finally closes the cursor
	 * even on the early returns.
	 */
	private static String findImAddress(String rawContactId) {
		String displayId = null;
		Cursor cursor = context.getContentResolver().query(
				ContactsContract.Data.CONTENT_URI,
				null,
				ContactsContract.Data.MIMETYPE +
				" = ? AND " +
				ContactsContract.Data.RAW_CONTACT_ID + " = ? ",
                new String[] { ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE, rawContactId },
				null);
		try {
			int emailIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.DATA);
			int typeIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.TYPE);
			if (cursor.moveToFirst()) {
				while (true) {
					// only the address of the current row is kept
					displayId = null;
					String addr = cursor.getString(emailIdx);
					if (addr != null && addr.contains("@" + domain)) {
						return addr;
					} else {
			            if (addr != null && addr.contains("@") && 
			                !addr.contains("@aim") && !addr.contains("@aol") 
			                && !addr.contains("@qq") && !addr.contains("@yahoo")) {
			                displayId = addr;
			                if (cursor.getInt(typeIdx) == 0) {
			                    return displayId;
			                }
			            }
					}
					if (!cursor.moveToNext()) break;
				}
			}
		} catch (Exception x) {
			x.printStackTrace();
		} finally {
			cursor.close();
		}
		return displayId;
	}

	/**
	 * Drops the address index, picture and context and clears both flags. getContacts and
	 * getContactList then return null, and the next init rebuilds the lists and loads again.
	 * Clearing initialized also lets init start a new load while an earlier thread may still run.
	 * The contacts list itself is left for releaseResources.
	 */
	public static void cleanUp2() {
		FileLogger.logDebug(TAG, "cleanUp()");
		if (started) {
			reloadPending = true;
			cleanedUp = true;
		}
		started = false;
		initialized = false;
		contactsByName = null;
		defaultPicture = null;
		context = null;
	}

	public static String getUserName() {
		return userName;
	}

	private static String findEmailAddress(String rawContactId) {
		Cursor cursor = context.getContentResolver().query(
				ContactsContract.Data.CONTENT_URI,
				null,
				ContactsContract.Data.MIMETYPE + " = ? AND " 
				+ ContactsContract.Data.RAW_CONTACT_ID + " = ? AND "
				+ ContactsContract.CommonDataKinds.Email.DATA + " LIKE ? ",
                new String[] {ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, 
                              rawContactId, "%@" + domain },
				null);
		try {
			if (cursor.moveToFirst()) {
				int emailIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);	
				return cursor.getString(emailIdx);
			}
		} catch (Exception x) {
			x.printStackTrace();
		} finally {
			cursor.close();
		}
		return null;
	}

	public static String getImOwner() {
		return imOwner;
	}

	/**
	 * Returns a new list of the index's values in HashMap order, so it holds only contacts with an
	 * address. Callers may change this copy without touching the index.
	 */
	public static ArrayList getContacts() {
		if (started) {
			return new ArrayList(contactsByName.values());
		} else {
			return null;
		}
	}

	/**
	 * Returns the loaded contact list, or null while the contacts are not loaded.
	 */
	public static ArrayList getContactList() {
		// Returns the field itself, not a copy, and it includes phone-only contacts.
		if (started) {
			return contacts;
		} else {
			return null;
		}
	}

	/**
	 * Can be true before any load, from settings alone. It needs IM enabled by the last load or by
	 * settings, and a domain from the field or from settings.
	 */
	public static boolean isImAvailable() {
		return (imEnabled || Settings2.isImEnabled()) 
		         && (StringUtils.isNotEmpty(domain) || StringUtils.isNotEmpty(Settings2.getImHost()));
	}

	/**
	 * True only after a successful load, until cleanUp2.
	 */
	public static boolean isRunning() {
		return started;
	}

    /**
     * True while a load thread has been started and not yet finished.
     */
    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isReady() {
        return ready;
    }

    public static void clearReady() {
        ready = false;
    }

    /**
     * A load whose result is dropped because a reload was asked for meanwhile: the request is
     * taken, so the load that follows keeps its result.
     */
    static void handleCanceledLoad() {
        reloadPending = false;
    }

    /**
     * Ends a load, kept or dropped; init and reloadContacts2 may start the next one.
     */
    static void finishLoading() {
        initialized = false;
    }

    /**
     * After cleanUp2 the dropped load's lists are let go; init makes new ones.
     */
    static void releaseResources() {
        // started stays false after cleanUp2, so getContacts and getContactList keep returning
        // null until a new load succeeds.
        cleanedUp = false;
        contacts = null;
        contactsByName = null;
    }

    /**
     * Called on the handler's thread after each listener has been told the contacts are ready.
     */
    static void onListenerNotified() {
        FileLogger.logDebug(TAG, "contacts ready - listener notified");
    }

    @Override
    public final IBinder asBinder() {return null;}

    @Override
    public final void onStateChanged(int code, final java.lang.String msg) {
        // Subscribing waits until a load has succeeded and is skipped when already subscribed.
        // Stopping also sets every indexed contact's presence to 0 and tells listeners through
        // refreshContacts. Any other code is ignored.
        switch (code) {
            case 2:
                if (started && !subscribed) {
                    subscribePresence();
                }
                break;
            case 3:
                stopSubscriptions();
                refreshContacts();
                break;
            case 14:
                if (started && !subscribed) {
                    subscribePresence();
                }
                break;
            case 16:
                stopSubscriptions();
                refreshContacts();
                break;
            default:
                break;
        }
    }

    /**
     * The remaining callbacks carry nothing this class uses, so they do nothing.
     */
    @Override
    public final void onMessage(java.lang.String from) {
    }

    @Override
    public final void onSaveResult(boolean isRegistered) {
    }

    @Override
    public final void onStatusChanged(com.jalreto.mcclient.service.model.CallStateSnapshot snapshot) {
    }

    @Override
    public final void onSettingsSaved() {
    }

    @Override
    public final void onSmsReceived() {
    }

}
