package com.jalreto.mcclient.gui.call;

/**
 * Closes the call card a moment after the call ended, so the end state is seen first.
 */
final class DelayedFinishTask implements Runnable {

    final CallCard card;

    DelayedFinishTask(CallCard card) {
        this.card = card;
    }

    @Override
    public final void run() {
        card.finish();
    }
}
