/*
 * Backs a list of exactly three chooser rows. getItem returns the matching entry of a fixed
 * three-slot array. getView reuses or inflates a row layout and fills its text and icon from that
 * entry. Any exception while filling a row is logged under the dialer's tag, and the row view is
 * still returned.
 */
package com.jalreto.mcclient.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.util.StringUtils;

final class DialpadChooserAdapter extends BaseAdapter {

    private static final int ITEM_COUNT = 3;
    /**
     * Values stored in ChooserItem.itemId; onItemClick in the dialer accepts these three ids.
     */
    static final int ITEM_ID_FIRST = 101;
    static final int ITEM_ID_SECOND = 102;
    static final int ITEM_ID_THIRD = 103;

    private LayoutInflater inflater;
    private ChooserItem[] items = new ChooserItem[ITEM_COUNT];

    private DialpadChooserAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount() {
        return ITEM_COUNT;
    }

    @Override
    public final Object getItem(int position) {
        // position must lie between 0 and 2, or the array index throws.
        return items[position];
    }

    @Override
    public final long getItemId(int position) {
        // The row position doubles as its id, so ids run from 0 to 2 rather than taking the
        // ITEM_ID values.
        return position;
    }

    @Override
    public final View getView(int position, View converView, ViewGroup parent) {
        View view = converView;
        // A recycled row from the list is reused; otherwise a new row is inflated without being
        // attached to parent.
        if (view == null) {
            view = inflater.inflate(R.layout.dialpad_chooser_list_item, null);
        }

        try {
            TextView label = (TextView) view.findViewById(R.id.text);
            label.setText(items[position].label);

            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            icon.setImageBitmap(items[position].icon);
        }
        catch (Exception e) {
            StringUtils.logException("TwelveKeyDialer", e);
        }

        return view;
    }

} // class DialpadChooserAdapter
