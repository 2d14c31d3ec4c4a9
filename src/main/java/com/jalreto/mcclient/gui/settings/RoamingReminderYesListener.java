package com.jalreto.mcclient.gui.settings;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * DialogInterface.OnClickListener for OK button.
 */
final class RoamingReminderYesListener 
	implements DialogInterface.OnClickListener {
	
	/** The owner of this listener */
	final RoamingReminderActivity activity;
	
	/**
	 * Create a instance
	 * @param activity the activity.
	 */
	RoamingReminderYesListener(RoamingReminderActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Is called on click on ok button
	 */
	public final void onClick(DialogInterface aDialog, int which) {
		//set the auto_handover to false
		SettingsConfig.setAutoHandover(activity, false);
		
		//set the AUTO_HANDOVER_CHANGED to true
		SharedPreferences preferences_ = PreferenceManager.getDefaultSharedPreferences(activity);
		// commit writes synchronously, so the flag is stored before finish closes the activity.
		SharedPreferences.Editor editor = preferences_.edit();
        editor.putBoolean("com.jalreto.mcclient.service.SipService.AUTO_HANDOVER_CHANGED", true);
        editor.commit();
        
		// The activity is closed only after both settings have been saved.
		activity.finish();
	}
}
