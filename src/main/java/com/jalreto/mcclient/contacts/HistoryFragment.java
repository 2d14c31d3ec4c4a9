package com.jalreto.mcclient.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.app.ListFragment;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.util.StringUtils;

/**
 * The call history tab: the call log, newest first, either all calls or one call type as chosen
 * in the dialog behind the header. RecentCallsAdapter shows the rows and looks up names and
 * labels; its call icon calls the number back.
 */
public final class HistoryFragment extends ListFragment {

	/**
	 * Token of the call log query, so a new query cancels the one still pending.
	 */
	private static final int QUERY_TOKEN = 53;

	/**
	 * Call log columns. RecentCallsAdapter reads 1 number, 2 date, 4 type, 5 cached name, 6 cached
	 * number type and 7 cached number label by index.
	 */
	static final String[] callLogProjection = new String[] {
		CallLog.Calls._ID,
		CallLog.Calls.NUMBER,
		CallLog.Calls.DATE,
		CallLog.Calls.DURATION,
		CallLog.Calls.TYPE,
		CallLog.Calls.CACHED_NAME,
		CallLog.Calls.CACHED_NUMBER_TYPE,
		CallLog.Calls.CACHED_NUMBER_LABEL
	};

	/**
	 * PhoneLookup columns, read by index in RecentCallsAdapter.lookupContact: 0 contact id, 1 name,
	 * 2 number type, 3 number label, 4 the contact's number, which is shown formatted.
	 */
	static final String[] phoneLookupProjection = new String[] {
		ContactsContract.PhoneLookup._ID,
		ContactsContract.PhoneLookup.DISPLAY_NAME,
		ContactsContract.PhoneLookup.TYPE,
		ContactsContract.PhoneLookup.LABEL,
		ContactsContract.PhoneLookup.NUMBER
	};

	/**
	 * Used by the adapter's worker thread for the lookups and the call log updates.
	 */
	static ContentResolver contentResolver;

	RecentCallsAdapter adapter;
	private RecentCallsQueryHandler queryHandler;

	/**
	 * The header showing the current choice; choices come from R.array.history_types, where index
	 * 0 is all calls and 1 to 3 are the CallLog.Calls types incoming, outgoing and missed.
	 */
	TextView choiceText;
	CharSequence[] choices;
	int selectedIndex = 0;

	static String formatNumber(String number) {
		return PhoneNumberUtils.formatNumber(number);
	}

	/**
	 * Returns false for an empty number and true once a call is started. A normal call finishes
	 * the host activity when it is a DialtactsActivity; a direct call (long press) shows the call
	 * options instead, as the dial pad does.
	 */
	boolean callNumber(String number, boolean direct) {
		if (StringUtils.isEmpty(number)) {
			return false;
		}

		Activity uiActivity = getActivity();
		if (!(uiActivity instanceof DialtactsActivity)) {
			uiActivity = null;
		}

		if (!direct) {
			SipService.getInstance().call(number);
			// if this is the top activity close it
			if (uiActivity != null) {
				uiActivity.finish();
			}
		} else {
			SipService.getInstance().showCallOptions(number, getActivity(), uiActivity);
		}
		return true;
	}

	/**
	 * Queries the call log again for the current choice; the result goes to the adapter through
	 * RecentCallsQueryHandler.
	 */
	void refresh() {
		queryHandler.cancelOperation(QUERY_TOKEN);
		String selection = null;
		String[] selectionArgs = null;
		if (selectedIndex > 0) {
			selection = CallLog.Calls.TYPE + " = ?";
			selectionArgs = new String[] { String.valueOf(selectedIndex) };
		}
		queryHandler.startQuery(QUERY_TOKEN, null, CallLog.Calls.CONTENT_URI, callLogProjection,
				selection, selectionArgs, CallLog.Calls.DEFAULT_SORT_ORDER);
	}

	void showChoiceDialog() {
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.recentCalls_change_call_type)
				.setItems(choices, new DialogChoiceListener(this))
				.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentResolver = getActivity().getContentResolver();
		choices = getResources().getTextArray(R.array.history_types);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.recent_calls, container, false);
		choiceText = (TextView) rootView.findViewById(R.id.callTypeText);
		choiceText.setText(choices[selectedIndex]);
		rootView.findViewById(R.id.callType).setOnClickListener(new ButtonClickListener(this));
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new RecentCallsAdapter(this);
		setListAdapter(adapter);
		queryHandler = new RecentCallsQueryHandler(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Names may have changed while away: the cache is dropped, the log queried again, and the
		// lookup worker restarts after the next draw.
		adapter.clearCache();
		adapter.preDrawListener = null;
		refresh();
	}

	@Override
	public void onPause() {
		adapter.stop();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		adapter.stop();
		// closes the cursor the adapter holds
		adapter.changeCursor(null);
	}
}
