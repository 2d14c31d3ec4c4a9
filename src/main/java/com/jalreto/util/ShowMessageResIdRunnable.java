/*
 * Runnable that defers StringUtils.showMessage for a resource id, so the call can be posted to
 * another thread's handler.
 */
package com.jalreto.util;

import android.content.Context;

final class ShowMessageResIdRunnable implements Runnable {
	final Context context;
	final int resId;
	ShowMessageResIdRunnable(Context context, int resId) {
		this.context = context;
		this.resId = resId;
	}
	@Override
	public final void run() {
		StringUtils.showMessage(context, resId);
	}
}
