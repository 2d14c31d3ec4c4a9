package com.jalreto.mcclient.gui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.ralvinix.amcplus.gui.R;

/**
 * Reminds the user while roaming that automatic handover is on and offers to switch it off
 * (RoamingReminderYesListener); Cancel leaves it on (RoamingReminderNoListener). Either way the
 * activity closes.
 */
public class RoamingReminderActivity extends Activity {

	static final int DIALOG_REMINDER = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showDialog(DIALOG_REMINDER);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != DIALOG_REMINDER)
			return null;
		return new AlertDialog.Builder(this)
				.setMessage(R.string.roaming_handover_reminder)
				.setCancelable(false)
				.setPositiveButton(R.string.dialog_ok, new RoamingReminderYesListener(this))
				.setNegativeButton(R.string.dialog_cancel, new RoamingReminderNoListener(this))
				.create();
	}
}
