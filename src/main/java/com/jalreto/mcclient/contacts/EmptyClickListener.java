/*
 * Click listener set on each whole list row; its onClick ignores the click.
 */
package com.jalreto.mcclient.contacts;

import android.view.View;

final class EmptyClickListener implements View.OnClickListener {
	final RecentCallsAdapter adapter;

	EmptyClickListener(RecentCallsAdapter fragment) {
		adapter = fragment;
	}

	@Override
	public final void onClick(View paramView) {
	}
}
