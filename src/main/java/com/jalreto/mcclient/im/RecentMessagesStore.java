/*
 * Process-wide store over the recent_messages table that saves, reads, marks and deletes chat
 * messages. getInstance creates the single instance on first use and opens a writable database
 * that stays open. Every other method runs against that shared connection. Unread state is the
 * read column at 0, set by saveMessage for incoming rows and cleared per user by setReadByUser.
 * Queries return open cursors that the caller must close.
 */
package com.jalreto.mcclient.im;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class RecentMessagesStore
{

    public static final String TABLE_NAME = "recent_messages";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_READ = "read";
    public static final String COLUMN_INCOMING = "incoming";
    /**
     * Set once by getInstance and never cleared, so the Context of the first caller is the one
     * kept.
     */
    private static RecentMessagesStore instance;
    private Context context;
    private RecentMessagesDbHelper helper;
    private SQLiteDatabase database;

    private RecentMessagesStore(Context context)
    {
        this.context = context;
    }

    /**
     * Opens a fresh helper and writable connection, replacing the fields without closing the
     * previous helper.
     */
    private RecentMessagesStore reopenDatabase()
    {
        helper = new RecentMessagesDbHelper(context);
        database = helper.getWritableDatabase();
        return this;
    }

    private void closeDatabase()
    {
        if (helper != null)
            helper.close();
    }

    /**
     * Groups unread rows by user_id, so the count is the number of users with unread messages, not
     * the number of messages. Example: two unread from A and one from B gives 2.
     */
    private int countUnreadByUser()
    {
        Cursor cursor = database.query(TABLE_NAME, new String[] {
            COLUMN_USER_ID, COLUMN_READ
        }, "read = 0", null, COLUMN_USER_ID, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails. The time value is stored as
     * given.
     */
    public final long saveMessage(String remoteParty, String content, long time, boolean incoming)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_USER_ID, remoteParty);
        contentValues.put(COLUMN_CONTENT, content);
        contentValues.put(COLUMN_TIME, time);
        // a message the user sent is read; only incoming messages start unread
        contentValues.put(COLUMN_READ, incoming ? 0 : 1);
        contentValues.put(COLUMN_INCOMING, incoming ? 1 : 0);
        return database.insert(TABLE_NAME, null, contentValues);
    }

    /**
     * True when at least one row was removed.
     */
    public final boolean deleteAll()
    {
        return database.delete(TABLE_NAME, null, null) > 0;
    }

    public final boolean deleteByUser(String remoteParty)
    {
        // String.valueOf turns a null party into the text "null", which then matches only rows
        // stored with that text.
        return database.delete(TABLE_NAME, "user_id=?", new String[] { String.valueOf(remoteParty) }) > 0;
    }

    private boolean deleteById(long id)
    {
        return database.delete(TABLE_NAME, (new StringBuilder("_id=")).append(id).toString(), null) > 0;
    }

    /**
     * Updates every row for the user, incoming and outgoing alike. Returns true if any row
     * existed, even if it already held the same flag. MarkReadTask relies on this to decide
     * whether to notify.
     */
    public final boolean setReadByUser(String remoteParty, boolean read)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_READ, read ? 1 : 0);
        return database.update(TABLE_NAME, contentValues, (new StringBuilder()).append(COLUMN_USER_ID).append(" = ?").toString(), new String[] { String.valueOf(remoteParty) }) > 0;
    }

    private boolean setReadById(long id, boolean read)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_READ, read ? 1 : 0);
        return database.update(TABLE_NAME, contentValues, (new StringBuilder("_id=")).append(id).toString(), null) > 0;
    }

    public final Cursor getLatestMessagesPerUser()
    {
        // Keeps each row whose time equals the newest time of its user, sorted newest first. Two
        // messages of one user with the same latest time both appear.
        return database.rawQuery((new StringBuilder("SELECT ")).append(COLUMN_ID).append(", ").append(COLUMN_USER_ID).append(", ").append(COLUMN_CONTENT).append(", ").append(COLUMN_TIME).append(", ").append(COLUMN_READ).append(", ").append(COLUMN_INCOMING).append(" FROM ").append(TABLE_NAME).append(" t1").append(" WHERE t1.time = ").append("(SELECT MAX (time) FROM (SELECT t2.time FROM ").append(TABLE_NAME).append(" t2 WHERE t2.user_id = t1.user_id))").append(" ORDER BY ").append(COLUMN_TIME).append(" DESC").toString(), null);
    }

    public final Cursor getMessagesForUser(String remoteParty)
    {
        // Whole conversation with one user in ascending time order. The caller closes the cursor.
        return database.query(TABLE_NAME, new String[] {
            COLUMN_ID, COLUMN_USER_ID, COLUMN_CONTENT, COLUMN_TIME, COLUMN_READ, COLUMN_INCOMING
        }, (new StringBuilder()).append(COLUMN_USER_ID).append(" = ?").toString(), new String[] { String.valueOf(remoteParty) }, null, null, (new StringBuilder()).append(COLUMN_TIME).append(" ASC").toString());
    }

    /**
     * Counts unread rows by fetching them and taking the cursor size.
     */
    public final int getUnreadCount()
    {
        Cursor cursor = database.query(TABLE_NAME, new String[] {
            COLUMN_READ
        }, "read = 0", null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances or two connections.
     */
    public static synchronized RecentMessagesStore getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new RecentMessagesStore(context);
            instance.helper = new RecentMessagesDbHelper(instance.context);
            instance.database = instance.helper.getWritableDatabase();
        }
        return instance;
    }

    protected final void finalize()
        throws Throwable
    {
        // Closes the helper of the static instance, which is the only instance getInstance
        // creates.
        if (instance != null && instance.helper != null)
            instance.helper.close();
        super.finalize();
    }
}
