/*
 * Activity without a layout of its own that opens a time picker at the current hour and minute and
 * sends the chosen time as four digits through SipService.call. The format extra picks hour-minute
 * or minute-hour order. The dialog uses 24-hour display when the device is set to it, and
 * mTimeSetListener and mOnDismissListener are both created with this activity and attached to the
 * dialog in onCreateDialog.
 */
package com.jalreto.mcclient.gui.ralvinix;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;

import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.mcclient.service.SipService;

import java.util.Calendar;

public class RalvinixTimePicker extends Activity {

	public static final String FORMAT_EXTRA = "com.jalreto.mcclient.RalvinixTimePicker.Format";
	public static final int FORMAT_HOUR_MINUTE = 1;
	public static final int FORMAT_MINUTE_HOUR = 2;

	static final int DIALOG_TIME = 0;

	int mHour;
	int mMinute;
	/**
	 * Taken from FORMAT_EXTRA; any value other than the two FORMAT constants leaves sendTime
	 * sending an empty string.
	 */
	int mFormat;

	private TimePickerDialog.OnTimeSetListener mTimeSetListener =
		new TimePickerSetListener(this);
	        
    private DialogInterface.OnDismissListener mOnDismissListener =
        new TimePickerDismissListener(this);

	RalvinixTimePicker self() {
		return this;
	}

	/**
	 * Pads to two digits: 5 gives "05", while 30 is returned unchanged.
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
	
	void sendTime()
	{
		String s = "";
		        
        switch(mFormat)
        {
        	case FORMAT_HOUR_MINUTE:
        		// hour + minute
        		s = pad(mHour).toString() + pad(mMinute).toString();
        		FileLogger.logDebug("time", s);
        		break;
        	
        	case FORMAT_MINUTE_HOUR:
        		// minute + hour
        		s = pad(mMinute).toString() + pad(mHour).toString();
	            FileLogger.logDebug("time", s);
        		break;
        }
                
		sendToService(s);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	
        // get the current time
        final Calendar c = Calendar.getInstance();
        // HOUR_OF_DAY always yields 0 to 23, whatever the display format.
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
        
        // read format parameter from intent
        Bundle extras = getIntent().getExtras();
        // Bundle.getInt returns 0 for a missing key, which matches neither format.
        mFormat = extras.getInt(FORMAT_EXTRA);
	
     	showDialog(DIALOG_TIME);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
	    case DIALOG_TIME:			
			// is24HourFormat only changes how the dialog shows the time; the hour it hands back
			// stays 0 to 23.
			dialog = new TimePickerDialog(this, mTimeSetListener,
					mHour, mMinute, DateFormat.is24HourFormat(this));
			
			((TimePickerDialog) dialog).setOnDismissListener(mOnDismissListener);
			
			return dialog;
	    }
		return null;
	}	
}
