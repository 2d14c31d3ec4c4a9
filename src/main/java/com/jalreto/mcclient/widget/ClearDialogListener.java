package com.jalreto.mcclient.widget;

import android.content.DialogInterface;

/**
 * Clear dialog listener handles the Clear button click event. It clears the 
 * current keypad key entries and updates the display. 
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
		// clear input keys 
		for (int i=0; i<10; i++) {
			// Indices 0 to 9 clear ten entries, so keyEntries needs at least ten slots. The
			// display update afterwards shows the empty keys.
			owner.keyEntries[i] = null;
		}
		// update display 
		owner.updateDisplay();
	}
}
