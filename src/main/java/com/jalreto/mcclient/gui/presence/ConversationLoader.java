/*
 * Supplies the cursor of stored messages for the fragment's current contact. The contact is read
 * each time a load runs, not at construction, so the fragment must set contact first. Reloads
 * happen when the fragment calls onContentChanged.
 */
package com.jalreto.mcclient.gui.presence;

import android.content.Context;
import android.database.Cursor;

import com.jalreto.mcclient.im.RecentMessagesStore;
import com.jalreto.mcclient.service.CursorLoaderBase;

final class ConversationLoader extends CursorLoaderBase
{
    final ConversationFragment fragment;

    ConversationLoader(ConversationFragment f, Context context)
    {
        super(context);
        fragment=f;
    }

    @Override
    public final Cursor loadCursor()
    {
        Cursor cursor = RecentMessagesStore.getInstance(fragment.getActivity()).getMessagesForUser(fragment.contact.getImId());
        return cursor;
    }

    @Override
    public final Object loadInBackground()
    {
        return loadCursor();
    }
}
