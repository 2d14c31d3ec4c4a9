/*
 * Thread that calls OtaSettings.startOtaDownload with its stored context and showAll flag, so the
 * download work runs off the thread that starts it.
 */
package com.jalreto.util;

import android.content.Context;

import com.jalreto.mcclient.gui.settings.OtaSettings;

final class SettingsUpdateThread extends Thread {
	final OtaSettings task;
	final Context context;
	final boolean showAll;
	SettingsUpdateThread(OtaSettings task, Context context, boolean showAll) {
		this.task = task;
		this.context = context;
		this.showAll = showAll;
	}
	
	@Override
	public final void run() {
		task.startOtaDownload(context, showAll);
	}
}
