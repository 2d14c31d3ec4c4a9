/*
 * Re-checks the save button whenever the number field changes, reading all three fields from the
 * fragment's static views. A real number is stored in ContactBadgeCreator.phoneNumber and enables
 * saving only together with a real name.
 */
package com.jalreto.mcclient.widget;

import android.text.Editable;
import android.text.TextWatcher;

import com.ralvinix.amcplus.gui.R;

final class NumberTextWatcher implements TextWatcher {
	private final ContactBadgeCreatorFragment owner;

	NumberTextWatcher(ContactBadgeCreatorFragment contactBadgeCreatorFragment) {
		owner = contactBadgeCreatorFragment;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{}

	public void onTextChanged(CharSequence s, int start, int before, int count)
	{}

	public void afterTextChanged(Editable s)
	{
		// enable save button if all fields have something entered by user
		String noText = ContactBadgeCreatorFragment.numberEditText.getText().toString();
		String nameText = ContactBadgeCreatorFragment.nameEditText.getText().toString();
		String imText = ContactBadgeCreatorFragment.imEditText.getText().toString();
		// An empty entry or the number label counts as no number; then the button is turned off
		// only if the IM is also empty or "im", otherwise its state is left unchanged.
		if (noText.length() > 0 && !noText.equals(owner.getString(R.string.sip_features_number_label)))
		{
			ContactBadgeCreator.phoneNumber = noText;
			// if no name is entered the button is disabled
			if (nameText.length() > 0 && !nameText.equals(owner.getString(R.string.name)))
				ContactBadgeCreatorFragment.saveButton.setEnabled(true);
			else
				ContactBadgeCreatorFragment.saveButton.setEnabled(false);		
		}
		else if (imText.length() == 0 ||  imText.equals("im"))
			ContactBadgeCreatorFragment.saveButton.setEnabled(false);
	}
}
