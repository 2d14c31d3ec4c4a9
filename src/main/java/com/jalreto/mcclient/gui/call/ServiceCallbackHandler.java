package com.jalreto.mcclient.gui.call;

import android.os.Message;

import com.jalreto.mcclient.service.ServiceCallbackProxy;
import com.jalreto.mcclient.service.model.CallStateSnapshot;

/**
 * The call card's service callback. The service may call it on any thread, so each event the card
 * shows is posted to the card's uiHandler; the what values must match UiMessageHandler.
 */
final class ServiceCallbackHandler extends ServiceCallbackProxy {

    final CallCard card;

    ServiceCallbackHandler(CallCard card) {
        super();
        this.card = card;
    }

    @Override
    public void onStateChanged(int newState, String reason) {
        Message msg = card.uiHandler.obtainMessage(UiMessageHandler.MSG_STATE_CHANGED);
        msg.arg1 = newState;
        msg.obj = reason;
        card.uiHandler.sendMessage(msg);
    }

    @Override
    public void onStatusChanged(CallStateSnapshot snapshot) {
        card.uiHandler.sendMessage(card.uiHandler.obtainMessage(
                UiMessageHandler.MSG_STATUS_CHANGED, snapshot));
    }

    /**
     * Settings results, service messages and the licence prompt belong to the main screen, which
     * has its own callback; the call card shows none of them.
     */
    @Override
    public void onSaveResult(boolean failed) {
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onSettingsSaved() {
    }

    @Override
    public void onSmsReceived() {
    }
}
