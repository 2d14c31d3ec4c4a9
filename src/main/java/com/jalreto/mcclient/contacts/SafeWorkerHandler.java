package com.jalreto.mcclient.contacts;

import android.content.AsyncQueryHandler;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Only disk I/O, full and corrupt SQLite exceptions are caught and logged. Every other exception
 * still propagates.
 */
public final class SafeWorkerHandler extends AsyncQueryHandler.WorkerHandler {
	final RecentCallsQueryHandler owner;

	public SafeWorkerHandler(RecentCallsQueryHandler publicHandler,
			Looper paramLooper) {
		// The qualified super call binds this inner WorkerHandler to the given outer handler
		// instance.
		publicHandler.super(paramLooper);
		owner = publicHandler;
	}

	@Override
	public final void handleMessage(Message message) {
		try {
			super.handleMessage(message);
		} catch (SQLiteDiskIOException e) {
			Log.w("RecentCallsListFragment", "Exception on background worker thread", e);
		} catch (SQLiteFullException e) {
			Log.w("RecentCallsListFragment", "Exception on background worker thread", e);
		} catch (SQLiteDatabaseCorruptException e) {
			Log.w("RecentCallsListFragment", "Exception on background worker thread", e);
		}
	}
}
