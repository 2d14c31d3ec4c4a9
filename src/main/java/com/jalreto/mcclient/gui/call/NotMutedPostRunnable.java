package com.jalreto.mcclient.gui.call;

/**
 * Posted right after the call-not-muted-anymore dialog is shown: plays the warning beeps.
 */
final class NotMutedPostRunnable implements Runnable {

    final CallCard card;

    NotMutedPostRunnable(CallCard card) {
        this.card = card;
    }

    @Override
    public final void run() {
        CallCard.playWarningTone();
    }
}
