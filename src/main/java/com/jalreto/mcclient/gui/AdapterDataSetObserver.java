/*
 * Passes a cursor's data-set events on to the owning GroupedCursorAdapter, so attached list views
 * refresh on a change or clear on invalidation.
 */
package com.jalreto.mcclient.gui;

import android.database.DataSetObserver;

final class AdapterDataSetObserver extends DataSetObserver
{
    final GroupedCursorAdapter adapter;

    AdapterDataSetObserver( GroupedCursorAdapter grouped ) {
        adapter = grouped;
    }

    @Override
    public void onChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
        adapter.notifyDataSetInvalidated();
    }
}
