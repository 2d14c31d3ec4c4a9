package com.jalreto.mcclient.service;

/**
 * A Runnable which emits a tick message each time it runs.
 */
final class CallTimerTick implements Runnable {
	@Override
	public final void run() {
		// Drops ticks after stop() or before ensureHandler(); 0 is MSG_TICK.
		if ((CallTimer.startTimeMillis > 0) && (CallTimer.tickHandler != null)) {
			CallTimer.tickHandler.sendEmptyMessage(0); // tick
		}// if

	}// run

}// CallTimerTick
