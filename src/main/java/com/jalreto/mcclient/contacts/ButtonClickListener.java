/*
 * Click listener that forwards any click on its view to the owning HistoryFragment's
 * showChoiceDialog.
 */
package com.jalreto.mcclient.contacts;

import android.view.View;

final class ButtonClickListener implements View.OnClickListener {
    final HistoryFragment owner;

    ButtonClickListener(HistoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        owner.showChoiceDialog();
    }
}
