/*
 * Activity without a layout of its own that opens a date picker on today's date and sends the
 * chosen day and month as four digits through SipService.call. The format extra picks the order,
 * month-day or day-month. DatePickerSetListener stores the choice and calls sendDate, and
 * DatePickerDismissListener finishes the activity whenever the dialog closes.
 */
package com.jalreto.mcclient.gui.ralvinix;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.mcclient.service.SipService;

import java.util.Calendar;

public class RalvinixDatePicker extends Activity {

	public static final String FORMAT_EXTRA = "com.jalreto.mcclient.RalvinixDatePicker.Format";
	public static final int FORMAT_MONTH_DAY = 1;
	public static final int FORMAT_DAY_MONTH = 2;

	static final int DIALOG_DATE = 0;

	int mYear;
	int mMonth;
	int mDay;
	/**
	 * Taken from FORMAT_EXTRA in onCreate; any value other than FORMAT_MONTH_DAY or
	 * FORMAT_DAY_MONTH makes sendDate send an empty string.
	 */
	int mFormat;

	private DatePickerDialog.OnDateSetListener mDateSetListener =
		new DatePickerSetListener(this);
	        
    private DialogInterface.OnDismissListener mDismissListener =
        new DatePickerDismissListener(this);

	RalvinixDatePicker self() {
		return this;
	}

	/**
	 * Pads to two digits: 7 gives "07", while 12 is returned unchanged.
	 */
	private static String pad(int c) {
	    if (c >= 10)
	        return String.valueOf(c);
	    else
	        return "0" + String.valueOf(c);
	}
	
	private static void sendToService(String s)
	{
		// use the singelton
		SipService mainService = SipService.getInstance();
		mainService.call(s);
	}
	
	void sendDate()
	{
		String s = "";
		        
        switch(mFormat)
        {
        	case FORMAT_MONTH_DAY:
        		// month + day
        		s = pad(mMonth + 1) + pad(mDay);
        		FileLogger.logDebug("date", s);
        		break;
        	
        	case FORMAT_DAY_MONTH:
        		// day + month
        		s = pad(mDay) + pad(mMonth + 1);
	            FileLogger.logDebug("date", s);
        		break;        		
        }
                
		sendToService(s);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	
        // get the current date
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        
        // read format parameter from intent
        Bundle extras = getIntent().getExtras();
        // Bundle.getInt returns 0 for a missing key, and 0 matches neither format.
        mFormat = extras.getInt(FORMAT_EXTRA);
        
     	// The dialog is built on demand by onCreateDialog with id DIALOG_DATE, from the date
     	// fields set just above.
     	showDialog(DIALOG_DATE);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		    case DIALOG_DATE:
		    	DatePickerDialog dialog = new DatePickerDialog(this,
		                mDateSetListener, mYear, mMonth, mDay);
				dialog.setOnDismissListener(this.mDismissListener);

				return dialog;
		}
		return null;
	}
		
}
