package com.jalreto.mcclient.gui;

/**
 * The steps (pages) of the activation dialog.
 */
public enum ActivationState {
    /** The trial period has expired: activate now or later. */
    EXIPIRED_TRAIL,
    /** Trial reminder with the remaining days: activate now or later. */
    ACTIVATE_NOW_OR_LATER,
    /** The activation key is being entered. */
    ENTERING_ACTIVATION_KEY,
    /** The key was accepted. */
    ACTIVATION_SUCCESS,
    /** The key was refused. */
    ACTIVATION_FAILED
}
