package com.jalreto.mcclient.widget;

import android.text.Editable;
import android.text.TextWatcher;

import com.ralvinix.amcplus.gui.R;

final class NameTextWatcher implements TextWatcher {
	private final ContactBadgeCreatorFragment owner;

	NameTextWatcher(ContactBadgeCreatorFragment contactBadgeCreatorFragment) {
		owner = contactBadgeCreatorFragment;
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{}
	
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{}
	
	public void afterTextChanged(Editable s)
	{
		// contactsLoaded is a one-shot guard. After a differing name is stored and refreshTab(1)
		// runs, the next call only clears the flag instead of storing again.
		if (!ContactBadgeCreator.contactsLoaded
				&& (!ContactBadgeCreator.contactName.equals(ContactBadgeCreatorFragment.nameEditText.getText().toString()))) {
			// only update the contact name if it differs
			ContactBadgeCreator.contactName = ContactBadgeCreatorFragment.nameEditText
					.getText().toString();
			// set contactName and refresh ui
			ContactBadgeCreator.contactsLoaded = true;
			ContactBadgeCreator.refreshTab(1);
		} else
			ContactBadgeCreator.contactsLoaded = false;

		// enable save button if all fields have something entered by user
		String nameText = ContactBadgeCreatorFragment.nameEditText.getText().toString();
		String noText = ContactBadgeCreatorFragment.numberEditText.getText().toString();
		String imText = ContactBadgeCreatorFragment.imEditText.getText().toString();
		// An empty or placeholder name disables the save button. Saving needs a real name
		// plus a real number or IM, where "im" is the IM placeholder.
		if (nameText.length() > 0 && !nameText.equals(owner.getString(R.string.name)))
		{
			ContactBadgeCreator.contactName = nameText;
			// if neither number nor im is selected for save the button is disabled
			if ((noText.length() > 0 && !noText.equals(owner.getString(R.string.sip_features_number_label)))
				|| (imText.length() > 0 && !imText.equals("im")))
			// if name, check other fields.  
				ContactBadgeCreatorFragment.saveButton.setEnabled(true);
			else
				ContactBadgeCreatorFragment.saveButton.setEnabled(false);
		}
		else
			ContactBadgeCreatorFragment.saveButton.setEnabled(false);
	}
}
