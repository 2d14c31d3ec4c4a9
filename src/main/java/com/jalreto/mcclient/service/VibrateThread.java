/*
 * Thread that vibrates for VIBRATE_MS, then sleeps VIBRATE_MS plus REPEAT_DELAY_MS (1 s on, 1 s
 * off). It repeats until Ringer.vibrating is cleared or the thread is interrupted.
 */
package com.jalreto.mcclient.service;

import android.os.SystemClock;

final class VibrateThread extends Thread {
	final Ringer ringer;
	
	VibrateThread(Ringer ringer) {
		super();
		this.ringer = ringer;
	}
	
	@Override
    public final void run() {
        while (ringer.vibrating && !Thread.interrupted()) {
        	ringer.vibrator.vibrate(Ringer.VIBRATE_MS);
            SystemClock.sleep(Ringer.VIBRATE_MS + Ringer.REPEAT_DELAY_MS);
        }
    }
}
