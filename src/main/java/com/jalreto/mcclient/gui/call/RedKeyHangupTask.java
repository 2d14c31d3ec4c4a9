package com.jalreto.mcclient.gui.call;

import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.util.StringUtils;

/**
 * Ends the GSM call on its own thread when the red key is pressed during a GSM call. The screens
 * stay open; they close when the service reports the end of the call.
 */
final class RedKeyHangupTask implements Runnable {

    final CallCard card;

    RedKeyHangupTask(CallCard card) {
        this.card = card;
    }

    @Override
    public final void run() {
        FileLogger.logDebug("RedKeyHangupTask", "ending the GSM call");
        StringUtils.endGsmCall(card.getApplicationContext());
    }
}
