/*
 * Re-checks the save button whenever the IM field changes, reading all three fields from the
 * fragment's static views. A real IM entry is stored in ContactBadgeCreator.contactIm and enables
 * saving only together with a real name.
 */
package com.jalreto.mcclient.widget;

import android.text.Editable;
import android.text.TextWatcher;

import com.ralvinix.amcplus.gui.R;

final class ImTextWatcher implements TextWatcher {
	private final ContactBadgeCreatorFragment owner;

	ImTextWatcher(ContactBadgeCreatorFragment contactBadgeCreatorFragment) {
		owner = contactBadgeCreatorFragment;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{}
	
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{}
	
	public void afterTextChanged(Editable s)
	{
		// enable save button if all fields have something entered by user
		String imText = ContactBadgeCreatorFragment.imEditText.getText().toString();
		String noText = ContactBadgeCreatorFragment.numberEditText.getText().toString();
		String nameText = ContactBadgeCreatorFragment.nameEditText.getText().toString();
		// An empty entry or the literal "im" counts as no IM; then the button is turned off only
		// if the number is also missing or its placeholder, otherwise its state is left unchanged.
		if (imText.length() > 0 && !imText.equals("im"))
		{
			ContactBadgeCreator.contactIm = imText;
			// if no name is entered the button is disabled
			if (nameText.length() > 0 && !nameText.equals(owner.getString(R.string.name)))
				ContactBadgeCreatorFragment.saveButton.setEnabled(true);
			else
				ContactBadgeCreatorFragment.saveButton.setEnabled(false);		
		}
		else if (noText.length() == 0 ||  noText.equals(owner.getString(R.string.sip_features_number_label)))
			ContactBadgeCreatorFragment.saveButton.setEnabled(false);
	}
}
