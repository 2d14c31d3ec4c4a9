/*
 * Holds the label, bitmap icon and numeric id of one dialpad chooser row; the dialer's item click
 * handler switches on the id.
 */
package com.jalreto.mcclient.contacts;

import android.graphics.Bitmap;

final class ChooserItem {
    Bitmap icon;
    String label;
    int itemId; // Should be one of ITEM_ID_XXX

    private ChooserItem(String label, Bitmap icon, int itemId) {
        this.label = label;
        this.icon = icon;
        this.itemId = itemId;
    }
}
