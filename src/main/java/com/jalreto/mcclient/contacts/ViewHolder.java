/*
 * Caches a row's child views so bindView fills them without looking them up.
 */
package com.jalreto.mcclient.contacts;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class ViewHolder {
	TextView nameView;
	TextView labelView;
	TextView numberView;
	TextView dateView;
	ImageView typeIcon;
	View callButton;
}
