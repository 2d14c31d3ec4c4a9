package com.jalreto.mcclient.gui.call;

/**
 * Trigger listener of the {@link SlidingTab}: told which handle was slid across.
 */
public interface CallCardListener {

    /**
     * @param value {@link SlidingTab#ANSWER} (1) when the answer handle was slid, {@link
     *            SlidingTab#REJECT} (2) for the reject handle
     */
    void setActiveCallsCount(int value);
}
