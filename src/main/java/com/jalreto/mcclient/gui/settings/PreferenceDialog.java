package com.jalreto.mcclient.gui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.Preference;

/**
 * A PreferenceDialog-object can be used to build a Dialog, which
 * is shown by using <code>show</code>, building and showing
 * its related dialog inside the ui-activity in which this dialog object
 * is created.
 * All of these dialogs provide a <code>getValue</code>-method, which will return
 * a <code>String</code>-representation of the value chosen inside the dialog.
 */
public abstract class PreferenceDialog {

    /**
     * OnClickListener for handling "positive" result with OK-Button
     */
    private DialogInterface.OnClickListener positiveListener = new PositiveClickListener(this);

    /**
     * OnClickListener for handling "negative" result with Cancel-Button
     */
    private DialogInterface.OnClickListener negativeListener = new NegativeClickListener(this);

    /// The dialog builder of this dialog. Will be built after construction of
    /// it.
    protected final AlertDialog.Builder builder;

    /// The dialog which was translated from the Builder at
    /// PreferenceDialog.show(). It is <code>null</code> at construction time.
    protected AlertDialog dialog;

    /// The callback which handles all negative and positive results of this
    /// PreferenceDialog.
    DialogCallback callback;

    /// The preference to which this dialog refers.
    private final Preference preference;

    /**
     * Creates a PreferenceDialog-object with the given title.
     * @param pContext Context in which this dialog will be built
     * @param pPreference the preference to which this dialog will refer
     * @param pTitleId String-resource id of the title which will be set before
     * the AlertDialog will be displayed
     */
    public PreferenceDialog(Context pContext, Preference pPreference,
            int pTitleId) {
        // The title is resolved from resources right away, so pContext must not be null.
        this(pContext, pPreference, pContext.getResources().getString(pTitleId));
    }

    /**
     * Creates a PreferenceDialog-object with the given title.
     * @param pContext Context in which this dialog will be built
     * @param pPreference the preference to which this dialog will refer
     * @param pTitle title will be set before the <code>AlertDialog</code> will be displayed
     */
    private PreferenceDialog(Context pContext, Preference pPreference,
            String pTitle) {
        // The listener fields are initialized before this body runs, so the buttons below receive
        // non-null listeners.
        preference = pPreference;
        // The builder is created here so that subclasses can add their items or view after calling
        // super.
        builder = new AlertDialog.Builder(pContext);
        builder.setTitle(pTitle);
        builder.setPositiveButton(android.R.string.ok, positiveListener);
        builder.setNegativeButton(android.R.string.cancel, negativeListener);

        // the Cancel button support
        builder.setOnKeyListener(new DialogKeyListener(this));
    }

    /**
     * Abstract method for getting the value of this dialog as
     * String, which might then be interpreted and converted by the
     * Preference which handles this dialog.
     * @return the value of this dialog as String
     */
    public abstract String getValue();

    /**
     * Sets the callback for getting the "positive" or "negative" result after
     * the <code>PreferenceDialog</code> has finished by the user, which will be
     * forwarded by the <code>AlertDialog</code> with its
     * standard-OK-/Cancel-buttons.
     * @param pCallback callback
     */
    public final void setCallback(DialogCallback pCallback) {
        // The callback may be null or set after show. The listeners read this field at click time
        // and skip the call when it is null.
        callback = pCallback;
    }

    /**
     * Create this dialog and show it on screen
     */
    public final void show() {
        // Each call creates a new AlertDialog from the same builder, and dialog holds only the
        // latest one. Builder changes made afterwards apply only to later calls.
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Gets the preference to which this dialog was attached.
     * @return the preference to which this dialog was attached.
     */
    public final Preference getPreference() {
        return preference;
    }

}
