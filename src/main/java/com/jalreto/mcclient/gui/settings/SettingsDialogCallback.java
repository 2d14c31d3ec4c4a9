package com.jalreto.mcclient.gui.settings;

/**
 * Dialog callback for a settings dialog. When the callback is "positive", the
 * activity checks the entered value and marks itself changed; in both cases the
 * display is refreshed.
 */
final class SettingsDialogCallback
	implements DialogCallback {

	final BaseEditableSettingsActivity activity;

	SettingsDialogCallback(BaseEditableSettingsActivity activity) {
		this.activity = activity;
	}

    /**
     * Cancel only refreshes the display. dirty is left as it was.
     */
    public final void onCancel() {
        // Refresh list display with all current values
        activity.refreshDisplay(this.activity);
    }

    public final void onConfirm() {
        boolean result = activity.canEdit();
        // dirty only goes from false to true here. A later false result never clears it.
        if (!this.activity.dirty) {
            this.activity.dirty = result;
        }
        activity.refreshDisplay(this.activity);
        
        activity.isReadOnly();
    }
}
