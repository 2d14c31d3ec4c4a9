package com.jalreto.mcclient.gui.call;

import com.jalreto.mcclient.service.FileLogger;

/**
 * Runs SipService.callbackTimeout after the card entered CALLBACK. If the callback call has not
 * come in by then (the card still waits in CALLBACK), the card is closed.
 */
final class CallbackCheckTask implements Runnable {

    final CallCard card;

    CallbackCheckTask(CallCard card) {
        this.card = card;
    }

    @Override
    public final void run() {
        if (CallCard.viewState == CallState.CALLBACK) {
            FileLogger.logDebug("CallbackCheckTask", "no callback call came in; closing the call card");
            card.finish();
        }
    }
}
