/*
 * On a confirmed time, stores the hour and minute on the picker and sets the global
 * suppressAutoRegister flag. It then sends the time and finishes the picker's host through self().
 */
package com.jalreto.mcclient.gui.ralvinix;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.jalreto.mcclient.gui.MCClient;

final class TimePickerSetListener implements TimePickerDialog.OnTimeSetListener
{
	final RalvinixTimePicker picker;

    TimePickerSetListener(RalvinixTimePicker paramRalvinixTimePicker)
    {
    	this.picker = paramRalvinixTimePicker;
    }

    public final void onTimeSet(TimePicker paramTimePicker, int paramInt1, int paramInt2)
    {
    	// Android passes the hour in 24-hour form, 0 to 23, whatever format the dialog shows.
    	picker.mHour = paramInt1;
    	picker.mMinute = paramInt2;
      MCClient.suppressAutoRegister = true;
      picker.sendTime();
      picker.self().finish();
    }
}
