/*
 * Lets the user choose how to place a call to the number passed in the launching intent. onStart
 * reads the extras and binds a SipServiceWrapper, giving it this activity as its listener. The
 * list is filled and CallTypeClickListener attached only when onConnected arrives, so the list
 * stays empty until the service connects. The click listener calls handleRegisteredSelection or
 * handleUnregisteredSelection. These match the tapped label against the same string resources used
 * to build the list and ask the service to act on phoneNumber.
 */
package com.jalreto.mcclient.gui;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class OutgoingCallActivity extends ListActivity implements SipServiceListener {

	public static final String EXTRA_PHONE = "com.jalreto.mcclient.OutgoingCallActivity.PHONE";
	public static final String EXTRA_REGISTERED = "com.jalreto.mcclient.OutgoingCallActivity.REGISTERED";
	public static final String EXTRA_DIAL_MODE = "com.jalreto.mcclient.OutgoingCallActivity.DIAL_MODE";

	private static final String TAG = "OutgoingCallActivity";

	/**
	 * Replaced on every onStart; it is unbound before each replacement and in onDestroy.
	 */
	SipServiceWrapper callService;

	String phoneNumber;

	/**
	 * Read from EXTRA_DIAL_MODE; when true, the unregistered list leaves out the GSM entry.
	 */
	private boolean nativeDialer;

	/**
	 * Populates the list of call types that can be manually selected.
	 */
	private void populateCallTypes() {
		List<String> callTypes = new ArrayList<String>(3);
		// Registered gives enterprise and GSM. Unregistered gives enterprise always, callback when
		// allowed, and GSM only outside native dialer mode. For example, unregistered with
		// nativeDialer true and callback not allowed gives a one-row list.
		if (callService.isFullyRegistered()) {
			callTypes.add(getResources().getString(R.string.choose_call_type_reg_enterprise));
			callTypes.add(getResources().getString(R.string.choose_call_type_reg_gsm));
		}
		else {
			callTypes.add(getResources().getString(R.string.choose_call_type_unreg_enterprise));
			boolean enableCallBack = false;
			try {
				// Under isRalvinixProfile, the callback row needs the calling number, callback
				// server host and user call number all non-empty; other profiles always get it. An
				// exception while reading these settings drops only the callback row.
				if(StringUtils.isRalvinixProfile()){
					if(! StringUtils.isEmpty(Settings2.getCallingNumber())
							&& ! StringUtils.isEmpty(Settings2.getCbServerHost())
							&& ! StringUtils.isEmpty(Settings2.getUserCallNumber())){
						enableCallBack = true;
					}
				}else{
					enableCallBack = true;
				}

				if(enableCallBack){
					callTypes.add(getResources().getString(R.string.choose_call_type_unreg_enterprise_callback));
				}
			}
			catch (Exception e) {
				FileLogger.logException(e);
			}
			if (!nativeDialer) {
				callTypes.add(getResources().getString(R.string.choose_call_type_unreg_gsm));
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, callTypes));
	}

	/**
	 * Fired to handle selection of a list item while we are registered.
	 */
	void handleRegisteredSelection(String item) {
		try {
			// Matching is by label text, so an item matching none of the strings does nothing. A
			// RemoteException is logged, and the click listener still finishes the activity
			// afterwards.
			if (getResources().getString(R.string.choose_call_type_reg_enterprise).equals(item)) {
				// Enterprise call.
				callService.getService().subscribe(phoneNumber);
			}
			else if (getResources().getString(R.string.choose_call_type_reg_gsm).equals(item)) {
				// GSM native call.
				SipService.gsmCallRequested = true;
				// The static gsmCallRequested flag is raised before this request and stays raised
				// even if the request throws.
				callService.getService().setOption(phoneNumber, false);
			}
		}
		catch (RemoteException e) {
			FileLogger.logException(e);
		}
	}

	/**
	 * Fired to handle selection of a list item while we are unregistered.
	 */
	void handleUnregisteredSelection(String item) {
		try {
			FileLogger.logDebug(TAG, "handleListItemSelectionUnregistered");
			// Each unregistered option maps to a different service call: setOption with true,
			// removeAccount, or setOption with false after raising gsmCallRequested.
			if (getResources().getString(R.string.choose_call_type_unreg_enterprise).equals(item)) {
				// Enterprise call.
				FileLogger.logDebug(TAG, "--> choose_call_type_unreg_enterprise");
				callService.getService().setOption(phoneNumber, true);
			}
			else if (getResources().getString(R.string.choose_call_type_unreg_enterprise_callback).equals(item)) {
				// Callback.
				FileLogger.logDebug(TAG, "--> choose_call_type_unreg_enterprise_callback");
				callService.getService().removeAccount(phoneNumber);
			}
			else if (getResources().getString(R.string.choose_call_type_unreg_gsm).equals(item)) {
				// GSM native call.
				FileLogger.logDebug(TAG, "--> choose_call_type_unreg_gsm | native dialer called");
				SipService.gsmCallRequested = true;
				callService.getService().setOption(phoneNumber, false);
			}
		}
		catch (RemoteException e) {
			FileLogger.logException(e);
		}		
	}

	// Set a listener for call selection.
	private void setItemClickListener() {
		getListView().setOnItemClickListener(new CallTypeClickListener(this));
	}

	@Override
	public final void onConnected() {
		FileLogger.logDebug(TAG, "onBind() - Enter");
		populateCallTypes();
		setItemClickListener();
		FileLogger.logDebug(TAG, "onBind() - Exit");
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		FileLogger.logDebug(TAG, "onCreate() - Enter");
		// Set the background.
		ListView lstTypes = getListView();
		// A transparent cache color hint keeps the list from painting its default scroll color
		// over the white background while scrolling.
		lstTypes.setCacheColorHint(0);
		lstTypes.setBackgroundColor(getResources().getColor(R.color.white));
		setTitle(R.string.app_name);
		super.onCreate(savedInstanceState);		
		FileLogger.logDebug(TAG, "onCreate() - Exit");
	}

	@Override
	public void onDestroy() {
		FileLogger.logDebug(TAG, "onDestroy() - Enter");
		// Relies on onStart having run, since callService is created there.
		callService.unbind();
		super.onDestroy();
		FileLogger.logDebug(TAG, "onDestroy() - Exit");
	}

	@Override
	public void onStart() {
		FileLogger.logDebug(TAG, "onStart() - Enter");
		super.onStart();
		// Unbinds the wrapper from an earlier start before creating a new one, so restarts don't
		// stack bindings.
		if (callService != null) {
			callService.unbind();
		}
		callService = new SipServiceWrapper(this, null, this);
		// Get the information passed to the client.
		phoneNumber = getIntent().getExtras().getString(EXTRA_PHONE);
		// The extras bundle must be present; a missing dial mode reads as false, so the GSM row is
		// offered.
		nativeDialer = getIntent().getExtras().getBoolean(EXTRA_DIAL_MODE);
		FileLogger.logDebug(TAG, "onStart() - Exit");
	}
}
