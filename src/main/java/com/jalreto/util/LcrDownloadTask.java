/*
 * Runnable that passes its stored context, force flag and source to LcrTable.fetchLcrTable.
 * LcrTable.downloadLcrTableFor runs it on a new thread, so the download and the table reload stay
 * off the caller's thread.
 */
package com.jalreto.util;

import android.content.Context;

final class LcrDownloadTask implements Runnable {
	final Context context;
	final boolean forceDownload;
	final String source;
	LcrDownloadTask(Context context, boolean forceDownload, String source) {
		this.context = context;
		this.forceDownload = forceDownload;
		this.source = source;
	}
	@Override
	public final void run() {
		LcrTable.fetchLcrTable(context, forceDownload, source);
	}
}
