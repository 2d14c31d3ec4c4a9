package com.jalreto.mcclient.gui.settings;

/**
 * A <code>DialogCallback</code> will be used by a <code>PreferenceDialog</code>
 * to forward the final result of that PreferenceDialog after it has finished
 * by the user.
 */
public interface DialogCallback {
    /**
     * Receives the positive result with OK-Button of a PreferenceDialog.
     */
    public abstract void onConfirm();

    /**
     * Receive the negative result with Cancel-Button of a PreferenceDialog.
     */
    public abstract void onCancel();
}
