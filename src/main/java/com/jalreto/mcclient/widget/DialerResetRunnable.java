package com.jalreto.mcclient.widget;

/**
 * Dialer reset runnable resets the quick dialer.
 *  
 */
final class DialerResetRunnable implements Runnable {

	final QuickDialer owner;

	DialerResetRunnable(QuickDialer owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Wrapping the reset in a Runnable lets it be posted to run later.
		owner.compactContacts();
	}

}
