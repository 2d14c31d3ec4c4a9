package com.jalreto.mcclient.contacts;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The view holder pattern lets the application keep the views associated to
 * a data entry in a structure thereby allowing the application to quickly
 * access them later on
 */

final class ViewHolder2 {
	/**
	 * Filled once when a row is inflated, then reused each time the row is recycled.
	 */
	public TextView labelView;
	public ImageView flagView;
	public ImageView presenceView;
}
