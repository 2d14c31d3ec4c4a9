package com.jalreto.mcclient.gui;

/**
 * The state of the activation dialog, kept across a configuration change
 * (see {@link ActivationDialog#saveState()} and
 * {@link ActivationDialog#restoreState(ActivationSnapshot)}).
 */
public final class ActivationSnapshot {

    private ActivationState step;

    private ActivationChoice choice;

    private String activationKey;

    /**
     * Set when the dialog was opened with the secondary (license expired
     * notification) listener of MCClient.
     */
    private boolean secondaryFlow;

    public final ActivationState getStep() {
        return step;
    }

    public final void setStep(ActivationState aStep) {
        step = aStep;
    }

    public final ActivationChoice getChoice() {
        return choice;
    }

    public final void setChoice(ActivationChoice aChoice) {
        choice = aChoice;
    }

    public final String getActivationKey() {
        return activationKey;
    }

    public final void setActivationKey(String aKey) {
        activationKey = aKey;
    }

    public final boolean isSecondaryFlow() {
        return secondaryFlow;
    }

    public final void setSecondaryFlow(boolean secondary) {
        secondaryFlow = secondary;
    }
}
