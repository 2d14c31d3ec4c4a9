package com.jalreto.mcclient.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.util.StringUtils;

/**
 * Fragment for entering a contact badge manually.
 */
public class ContactBadgeCreatorFragment extends Fragment implements android.view.View.OnClickListener
{
	// debugging
	static final String TAG = "ContactBadgeCreator";

	private View rootView;
	/**
	 * The views and context are static so the text watchers and the touch listener can reach them.
	 * They hold whatever the last onCreateView created.
	 */
	private static Context activity;
	// Android text fields
	static EditText nameEditText;
	static EditText numberEditText;
	static EditText imEditText;
	// Android buttons
	static Button saveButton;
	private Button cancelButton;

	/**
	 * Must only be called after onCreateView has assigned the static fields.
	 */
	protected static void onContactPickerResult() 
	{
		FileLogger.logDebug(TAG, "ContactBadgeCreatorFragment - activityResult" );
	
		// show the picked contact
		refreshFieldsAndSaveState();

	}

	/**
	 * Copies the stored values as they are, without the name placeholder that
	 * refreshFieldsAndSaveState substitutes.
	 */
	protected static void populateFields() {
		
		nameEditText.setText(ContactBadgeCreator.contactName);
		numberEditText.setText(ContactBadgeCreator.phoneNumber);
		imEditText.setText(ContactBadgeCreator.contactIm);
	}
	
	
	private void attachTextWatchers() {
		// activate app status response when fields are updated
		numberEditText.addTextChangedListener(new NumberTextWatcher(this));
		nameEditText.addTextChangedListener(new NameTextWatcher(this));
		imEditText.addTextChangedListener(new ImTextWatcher(this));
		saveButton.setOnClickListener(this); // OnClick interface	
		cancelButton.setOnClickListener(this);	
	}
	
	/**
	 * Finishes with the entered contact.
	 */
	private static void saveContact()
	{
		ContactBadgeCreator.finishWithContact(
				ContactBadgeCreator.contactName, ContactBadgeCreator.phoneNumber, ContactBadgeCreator.contactIm);
	}

	/**
	 * Finishes without saving the contact.
	 */
	private static void  cancelContact()
	{
		ContactBadgeCreator.finishWithCancel();
	}
	/** 
	 * Fills the fields from the stored contact and then updates the enablement of the save button.
	 */
	private static void refreshFieldsAndSaveState()
	{
			// An empty name shows the R.string.name placeholder, which the save check below treats
			// as empty.
			if (StringUtils.isNotEmpty(ContactBadgeCreator.contactName))
				nameEditText.setText(ContactBadgeCreator.contactName);
			else
				nameEditText.setText(activity.getString(R.string.name));
			numberEditText.setText(ContactBadgeCreator.phoneNumber);
			imEditText.setText(ContactBadgeCreator.contactIm);
			
			// Placeholders count as empty. Saving needs a real number and a real name; IM is not
			// considered here.
			if (StringUtils.isNotEmpty(ContactBadgeCreator.phoneNumber)
					&& !ContactBadgeCreator.phoneNumber.equals(activity.getString(R.string.sip_features_number_label))
					&& StringUtils.isNotEmpty(ContactBadgeCreator.contactName)
							&& !ContactBadgeCreator.contactName.equals(activity.getString(R.string.name)))
				// if neither is empty, enable save button
				saveButton.setEnabled(true);
			else
				// else disable save button
				saveButton.setEnabled(false);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btnSave2:
				// Saves the values stored in ContactBadgeCreator, which the watchers keep in step
				// with the fields, rather than the field text itself.
				ContactBadgeCreator.finishWithContact(ContactBadgeCreator.contactName,ContactBadgeCreator.phoneNumber,ContactBadgeCreator.contactIm);
				break;
			case R.id.btnCancel2:
				ContactBadgeCreator.finishWithCancel();
				break;
			default:
				break;
		}
		
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.contact_picker_manually, container, false);
		activity = getActivity();
		
		// text fields
		nameEditText = (EditText) rootView.findViewById(R.id.textName2);
		numberEditText = (EditText) rootView.findViewById(R.id.textNr);
		imEditText = (EditText) rootView.findViewById(R.id.textIm);
		// action buttons
		saveButton = (Button) rootView.findViewById(R.id.btnSave2);
		cancelButton = (Button) rootView.findViewById(R.id.btnCancel2);
		
		// hide and disable im
		imEditText.setVisibility(View.GONE);
		imEditText.setEnabled(false);
		
		// disable changes for name
		nameEditText.setInputType(InputType.TYPE_NULL);

		// turn on input when name field is touched
		nameEditText.setOnTouchListener(new ContactFieldTouchListener(this));

		// populate the fields with the last entries
		try {
			// Runs before attachTextWatchers so these setText calls do not fire the watchers and
			// their refreshTab logic. An exception here is only logged, and the listeners are
			// still attached.
			refreshFieldsAndSaveState();
		} catch (Exception e) {
			StringUtils.logException("ContactPicker", "Exception while displaying contact info", e);
		}

		// attach listeners so that any change of field input triggers logic to 
		// validate fields
		attachTextWatchers();

		WidgetStatusService.isSipServiceRunning(activity);
		return rootView;
	}
}
