/*
 * Reports the LCR status text from a download result. LcrTable.fetchLcrTable posts it to the main
 * looper, so the message or toast is raised on the UI thread.
 */
package com.jalreto.util;

import android.content.Context;

import com.jalreto.mcclient.service.ConfigResult;
import com.jalreto.mcclient.service.StatusKey;

final class LcrResultNotifier implements Runnable {
	final boolean showSuccess;
	final Context context;
	final ConfigResult tableInfo;
	
	LcrResultNotifier(boolean showSuccess, Context context,
			ConfigResult tableInfo) {
		this.showSuccess = showSuccess;
		this.context = context;
		this.tableInfo = tableInfo;
	}
	
	@Override
	public final void run() {
		// showSuccess is the force flag from fetchLcrTable: true shows a message tied to the
		// context, false a toast without it.
		if (showSuccess) {
			StringUtils.showMessage(context, tableInfo.getStatusMessage(StatusKey.LCR));
		} else {
			StringUtils.showToast(tableInfo.getStatusMessage(StatusKey.LCR));
		}
	}
}
