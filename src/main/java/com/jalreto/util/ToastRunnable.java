/*
 * Short toast of the stored message using the SipService instance as context, meant to be posted
 * to a looper thread.
 */
package com.jalreto.util;

import android.widget.Toast;

import com.jalreto.mcclient.service.SipService;

final class ToastRunnable implements Runnable {
	final String message;
	ToastRunnable(String message) {
		this.message = message;
	}
	@Override
	public final void run() {
		Toast.makeText(SipService.getInstance(), message, Toast.LENGTH_SHORT).show();
	}
}
