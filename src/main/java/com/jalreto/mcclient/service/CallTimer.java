package com.jalreto.mcclient.service;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Timer for calls in progress.
 * Once started, the timer periodically notifies the registered listeners
 * with the time (in milliseconds) elapsed since start() was called.
 */

public final class CallTimer extends Handler {
	/**
	 * Starting time for the timer.
	 * Zero iff the timer is stopped.
	 */
	static long startTimeMillis = 0;
	/** Message code of a tick. */
	private static final int MSG_TICK = 0;
	/** Interval between ticks. */
	private static final long TICK_INTERVAL_MS = 1 * 1000;         // 1 second
	/** Tag for debugging.	*/
	private static final String TAG = "CallTime";
	private static final boolean DEBUG = false;
	/**
	 * Registered time listeners.
	 */
	static List listeners = new ArrayList(5);
	/** Singleton delayed runner.  */
	private static DelayedRunner timer = null;
	/** Handler delivering ticks to the listeners. */
	static Handler tickHandler;

	/**
	 * Call this before start(), which hands tickHandler to the runner as it stands; ticks arrive
	 * on the Looper of the thread that made the handler.
	 */
	public static void ensureHandler() {
		if(tickHandler==null) {
			tickHandler = new CallTimerHandler();
		}
	}

	/**
	 * Add a listener to the list of registered time listeners.  If the
	 * listener is already on the list then this method does nothing.
	 * @param lstnr - the listener object
	 */
	public static void addListener(CallTimeListener lstnr) {
		// The check keeps a listener from receiving each tick twice.
		if (listeners.contains(lstnr) == false) {
			listeners.add(lstnr);
		}
	}

	/** Remove a listener from the list of registered time listeners.  */
	public static void removeListener(CallTimeListener lstnr) {
		listeners.remove(lstnr);
	}

	/** Start the inner timer.  */
	public static void start() {
		// set the starting time and start ticking if not already running
		if (timer == null) {
			// Set before scheduling so no tick sees 0; a second start() while running keeps the
			// original start time.
			startTimeMillis = new Date().getTime();
			timer = new DelayedRunner(tickHandler);
			timer.schedule(tickRunnable, 0, TICK_INTERVAL_MS);
		}// if
	}// start

	/** Stop the timer.  */
	public static void stop() {
		// stop the timer if running, then clear the time
		if (timer != null) {
			timer.cancel();
			// Cleared so the next start() records a fresh start time and schedules again.
			timer = null;
		}// if
		// set the starting time to "not running"
		startTimeMillis = 0;
	}// stop

	private static final Runnable tickRunnable =
		new CallTimerTick();

}// CallTimer
