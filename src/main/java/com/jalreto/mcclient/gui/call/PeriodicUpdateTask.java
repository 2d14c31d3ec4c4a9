package com.jalreto.mcclient.gui.call;

/**
 * Runs every second while an incoming call rings: each run asks the ringer to ring again (the
 * ringtone plays once per start; a start while it still plays changes nothing). Cancelled by
 * CallCard.stopTimerAndRingtone.
 */
final class PeriodicUpdateTask implements Runnable {

    final CallCard card;

    PeriodicUpdateTask(CallCard card) {
        this.card = card;
    }

    @Override
    public final void run() {
        card.ringtonePlayer.start();
    }
}
