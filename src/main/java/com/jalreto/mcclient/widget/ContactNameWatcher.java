package com.jalreto.mcclient.widget;

import android.text.Editable;
import android.text.TextWatcher;

import com.ralvinix.amcplus.gui.R;

/**
 * Contact name watcher updates the contact name when the 
 * name field changes and enables the save button.
 */
final class ContactNameWatcher implements TextWatcher {

	final ContactPickerFragment owner;
	
	ContactNameWatcher(ContactPickerFragment owner) {
		this.owner = owner;
	}

	/*
	 * (non-Javadoc)
	 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
	 */
	@Override
	public final void afterTextChanged(Editable s) {

		// contactsLoaded works as a one-shot skip flag. A change while it is set only clears it. A
		// real edit stores the name and sets the flag before refreshTab(0), so the next change is
		// ignored.
		if (!ContactBadgeCreator.contactsLoaded) { 
			if (!ContactBadgeCreator.contactName.equals(ContactPickerFragment.nameField.getText().toString())) {
				ContactBadgeCreator.contactName = ContactPickerFragment.nameField.getText().toString();
		        ContactBadgeCreator.contactsLoaded = true;
		        ContactBadgeCreator.refreshTab(0);
			}
		}
		else {
			ContactBadgeCreator.contactsLoaded = false;
		}

		// Unlike displayContactInfo2, this checks only that some number exists, not which one is
		// selected.
		if (!(ContactBadgeCreator.contactNumbers.isEmpty()) && ContactPickerFragment.nameField.getText().toString().length() > 0 && 
				!(ContactPickerFragment.nameField.getText().toString().equals(owner.getString(R.string.name)))) {
			ContactPickerFragment.saveButton.setEnabled(true);
		}
		else {
			ContactPickerFragment.saveButton.setEnabled(false);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// empty : not used
	}

	/*
	 * (non-Javadoc)
	 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
		// empty : not used
	}

	
}
