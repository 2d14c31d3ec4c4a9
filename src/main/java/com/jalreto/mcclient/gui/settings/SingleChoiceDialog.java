package com.jalreto.mcclient.gui.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;

/**
 * A Dialog that contains single choice list. The <code>getValue</code> method will always return
 * the value, which was previously chosen by the user in the dialog, as the
 * <code>String</code> representation of its index in the displayed array.
 */
public final class SingleChoiceDialog
    extends PreferenceDialog {

    /**
     * 	OnClickListener for handling user's selection
     */
    private DialogInterface.OnClickListener selectionListener = new SingleChoiceListener(this);

    /// The index which the user sets in this dialog.
    int selectedIndex;

    /**
     * Creates a new SingleChoiceDialog object.
     * @param pPreference the preference to which this dialog will refer.
     * @param pTitleId id of the title which will be set before the Alertdialog will be displayed
     * @param pItemListId id of array which contains all items for the single choice list.
     * @param pDefaultValue defaultvalue, which will be set initially. The index refers to item index in the
     * single choice List.
     */
    private SingleChoiceDialog(Context pContext,
                               Preference pPreference,
                               int pTitleId,
                               int pItemListId,
                               int pDefaultValue) {
        super(pContext, pPreference, pTitleId);
        // selectionListener is a field initializer, so it is already assigned once super()
        // returns. The default index both preselects the list item and seeds selectedIndex.
        builder.setSingleChoiceItems(pItemListId, pDefaultValue, selectionListener);
        // If the user confirms without tapping an item, getValue returns this default.
        selectedIndex = pDefaultValue;
    }

    /**
     * Returns the index (in the list of items which were set on construction time) that the user
     * selected last.
     * @return the index which the user set last.
     */
    private int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Returns the value of this dialog to be stored in the preferences with Preference.setValue()
     * Note that this value is not (!) the value which is displayed in the preferences list, but the stored one,
     * that does "work" silently in the background. Thus, the value is no translatable string, but the index in
     * the listed entries chosen by the user.
     */
    public final String getValue() {
        // The index is zero-based, as passed to the click listener. For example, choosing the
        // third item yields "2".
        return Integer.toString(selectedIndex);
    }
}
