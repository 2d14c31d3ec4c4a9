/*
 * Stores the index of each item the user taps in its SingleChoiceDialog, so getValue later returns
 * the last tapped index.
 */
package com.jalreto.mcclient.gui.settings;

import android.content.DialogInterface;

/**
 * DialogInterface.OnClickListener for user's selection
 */
final class SingleChoiceListener
	implements DialogInterface.OnClickListener {

	final SingleChoiceDialog owner;

	SingleChoiceListener(SingleChoiceDialog owner) {
		this.owner = owner;
	}

    public final void onClick(DialogInterface pDialog, int pIndex) {
        owner.selectedIndex = pIndex;
    }
}
