/*
 * Turns message codes from WifiSignalMonitor into SipService calls. Code 1 sets WiFi availability
 * (arg1 == 1 means available), 2 reports a weak signal and 3 a strong one; other codes do nothing.
 * Any exception is logged through StringUtils.logException and not rethrown.
 */
package com.jalreto.mcclient.service;

import android.os.Handler;
import android.os.Message;

import com.jalreto.util.StringUtils;

/** Forwards the WiFi signal events of a WifiSignalMonitor to the SipService. */
final class WifiSignalHandler extends Handler {

    final WifiSignalMonitor monitor;

    WifiSignalHandler(WifiSignalMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public final synchronized void handleMessage(Message aMsg) {
        try {
            // The service is looked up lazily and stored back in the monitor, so later messages
            // reuse it.
            if(monitor.sipService==null){
                monitor.sipService = SipService.getInstance();
            }

            switch (aMsg.what) {
                case 1: // set WiFi connection state
                    monitor.sipService.setWifiNetworkAvailable(aMsg.arg1 == 1);
                    break;
                case 2: // weak signal
                    monitor.sipService.onWifiSignalWeak();
                    break;
                case 3: // strong signal
                    monitor.sipService.onWifiSignalStrong();
                    break;
            }

        }// try
        catch (Exception ex) {
            StringUtils.logException("WifiHandler",
                    "Exception occurred in handleMessage(): ", ex);
        }

    }// handleMessage
}
