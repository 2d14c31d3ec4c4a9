package com.jalreto.mcclient.service;

/**
 * Receives elapsed call time from the CallTimer at regular intervals.
 *
 */

public interface CallTimeListener {
	/**
	 * Handle an elapsed-time message from the timer.
	 * Keep the method body fast.
	 * @param elapsedTimeMs - milliseconds since the timer was started
	 */
	public abstract void onTimeElapsed(long elapsedTimeMs);

}// CallTimeListener
