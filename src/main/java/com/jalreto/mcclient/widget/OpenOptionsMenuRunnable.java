package com.jalreto.mcclient.widget;

/**
 * Quick dialer open options menu runnable opens the options menu.
 *  
 */
final class OpenOptionsMenuRunnable implements Runnable {

	final QuickDialer owner;

	OpenOptionsMenuRunnable(QuickDialer owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Wrapping the call in a Runnable lets it be posted to run later.
		owner.openOptionsMenu();
	}

}
