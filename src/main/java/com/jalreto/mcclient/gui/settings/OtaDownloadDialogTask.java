/*
 * Builds and shows the OTA download form. OtaSettings.startOtaDownload posts it to the main looper
 * for the Ralvinix profile. The form has a label and phone-type field for the calling number,
 * prefilled from Settings2 when one is stored, then a second one for the phone number. Both fields
 * go to OtaDownloadListener, which reads them once OK is pressed.
 */
package com.jalreto.mcclient.gui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.Settings2;

/**
 * Asks for the calling number and the phone number the PBX configuration is downloaded for
 * (OtaDownloadListener); Cancel reports message 4 (CancelClickListener). Runs on the UI thread.
 */
final class OtaDownloadDialogTask implements Runnable {
	final OtaSettings owner;
	final Context context;

	OtaDownloadDialogTask(OtaSettings owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

	/**
	 * Adds a label and, below it, a single-line phone-keypad field; the order of calls sets the
	 * top-to-bottom order in the vertical layout.
	 */
	private EditText addField(LinearLayout layout, int label) {
		TextView labelView = new TextView(context);
		labelView.setText(label);
		layout.addView(labelView);
		EditText field = new EditText(context);
		field.setInputType(InputType.TYPE_CLASS_PHONE);
		field.setSingleLine(true);
		layout.addView(field);
		return field;
	}

	public final void run() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		EditText callingNumber = addField(layout,
				R.string.ralvinix_settings_mcconfig_calling_number_settings_label);
		// A null stored number leaves the field empty; the phone number field is never prefilled.
		String stored = Settings2.getCallingNumber();
		if (stored != null)
			callingNumber.setText(stored);
		EditText phoneNumber = addField(layout,
				R.string.ralvinix_settings_mcconfig_phone_number_settings_label);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(layout);
		builder.setTitle(R.string.menu_ota_download);
		builder.setPositiveButton(R.string.dialog_ok, new OtaDownloadListener(owner,
				callingNumber, phoneNumber, context));
		// Not cancelable: the back key and outside taps do not dismiss it, so the dialog ends only
		// through OK or Cancel.
		builder.setCancelable(false).setNegativeButton(R.string.dialog_cancel,
				new CancelClickListener(owner));
		builder.create().show();
	}
}
