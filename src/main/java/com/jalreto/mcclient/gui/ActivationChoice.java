package com.jalreto.mcclient.gui;

/**
 * The way the activation dialog was entered; decides where Cancel on the
 * key entry page goes back to.
 */
public enum ActivationChoice {
    /** Entered from the trial reminder. */
    ACTIVATE_NOW_OR_LATER,
    /** Entered from the license expired page. */
    LICENSE_EXPIRED,
    /** Key entry started directly (licensing settings). */
    KEY_INPUT_STARTED
}
