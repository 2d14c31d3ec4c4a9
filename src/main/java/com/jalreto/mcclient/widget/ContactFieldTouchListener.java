/*
 * Unlocks the name field on touch: onCreateView sets its input type to none, and each touch
 * switches it to plain text before passing the event on to the field.
 */
package com.jalreto.mcclient.widget;

import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;

final class ContactFieldTouchListener implements View.OnTouchListener {
	private final ContactBadgeCreatorFragment owner;

	ContactFieldTouchListener(
			ContactBadgeCreatorFragment contactBadgeCreatorFragment) {
		owner = contactBadgeCreatorFragment;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		ContactBadgeCreatorFragment.nameEditText.setInputType(InputType.TYPE_CLASS_TEXT);
		ContactBadgeCreatorFragment.nameEditText.onTouchEvent(event);
		// Returning true marks the touch as handled here, since the field already received it
		// above.
		return true;
	}
}
