/*
 * Dismiss handler for the date picker dialog: whenever the dialog closes, whether a date was set
 * or it was cancelled, it logs and finishes the owning RalvinixDatePicker activity.
 */
package com.jalreto.mcclient.gui.ralvinix;

import android.content.DialogInterface;

import com.jalreto.mcclient.service.FileLogger;

/*
 * finishes the activity once the dialog is dismissed
 */
final
class DatePickerDismissListener 
implements
	DialogInterface.OnDismissListener {
			
	final RalvinixDatePicker tp;
	
	DatePickerDismissListener(RalvinixDatePicker picker) {
		tp = picker;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		FileLogger.logDebug("date", "oncancel");				
		tp.self().finish();
	}			
}
