package com.jalreto.mcclient.service;

import android.os.Message;

/**
 * Sends the HTTPS callback request for the service's callback number on its own thread and posts
 * the result (0 success, 1 failure) to the service handler as message 12.
 */
final class HttpsCallbackTask implements Runnable {

    private final SipService service;

    HttpsCallbackTask(SipService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        int result = new HttpsCallback(service.callbackNumber).sendRequest();
        FileLogger.logDebug("SipService", "HTTPS callback request result: " + result);
        Message msg = new Message();
        msg.what = 12;
        msg.obj = Integer.valueOf(result);
        service.handler.sendMessage(msg);
    }
}
