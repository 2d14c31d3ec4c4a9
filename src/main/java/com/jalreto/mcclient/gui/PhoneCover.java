/*
 * Shows a call card for the number and name passed in the intent, titled as incoming or dialing.
 * The card closes itself either when Cancel is clicked, through CancelClickListener, or when
 * PhoneCoverFinishTask runs after TIMEOUT_MS through DelayedRunner. onStart rebuilds the whole
 * screen from the extras each time the activity starts.
 */
package com.jalreto.mcclient.gui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.service.DelayedRunner;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.util.StringUtils;

public class PhoneCover extends Activity {

	public static final String EXTRA_NUMBER = "com.jalreto.mcclient.PhoneCover.Number";
	public static final String EXTRA_NAME = "com.jalreto.mcclient.PhoneCover.Name";
	public static final String EXTRA_INCOMING_CALL = "com.jalreto.mcclient.PhoneCover.IncomingCall";

	public static final String TAG = "PhoneCover";

	/**
	 * 20,000 ms, so the card closes on its own after 20 seconds.
	 */
	public static final long TIMEOUT_MS = 20000;

	private String phoneNumber;
	private String displayName;
	private boolean incomingCall;

	private static void logOnBind() {
		FileLogger.logDebug(TAG, "onBind() - Enter");
		FileLogger.logDebug(TAG, "onBind() - Exit");
	}
	
	private void scheduleTimeout() {
		DelayedRunner dr = new DelayedRunner();
		dr.schedule(new PhoneCoverFinishTask(this), TIMEOUT_MS);
	}

	@Override
	public void onCreate(Bundle icicle) {
		FileLogger.logDebug(TAG, "onCreate() - Enter");
		super.onCreate(icicle);
		FileLogger.logDebug(TAG, "onCreate() - Exit");
	}

	/**
	 * Reads the call details from the intent and sets up the UI.
	 */
	@Override
	public void onStart() {
		FileLogger.logDebug(TAG, "onStart() - Enter");
		super.onStart();

		// Get the information passed to the caller.
		phoneNumber = getIntent().getExtras().getString(EXTRA_NUMBER);
		displayName = getIntent().getExtras().getString(EXTRA_NAME);
		// When the flag is absent the call counts as outgoing and gets the dialing title.
		incomingCall = getIntent().getExtras().getBoolean(EXTRA_INCOMING_CALL,false);
		FileLogger.logDebug(TAG, "mPhone: " + phoneNumber);

		setContentView(R.layout.phone_cover);
        if(incomingCall){
	        setTitle(getString(R.string.callcard_utitle_incoming) + "...");
        }else{
        	setTitle(this.getString(R.string.callcard_utitle_dialing) + "...");
        }
		TextView txtPhone = (TextView) findViewById(R.id.text);
        txtPhone.setTextSize(25f);
        // The name wins when non-empty; an empty or missing name falls back to the number.
        if (!StringUtils.isEmpty(displayName)) {
        	txtPhone.setText(displayName);
        }
        else {
        	txtPhone.setText(phoneNumber);
        }

        Button btnCancel = (Button) findViewById(R.id.Button01);
        btnCancel.setOnClickListener(new CancelClickListener(this));

		ImageView logo = (ImageView) findViewById(R.id.image);
		// The same outgoing-call system icon is used for incoming and outgoing calls.
		logo.setImageResource(android.R.drawable.sym_call_outgoing);

		FileLogger.logDebug(TAG, "onStart() - Exit");

		// Schedule finish after the timeout.
		DelayedRunner dr = new DelayedRunner();
		// Each onStart schedules its own finish task on a fresh DelayedRunner; nothing here
		// cancels an earlier one.
		dr.schedule(new PhoneCoverFinishTask(this), TIMEOUT_MS);
	}
}
