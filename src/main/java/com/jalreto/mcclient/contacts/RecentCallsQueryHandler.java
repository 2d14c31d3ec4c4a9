/*
 * Runs the call-log query off the UI thread and hands the resulting cursor to the fragment's
 * RecentCallsAdapter. Weak references keep a pending query from holding the fragment and activity.
 * If the activity is gone or finishing, the cursor is closed instead of used. Its worker handler
 * logs disk, full and corrupt SQLite errors instead of letting them propagate.
 */
package com.jalreto.mcclient.contacts;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.util.Log;

import com.jalreto.util.StringUtils;

import java.lang.ref.WeakReference;

public final class RecentCallsQueryHandler extends AsyncQueryHandler {
	private final WeakReference fragmentRef;
	private final WeakReference activityRef;

	public RecentCallsQueryHandler(ListFragment paramListFragment) {
		super(paramListFragment.getActivity().getContentResolver());
		activityRef = new WeakReference(paramListFragment.getActivity());
		fragmentRef = new WeakReference((HistoryFragment) paramListFragment);	
	}
	
	@Override
	protected final Handler createHandler(Looper paramLooper) {
		// Swaps in SafeWorkerHandler so background query failures pass through its catch blocks.
		return new SafeWorkerHandler(this,paramLooper);
	}
	
	@Override
	protected final void onQueryComplete(int paramInt, Object paramObject, Cursor paramCursor) {
		Activity activity = (Activity)activityRef.get();
		if ((activity == null) || (activity.isFinishing())) {
			if (paramCursor != null) {
				paramCursor.close();
			}
			return;
		} 
		else {
			try {
				// changeCursor passes ownership of the cursor to the adapter. suppressEmpty is
				// cleared first so an empty result now shows as empty. If the fragment reference
				// was cleared or anything else throws, the cursor is closed here instead.
				RecentCallsAdapter adapter = ((HistoryFragment) fragmentRef.get()).adapter;
				adapter.setSuppressEmpty(false);
				adapter.changeCursor(paramCursor);
			} catch (Exception e) {
				if (paramCursor != null) {
					paramCursor.close();
				}
				StringUtils.logException("RecentCallsListFragment", e);
				
			}
			
		}
	}

	static final class SafeWorkerHandler extends AsyncQueryHandler.WorkerHandler {
		final RecentCallsQueryHandler owner;

		public SafeWorkerHandler(RecentCallsQueryHandler publicHandler,
				Looper paramLooper) {
			// WorkerHandler is an inner class of AsyncQueryHandler, so its constructor needs the
			// enclosing instance as qualifier.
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
}
