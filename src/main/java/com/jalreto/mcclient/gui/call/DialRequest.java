package com.jalreto.mcclient.gui.call;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.util.Feature;
import com.jalreto.util.StringUtils;

/**
 * Rows of the in-call features list: one text row per feature in the view's features list, as
 * the features menu shows them.
 */
final class DialRequest extends BaseAdapter {

	final InCallFeaturesView view;

	/** The byte only tells this signature apart and is not used. */
	DialRequest(InCallFeaturesView view, byte unused) {
		this.view = view;
	}

	@Override
	public final int getCount() {
		return view.features == null ? 0 : view.features.size();
	}

	@Override
	public final Object getItem(int position) {
		return view.features.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		TextView row = (TextView) convertView;
		if (row == null) {
			row = (TextView) view.inflater.inflate(StringUtils.isDefaultTheme() ? R.layout.feature_list_item
					: R.layout.feature_list_item_theme_black, parent, false);
		}
		row.setText(((Feature) getItem(position)).getDisplayName());
		return row;
	}
}
