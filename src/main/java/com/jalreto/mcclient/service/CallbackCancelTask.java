package com.jalreto.mcclient.service;

/**
 * Cancels the pending HTTPS callback of the running service at the callback server. Runs on its
 * own thread, as the request is a network call.
 */
public final class CallbackCancelTask implements Runnable {

    @Override
    public final void run() {
        // 0 means the server took the cancel; the callback is then no longer awaited.
        if (new HttpsCallback(SipService.getInstance().callbackNumber).cancelRequest() == 0) {
            SipService.callbackActive = false;
            SipService.getInstance().locked = false;
        }
    }
}
