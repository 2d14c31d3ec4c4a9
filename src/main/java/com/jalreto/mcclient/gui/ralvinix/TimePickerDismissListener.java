/*
 * Whenever the time picker dialog is dismissed, by any means, logs the event and calls finish() on
 * the object returned by the picker's self().
 */
package com.jalreto.mcclient.gui.ralvinix;

import android.content.DialogInterface;

import com.jalreto.mcclient.service.FileLogger;

final class TimePickerDismissListener implements DialogInterface.OnDismissListener
{
	final RalvinixTimePicker picker;

	TimePickerDismissListener(RalvinixTimePicker paramRalvinixTimePicker)
    {
		 this.picker = paramRalvinixTimePicker;
    }

    public final void onDismiss(DialogInterface paramDialogInterface)
    {
      FileLogger.logDebug("date", "oncancel");
      picker.self().finish();
    }
}
