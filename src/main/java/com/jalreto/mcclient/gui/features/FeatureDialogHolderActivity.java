package com.jalreto.mcclient.gui.features;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalreto.mcclient.contacts.DialtactsActivity;
import com.jalreto.mcclient.gui.ralvinix.RalvinixDatePicker;
import com.jalreto.mcclient.gui.ralvinix.RalvinixTimePicker;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.util.StringUtils;

/**
 * Holds the call-card navigator for feature dialogs shown outside the features menu.
 * Its methods stay private: CallCard, a subclass, has methods of the same names that mean other
 * things (openDatePicker answers, openTimePicker hangs up, getNavigator sets the hold button,
 * setActiveCallsCount is the slide trigger of CallCardListener), so none of these is overridden.
 */
public class FeatureDialogHolderActivity extends Activity {
	
	private FeaturesNavigator navigator;
	
	/**
	 * Created on first use; later calls return the same instance until onConnected replaces it.
	 */
	private FeaturesNavigator getNavigator(){
		
		if ( navigator == null ){
	
			navigator = new FeaturesNavigator(this, NavigatorType.CALLCARD_NAVIGATOR); 
		}
		
		return navigator;
	}

	/**
	 * Replaces only the active-call count and keeps the current parked count; failures are logged,
	 * not thrown.
	 */
	private static void setActiveCallsCount(int count) {
		
		FileLogger.logError("FeatureDialogHolder", "setActiveCallsCount:" +count);
		
		try {
			FeaturesMenuHelper.setCallCounts(count, FeaturesMenuHelper.getParkedCallsNum());
		}
		catch (Exception e) {
			FileLogger.logException(e);
		}
	}

	/**
	 * Opens the dialer activity in a new task.
	 */
	private void openDialtacts(boolean prependCountryCode) {
		// Set before startActivity so the dialer sees the flag when it starts.
		DialtactsActivity.initialized = prependCountryCode;
		Intent intent = new Intent(this, DialtactsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void onConnected() {
		
		try{
            // Always replaces any existing navigator; if construction throws, the previous one
            // stays.
            this.navigator = new FeaturesNavigator(this, NavigatorType.CALLCARD_NAVIGATOR);
		}
		catch( Exception e ){
			StringUtils.logException("FeatureDialogHolderActivity", e);
		}
	}

	/**
	 * Replaces the second count and keeps the active count; failures are dropped silently.
	 */
	private static void setCallsCountForFeature(int callsCount) {
		
		try {
			FeaturesMenuHelper.setCallCounts(FeaturesMenuHelper.getActiveCallsNum(), callsCount);
		}
		catch (Exception e) {
			// ignored
		}
	}

	

	private void openDatePicker(int type) {
		Intent intent = new Intent(this, RalvinixDatePicker.class);
		intent.putExtra(RalvinixDatePicker.FORMAT_EXTRA, type);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
	}

	private void openTimePicker(int type) {
		Intent intent = new Intent(this, RalvinixTimePicker.class);
		intent.putExtra(RalvinixTimePicker.FORMAT_EXTRA, type);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	

}
