/*
 * Content observer that sends every cursor content change to GroupedCursorAdapter's static
 * onCursorContentChanged hook, run through the Handler it was given.
 */
package com.jalreto.mcclient.gui;

import android.database.ContentObserver;
import android.os.Handler;

final class AdapterContentObserver extends ContentObserver
{
    final GroupedCursorAdapter adapter;

    AdapterContentObserver( GroupedCursorAdapter grouped, Handler handler )
    {
        super(handler);
        adapter = grouped;
    }

    @Override
    public boolean deliverSelfNotifications() {
        // Returning true means changes this observer's own cursor reports still reach onChange.
        return true;
    }

    @Override
    public void onChange( boolean flag )
    {
        GroupedCursorAdapter.onCursorContentChanged();
    }

}
