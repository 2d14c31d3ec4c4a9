package com.jalreto.mcclient.gui.settings;

/**
 * What BaseEditableSettingsActivity keeps across a configuration change: the key and value of
 * the dialog that was open (both null when none was) and whether settings were changed.
 */
final class SettingsState {

    private final String key;
    private final String value;
    private final boolean dirty;

    SettingsState(String key, String value, boolean dirty) {
        this.key = key;
        this.value = value;
        this.dirty = dirty;
    }

    final String getKey() {
        return key;
    }

    final String getValue() {
        return value;
    }

    final boolean isDirty() {
        return dirty;
    }
}
