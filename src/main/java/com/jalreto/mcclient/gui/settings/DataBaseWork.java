/*
 * Keeps a mapping from SIM id to phone number in a local SQLite table with two text columns. The
 * constructor creates the table if it is absent. saveSimCard deletes every row whose id matches
 * case-insensitively and then inserts the new pair, and findPhoneNumber scans every row for a
 * match. Each method opens and closes the database itself, and exceptions are logged rather than
 * thrown.
 */
package com.jalreto.mcclient.gui.settings;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.jalreto.mcclient.service.FileLogger;

public class DataBaseWork extends Activity
{
	Context context;
	 private final String DB_NAME = "myUserDataBase";
	 private final String TABLE_NAME = "SimCardInfo";
	 private final String TAG = "DataBaseWork";

	 /**
	  * The context is kept for later opens and must not be null.
	  */
	 public DataBaseWork(Context context)
	 {
		 this.context = context;
		 
		 SQLiteDatabase myDataBase = null;
		 try
		 {
			 myDataBase = context.openOrCreateDatabase(DB_NAME,
			 Context.MODE_PRIVATE, null);
			 // IF NOT EXISTS makes repeated construction harmless.
			 myDataBase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
			 " (SimID VARCHAR, PhoneNumber VARCHAR);");
		 }
		 catch(Exception ex)
		 {
			 FileLogger.logException(ex);
		 }
		 finally
		 {
			 if(myDataBase != null)
				 myDataBase.close();
		 }
	 }

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}  
	 
	 public final void saveSimCard(String simCardId, String phoneNumber)
	 {
		 SQLiteDatabase myDataBase = null;
		 Cursor c = null;
		 try
		 {
			 myDataBase = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
			 c = myDataBase.rawQuery("SELECT * FROM " + TABLE_NAME, null);

			 int colSIMID_Index = c.getColumnIndex("SimID");
			 int colPhoneNumber_Index = c.getColumnIndex("PhoneNumber");
			 FileLogger.logDebug(TAG,"c==null? "+ c.moveToFirst()+ " ColumnID: "+colSIMID_Index+" ColumnNUM: "+colPhoneNumber_Index);

			 if(c.moveToFirst())
			 {
				 do
				 {
					 String simCardIdInBase = c.getString(colSIMID_Index);
					FileLogger.logDebug(TAG, "simID in database: "+simCardIdInBase);
					FileLogger.logDebug(TAG, "corresponding sim number: "+c.getString(colPhoneNumber_Index));

					 // The match is case-insensitive in Java, and the DELETE binds the stored id
					 // exactly, so it removes the very rows that matched. A null simCardId throws
					 // here; the exception is logged and nothing is saved.
					 if(simCardId.equalsIgnoreCase(simCardIdInBase))
					 {
						 FileLogger.logDebug(TAG, "delete simID in database: "+simCardIdInBase);
						 myDataBase.execSQL("DELETE FROM " + TABLE_NAME + " WHERE SimID = ?", new Object[] { simCardIdInBase });
					 }
				 }
				 while(c.moveToNext());
			 }

			 // String.valueOf turns a null argument into the text "null".
			 myDataBase.execSQL("INSERT INTO " +TABLE_NAME+ " (SimID, PhoneNumber) VALUES (?, ?);",
					 new Object[] { String.valueOf(simCardId), String.valueOf(phoneNumber) });
		 }
		 catch(Exception ex)
		 {
			 FileLogger.logException(ex);
		 }
		 finally
		 {
			 if(c != null)
				 c.close();
			 if(myDataBase != null)
				 myDataBase.close();
		 }
	 }

	 public final String findPhoneNumber(String simCardId)
	 {  FileLogger.logDebug(TAG, "search number for id "+simCardId);
		 String phoneNumber = null;
		 SQLiteDatabase myDataBase = null;
		 Cursor c = null;
		 try
		 {
			 myDataBase = context.openOrCreateDatabase(DB_NAME,
			 Context.MODE_PRIVATE, null);
			 c = myDataBase.rawQuery("SELECT * FROM " + TABLE_NAME, null);

			 int colSIMID_Index = c.getColumnIndex("SimID");
			 int colPhoneNumber_Index = c.getColumnIndex("PhoneNumber");
			 FileLogger.logDebug(TAG,"c==null? "+ c.moveToFirst()+ " ColumnID: "+colSIMID_Index+" ColumnNUM: "+colPhoneNumber_Index);

			 if(c.moveToFirst())
			 {
				 do
				 {
					 String simCardIdInBase = c.getString(colSIMID_Index);
					FileLogger.logDebug(TAG, "simID in database: "+simCardIdInBase);
					FileLogger.logDebug(TAG, "corresponding sim number: "+c.getString(colPhoneNumber_Index));

					 // There is no break, so the last matching row wins. saveSimCard leaves at
					 // most one row per id regardless of case.
					 if(simCardId.equalsIgnoreCase(simCardIdInBase))
					 {
						 phoneNumber = c.getString(colPhoneNumber_Index);
					 }
				 }
				 while(c.moveToNext());
			 }
		 }
		 catch(Exception ex)
		 {
			 FileLogger.logException(ex);			 
		 }
		 finally
		 {
			 if(c != null)
				 c.close();
			 if(myDataBase != null)
				 myDataBase.close();
		 }
		 FileLogger.logDebug(TAG, "searching result: "+phoneNumber);
		 // Null when no row matches or when an exception occurred.
		 return phoneNumber;
	 }
}
