package com.jalreto.mcclient.gui.settings;

/**
 * <code>InputType</code> defines, which kind of input is expected inside the
 * TextEntryDialog: a password, a phone number or a positive number.
 */
public enum InputType {
    /**
     * Enumeration for a password
     */
    PASSWORD,

    /**
     * Enumeration for any phone number
     */
    PHONE_NUMBER,

    /**
     * Enumeration for any positive number...
     */
    POSITIVE_NUMBER;
}
