/*
 * Closes the PhoneCover screen when its cancel button is clicked.
 */
package com.jalreto.mcclient.gui;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
	final PhoneCover activity;

	CancelClickListener(PhoneCover phonecover) {
		activity = phonecover;
	}

	@Override
	public final void onClick(View view) {

		activity.finish();
	}
}
