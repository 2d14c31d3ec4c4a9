package com.jalreto.mcclient.gui.settings;

import android.content.DialogInterface;

/**
 * DialogInterface.OnClickListener for Cancel button.
 */
final class RoamingReminderNoListener 
	implements DialogInterface.OnClickListener {

	/** The owner of this listener */
	final RoamingReminderActivity activity;
	
	/** Create a instance
	 * @param activity the activity.
	 */
	RoamingReminderNoListener(RoamingReminderActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Is called on click on cancel button
	 */
	public final void onClick(DialogInterface aDialog, int which) {
		// Cancel leaves auto handover and the AUTO_HANDOVER_CHANGED flag untouched and only closes
		// the activity.
		activity.finish();
	}
}
