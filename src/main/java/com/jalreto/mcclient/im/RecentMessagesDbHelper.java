/*
 * Opens or creates the local SQLite database "presencedata" holding the recent_messages table used
 * by RecentMessagesStore. Each row is one message: the remote user id, text, a time value, and 0/1
 * flags for read and incoming. A version change drops the table and recreates it, discarding every
 * stored message.
 */
package com.jalreto.mcclient.im;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalreto.mcclient.service.FileLogger;

public final class RecentMessagesDbHelper extends SQLiteOpenHelper
{

    private static final String TAG = "RecentMessagesDbHelper";
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "presencedata";
    private static final String CREATE_TABLE_SQL = "create table recent_messages (_id integer primary key autoincrement, user_id text not null, content text not null, time integer, read integer, incoming integer);";

    public RecentMessagesDbHelper(Context context)
    {
        // Passes version 1 directly. Raising the version makes Android call onUpgrade, which wipes
        // the table.
        super(context, DATABASE_NAME, null, 1);
    }

    public final void onCreate(SQLiteDatabase db)
    {
        db.execSQL(CREATE_TABLE_SQL);
    }

    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        FileLogger.logWarning(TAG, (new StringBuilder("Upgrading database from version ")).append(oldVersion).append(" to ").append(newVersion).append(", which will destroy all old data").toString());
        db.execSQL("DROP TABLE IF EXISTS recent_messages");
        onCreate(db);
    }
}
