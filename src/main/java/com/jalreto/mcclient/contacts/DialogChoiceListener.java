package com.jalreto.mcclient.contacts;

import android.content.DialogInterface;

final class DialogChoiceListener implements DialogInterface.OnClickListener {
    final HistoryFragment owner;

    DialogChoiceListener(HistoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The index which selects the label from choices, becomes selectedIndex, and then
        // the adapter is told the content changed, which queries the call log again.
        owner.choiceText.setText(owner.choices[which]);
        owner.selectedIndex = which;
        owner.adapter.onContentChanged();
    }
}
