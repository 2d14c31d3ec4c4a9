package com.jalreto.mcclient.gui.features;

/**
 * Hold and resume actions.
 */
public enum FeatureHoldAction {
    /**
     * Only two values, so a switch on this enum has no other case.
     */
    HOLD,
    RESUME
}
