package com.jalreto.mcclient.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Utility class to interact with the dynamic bogus contact on the phone's local address book.
 * 
 */
public final class BogusContactHelper {
	
	/** The logger tag */
	private static final String TAG = "BogusContactHelper";
	
	/** SharedPreferences key to store the ID of the bogus contact */
	private static final String BOGUS_CONTACT_ID_KEY = "com.jalreto.mcclient.service.SipService.BOGUS_CONTACT_ID";
	
	/** Magic cookie to be put in the bogus contact when creating it */
	private static final String MAGIC_COOKIE = "0xc66f56cd4b94faedL";
	
	/**
	 * Private constructor
	 */
	private BogusContactHelper() {}
	
	/**
	 * Remove the dynamic bogus contact that was created using this client.
	 * 
	 * <p> Locating the bogus contact to delete will be done using the SharedPreferences key
	 * BOGUS_CONTACT_ID_KEY first (storing the ID of the last created contact).
	 * If a contact with the ID is not found, all contacts with a MagicCookie entry will be deleted. 
	 * (In normal conditions there should not be more than one anyway) 
	 * 
	 * @param context The context to get the contentResolver from
	 */
	public static synchronized void deleteDynamicBogusContacts2(Context context) {
		FileLogger.logDebug(TAG,"deleteDynamicBogusContacts() start");
		// The stored ID is tried first. The cookie sweep runs only when that reports no deletion:
		// no key stored, the contact already gone, or the delete failed or removed nothing.
		boolean success = deleteCurrentBogusContact2(context);
		FileLogger.logError(TAG, "Was deleting bogus contact according to id successful? " + success);
		if (!success) {
			deleteBogusContactsWithCookie2(context);
		}
		
		// Clear ready
		ContactsHandler.clearReady();
		
		FileLogger.logDebug(TAG,"deleteDynamicBogusContacts() end");
	}

