/*
 * Builds the cursor for RecentMessagesFragment's conversation list. loadInBackground only
 * delegates to loadCursor, which queries RecentMessagesStore. The fragment swaps the result into
 * its adapter in onLoadFinished and forces a fresh load through onContentChanged.
 */
package com.jalreto.mcclient.gui.presence;

import android.content.Context;
import android.database.Cursor;

import com.jalreto.mcclient.im.RecentMessagesStore;
import com.jalreto.mcclient.service.CursorLoaderBase;

final class RecentMessagesLoader extends CursorLoaderBase
{
    RecentMessagesLoader(Context context)
    {
        super(context);
    }

    @Override
    public final Cursor loadCursor()
    {
        // One row per contact: its latest message, newest conversation first.
        Cursor cursor = RecentMessagesStore.getInstance(getContext()).getLatestMessagesPerUser();
        return cursor;
    }

    @Override
    public final Object loadInBackground()
    {
        return loadCursor();
    }
}
