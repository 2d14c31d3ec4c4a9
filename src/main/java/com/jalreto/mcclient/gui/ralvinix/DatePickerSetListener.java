/*
 * Stores the date chosen in the dialog on the RalvinixDatePicker and sets
 * MCClient.suppressAutoRegister before calling sendDate; the fields are written first because
 * sendDate reads them, with month still zero-based.
 */
package com.jalreto.mcclient.gui.ralvinix;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.jalreto.mcclient.gui.MCClient;

final
class DatePickerSetListener implements DatePickerDialog.OnDateSetListener {
	
	final RalvinixDatePicker tp;
	
	DatePickerSetListener(RalvinixDatePicker picker) {
		tp = picker;
	}
	
	@Override
	public final void onDateSet(DatePicker view, int year, int month,
			int day) {
		tp.mYear = year;
        tp.mMonth = month;
        tp.mDay = day;
        MCClient.suppressAutoRegister = true;
        tp.sendDate();
	}
}
