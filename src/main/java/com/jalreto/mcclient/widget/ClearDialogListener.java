package com.jalreto.mcclient.widget;

import android.content.DialogInterface;

/**
 * Clear dialog listener handles the Clear button click event. It clears the 
 * quick-dial badges and updates the display. 
 *  
 */
final class ClearDialogListener implements DialogInterface.OnClickListener {

	final QuickDialer owner;
	
	/**
	 * Constructs a clear dialog listener for a quick dialer.
	 * @param owner The owner of this listener.
	 */
	ClearDialogListener(final QuickDialer owner) {
		this.owner = owner;		
	}

	/*
	 * (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// clear the badges 
		for (int i=0; i<10; i++) {
			// Indices 0 to 9 clear all ten entries, the scratch entry 9 included. The display
			// update afterwards hides the empty slots.
			owner.contacts[i] = null;
		}
		// update display 
		owner.compactContacts();
	}
}