	/**
	 * Create a dynamic bogus contact with the configured MTC number
	 * 
	 * <p> The bogus contact will have the following properties:
	 * <ul><li> First name: the given base name (or the hero call label) followed by the "via office" label
	 * <li> Numbers: configured MTC number </li>
	 * </ul>
	 * 
	 * @param context The context to get the contentResolver from
	 * @param newName The name to be used as the base name of the contact to be added
	 */
	public static synchronized void createBogusContact2(Context context, String newName) {
		FileLogger.logDebug(TAG,"createBogusContact() start");
		
		String MTCnumbers = null;
		try {
			// Any exception here is logged and treated like an unconfigured number, so creation is
			// skipped instead of the exception propagating.
			MTCnumbers = Settings2.getMtcNumber();
		} catch (Exception e) {
			StringUtils.logException(TAG, "exception getting mtc number: ", e);
		}
		
		// First check if the MTC number is configured in Settings2
		if (StringUtils.isEmpty(MTCnumbers)) {
			FileLogger.logError(TAG, "createBogusContact(): no MTC number configured, aborting");
			return;
		}
		
		// Several numbers may be configured in one string separated by "-". For example "100-200"
		// gives two work-number rows, and a dash inside a single number splits it as well.
		String[] numbers = MTCnumbers.split("-");
		
		Context ctx = context;
		
		if (ctx == null) {
			FileLogger.logError(TAG, "createBogusContact(): context is null, aborting");
			return;
		}
		
		String newContactName = null;
		// With no base name the hero-call label is used, giving "<hero call label> <via office
		// label>".
		if (newName == null) {
			newContactName = new String(ctx.getString(R.string.EXTRA_FEATURE_HERO_CALL) + " " + ctx.getString(R.string.call_card_via_office));
		} else {
			newContactName = new String(newName + " " + ctx.getString(R.string.call_card_via_office));
		}
		
		// Set contact info
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		// This insert must stay at index 0. Every later row takes its RAW_CONTACT_ID from result 0
		// through withValueBackReference.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.jalreto.mcclient")
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, ctx.getString(R.string.app_name))
				.build());

		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(
						ContactsContract.Data.RAW_CONTACT_ID, 0)
						.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, newContactName)
						.build());

		// set numbers - Work numbers for configuration
		for (int i = 0; i < numbers.length; i++) {
			ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValueBackReference(
							ContactsContract.Data.RAW_CONTACT_ID, 0)
							.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
							.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
							.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, numbers[i])
							.build());
		}

		// Put the magic cookie to be able to remove it should something go wrong later
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(
						ContactsContract.Data.RAW_CONTACT_ID, 0)
						.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
						.withValue(ContactsContract.CommonDataKinds.Note.NOTE, MAGIC_COOKIE)
						.build());
		
		// Insert new contact
		try {
			ContentResolver resolver = ctx.getContentResolver();
			// All rows go in one batch, including the Note row holding the cookie. results[0].uri
			// is the new raw contact's URI, and its trailing ID is the value that gets stored.
			ContentProviderResult[] results =  resolver.applyBatch(ContactsContract.AUTHORITY, ops);
			long id = -1;
			if (results != null && results.length > 0 && results[0] != null && results[0].uri != null) {
				try {
					id = ContentUris.parseId(results[0].uri);
				} catch (Exception e) {
					StringUtils.logException(TAG, "Exception while parsing bogus contact URI: ", e);
					id = -1;
				}
			}
			else {
				FileLogger.logError(TAG, "batch result is null or empty!");
				id = -1;
			}
			
			// Fallback query: it matches the display name and the first configured number in
			// DATA1, with both passed as arguments. If several rows match, the RAW_CONTACT_ID of the
			// last one is kept, as the delete goes by raw contact id.
			if (id == -1) {
				// Try to get the contact anyway...
				FileLogger.logDebug(TAG, "ID not found in result URI, querying database...");

				String where = ContactsContract.Data.DISPLAY_NAME + " LIKE ? AND " +
							   ContactsContract.Data.DATA1 + " LIKE ?";
	            Cursor result = resolver.query(ContactsContract.Data.CONTENT_URI, null, where,
	            		new String[] {newContactName, numbers[0]}, null);
	            
	            if (result.getCount() > 0) {
	            	while (result.moveToNext()) {
	            		id = result.getLong(result.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
	            	}
	            }
	            result.close();
			} else {
				FileLogger.logDebug(TAG, "ID found in result URI: " + id);
			}
			
			// The ID is still -1 only when both the result URI and the query failed. Nothing is
			// stored then, so a later delete falls back to the cookie sweep.
			if (id == -1) {
				FileLogger.logError(TAG, MCClient.clientName + " - Creating bogus contact failed: not found after creation");
			} else {
				// Save bogus contact ID in SharedPreferences
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
				SharedPreferences.Editor editor = prefs.edit();
				// This overwrites any earlier ID, so only the most recently created contact is
				// tracked. Older ones can be found only through the cookie.
				editor.putLong(BOGUS_CONTACT_ID_KEY, id);
				// commit() writes synchronously, so the ID is persisted before this method
				// returns.
				editor.commit();
				
				FileLogger.logInfo(TAG, MCClient.clientName + " - Bogus contact created with name: " + newContactName
									+ "; numbers: " + MTCnumbers + "; id: " + id);
			}
		} catch (Exception e) {
			// Batch or query failures are logged rather than thrown, and clearReady below still
			// runs.
			StringUtils.logException(TAG, MCClient.clientName + " - Creating bogus contact failed with exception: ", e);
		}
		
		// Clear ready
		ContactsHandler.clearReady();
		FileLogger.logDebug(TAG,"createBogusContact() end");
	}
	
	/**
	 * Delete all old bogus contacts
	 * 
	 * <p> This function queries all contacts for ones where the 0xc66f56cd4b94faedL value is present in
	 * a field and delete them all!
	 * 
	 * @param context The context to get the contentResolver from
	 */
	public static synchronized void deleteAllBogusContacts2(Context context) {
		FileLogger.logDebug(TAG,"deleteAllBogusContacts() start");
		
		// The stored ID is ignored here, and every contact carrying the cookie is removed. The
		// preference key is left as it is.
		deleteBogusContactsWithCookie2(context);
			
		// Clear ready
		ContactsHandler.clearReady();
		
		FileLogger.logDebug(TAG,"deleteAllBogusContacts() end");
	}
	
	/**
	 * Create the bogus contact with the default name
	 * 
	 * @param context The context to get the contentResolver from
	 */
	public static synchronized void createMTCBogusContact2(Context context) {
		FileLogger.logDebug(TAG,"createMTCBogusContact() start");
		
		createBogusContact2(context, null);
			
		// Clear ready
		ContactsHandler.clearReady();
		
		FileLogger.logDebug(TAG,"createMTCBogusContact() end");
	}
	
	/**
	 * Delete all contacts that have a magic cookie in a field
	 * 
	 * <p> This function queries all contacts for ones where the 0xc66f56cd4b94faedL value is present in
	 * a field and delete them all!
	 * 
	 * @param context The context to get the contentResolver from
	 */
	private static synchronized void deleteBogusContactsWithCookie2(Context context) {
		FileLogger.logDebug(TAG,"deleteBogusContactsWithCookie() start");
		Context ctx = context;
		
		if (ctx == null) {
			FileLogger.logError(TAG, "deleteBogusContactsWithCookie(): provided context is null, aborting...");
			return;
		}
		
		ContentResolver resolver = ctx.getContentResolver();
		// For a Note row DATA1 holds the note text, so this finds data rows whose text is the
		// cookie. The cookie is a constant written directly into the selection.
		String where = ContactsContract.Data.DATA1+ " LIKE '" + MAGIC_COOKIE + "'";
		Cursor result = resolver.query(ContactsContract.Data.CONTENT_URI, null, where, null, null);
		ArrayList<Long> ids = new ArrayList<Long>();
		
		if (result.getCount() > 0) {
        	while (result.moveToNext()) {
        		// use raw_contact_id as we need that to batch delete the contact
        		// Note that this may not be unique (if the user has several synced accounts on the phone)
        		// so it can return several matching contacts.
        		// So we need to do some bookkeeping to avoid deleting many times the same contact
        		long id = result.getLong(result.getColumnIndex(ContactsContract.Data.RAW_CONTACT_ID));
        		if (!ids.contains(id)) {
            		ids.add(id);
        		}
        	}
		}
		
		result.close();
		// No matching contacts, no need to do further processing
		if (ids.isEmpty()) {
			FileLogger.logDebug(TAG,"deleteBogusContactsWithCookie() end");
			return;
		}
		
		// Delete all found contacts
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// One builder is reused. Each withSelection call replaces the previous selection before
		// build(), so each operation deletes exactly one raw contact ID.
		ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI);
		Iterator<Long> idIter = ids.iterator();
		
		while (idIter.hasNext()) {
			builder.withSelection(ContactsContract.RawContacts._ID + "=?", new String[] {String.valueOf(idIter.next())});
			ops.add(builder.build());
		}
		
		try {
			ContentProviderResult[] results = ctx.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			
			// Only the first operation's count decides which message is logged.
			if (results[0].count == 0) {
				FileLogger.logError(TAG, MCClient.clientName + " - Deleting bogus contacts with magic cookie failed!");
			} else {
				FileLogger.logInfo(TAG, MCClient.clientName + " - Bogus contacts with magic cookie deleted!");
			}
		} catch (Exception e) {
			StringUtils.logException(TAG, MCClient.clientName + " - Deleting bogus contact with magic cookie failed with exception: ", e);
		}
		
		FileLogger.logDebug(TAG,"deleteBogusContactsWithCookie() end");
	}
	
	/**
	 * Delete the current bogus contact created with this client
	 * 
	 * <p> The ID of the bogus contact to delete should be located in the SharedPreferences table
	 * under the key BOGUS_CONTACT_ID_KEY.
	 * 
	 * @param context The context to get the contentResolver from
	 */
	private static synchronized boolean deleteCurrentBogusContact2(Context context) {
		FileLogger.logDebug(TAG, "deleteCurrentBogusContact() start");
		boolean success = false;
		Context ctx = context;
		
		if (ctx == null) {
			FileLogger.logError(TAG, "deleteCurrentBogusContact(): provided context is null, aborting...");
			return success;
		}
		
		// Get the ID of the bogus contact
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		// -1 is the "nothing stored" value. Creation never stores -1.
		long id = prefs.getLong(BOGUS_CONTACT_ID_KEY, -1);
		
		// No bogus contact to delete, the key was not found
		if (id == -1) {
			FileLogger.logDebug(TAG, "deleteCurrentBogusContact() end");
			return success;
		}
		
		// Check that the bogus contact ID stored in the Preferences is still valid
		// (i.e. it is still in the contact table)
		ContentResolver resolver = ctx.getContentResolver();
		// The stored row may have been deleted outside this class, so its existence is checked
		// before building the delete.
		String where = ContactsContract.RawContacts._ID + " = '" + id + "'";
		Cursor result = resolver.query(ContactsContract.RawContacts.CONTENT_URI, null, where, null, null);
		
		if (result.getCount() > 0) {
			// Contact still exists, delete it
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI);
			builder.withSelection(ContactsContract.RawContacts._ID + " = ?", new String[] {String.valueOf(id)});
			ops.add(builder.build());
			
			try {
				// The batch holds a single operation. A count of 0 means no row matched between
				// the query and the delete.
				if (ctx.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops)[0].count == 0) {
					FileLogger.logError(TAG, MCClient.clientName + " - Deleting bogus contact failed with id " + id + "!");
				} else {
					success = true;
					FileLogger.logInfo(TAG, MCClient.clientName + " - Bogus contact deleted with id: " + id);
				}
			} catch (Exception e) {
			    StringUtils.logException(TAG, MCClient.clientName + " - Deleting bogus contact with id " + id + " failed with exception: ", e);
			}
		} else {
			// The stored contact no longer exists
			success = false;
			FileLogger.logDebug(TAG, MCClient.clientName + " - No bogus contact found with id " + id + "!");
		}
		
		result.close();
		
		// The key is removed on every path past the -1 check, whether the delete succeeded, failed
		// or found nothing. A stored ID is therefore used at most once.
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(BOGUS_CONTACT_ID_KEY);
		editor.commit();
		
		FileLogger.logDebug(TAG, "deleteCurrentBogusContact() end");
		return success;
	}
	
}
