package com.jalreto.mcclient.service;

/**
 * A feature that waits for a number: its DTMF sequence, the index at which the number goes in
 * and whether the number is the secondary (desk) one. Set through the binder's
 * setOptionWithTimeout; the next outgoing call (message 9) dials the feature with the number and
 * resets it.
 */
public final class PendingFeature {

    private String dtmfSequence = "";
    private int numberIndex = -1;
    private boolean secondary = false;

    public final synchronized String getDtmfSequence() {
        return dtmfSequence;
    }

    /** A null sequence is kept as empty, which means no feature is pending. */
    public final synchronized void setDtmfSequence(String dtmfSequence) {
        this.dtmfSequence = dtmfSequence == null ? "" : dtmfSequence;
    }

    public final synchronized int getNumberIndex() {
        return numberIndex;
    }

    public final synchronized void setNumberIndex(int numberIndex) {
        this.numberIndex = numberIndex;
    }

    public final synchronized boolean isSecondary() {
        return secondary;
    }

    public final synchronized void setSecondary(boolean secondary) {
        this.secondary = secondary;
    }

    /** @return true while a feature waits for its number */
    public final synchronized boolean isActive() {
        return !"".equals(dtmfSequence);
    }
}
