/*
 * Posted after an empty search result; tells the fragment's contact adapter to redraw its
 * now-cleared list.
 */
package com.jalreto.mcclient.contacts;

final class EmptyRefreshTask implements Runnable {
    final SearchResultHandler handler;

    EmptyRefreshTask(SearchResultHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        this.handler.fragment.contactAdapter.notifyDataSetChanged();
    }
}
