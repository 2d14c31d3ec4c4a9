package com.jalreto.mcclient.gui;

/**
 * Receives the result of the license activation done through
 * {@link ActivationDialog}.
 */
public interface ActivationListener {

    /**
     * Called when the activation dialog is finished.
     * @param activated true if a valid key was entered, false if the
     *                  activation was cancelled or quit
     */
    void onResult(boolean activated);
}
