/*
 * Posted after search results arrive; tells the fragment's contact adapter its data changed so the
 * list redraws.
 */
package com.jalreto.mcclient.contacts;

final class HandlerRefreshTask implements Runnable {
    final SearchResultHandler handler;

    HandlerRefreshTask(SearchResultHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        this.handler.fragment.contactAdapter.notifyDataSetChanged();
    }
}
