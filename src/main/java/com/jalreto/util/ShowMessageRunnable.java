/*
 * Runnable that delays StringUtils.showMessage for a fixed text until a handler or thread runs it.
 */
package com.jalreto.util;

import android.content.Context;

final class ShowMessageRunnable implements Runnable {
	final Context context;
	final String message;
	ShowMessageRunnable(Context context, String message) {
		this.context = context;
		this.message = message;
	}
	@Override
	public final void run() {
		StringUtils.showMessage(context, message);
	}
}
