package com.jalreto.mcclient.service;

/**
 * This interface allows service functions to check global service state.
 *
 */
public interface StatusChecker {
    /**
     * Checks if the SIP service is enabled.
     *
     * @return boolean true on enabled
     */
    boolean isEnabled();

    /**
     * Checks if the SIP service is busy with something.
     *
     * @return boolean true on busy
     */
    boolean isBusy();
}
