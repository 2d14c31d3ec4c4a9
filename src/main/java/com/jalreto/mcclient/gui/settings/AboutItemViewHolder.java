package com.jalreto.mcclient.gui.settings;

import android.widget.TextView;

/**
 * Holder class for caching inflated list
 * item views.
 */
final class AboutItemViewHolder {
	/**
	 * Filled once per inflated row and stored as the view's tag, so reused rows skip the
	 * findViewById lookups.
	 */
	TextView titleView;
	TextView summaryView;
}
