package com.jalreto.mcclient.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * Contact touch listener allows input on the name field 
 * when touched.
 */
final class ContactTouchListener implements View.OnTouchListener {

	final ContactPickerFragment owner;
	
	ContactTouchListener(ContactPickerFragment owner) {
		this.owner = owner;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		// Input type 1 is text input, so the first touch makes the field editable.
		ContactPickerFragment.nameField.setInputType(1);
		ContactPickerFragment.nameField.onTouchEvent(event);

		// Returning true consumes the event after it has been forwarded to the field.
		return true;
	}
}
