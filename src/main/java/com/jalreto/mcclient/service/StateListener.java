package com.jalreto.mcclient.service;

/**
 * Listener to be called when the service state changed.
 *
 */
public interface StateListener {
    /**
     * Called when the service state changed.
     *
     * @param state New service state update
     */
    void onStateChanged(int state);
}
