/*
 * Service callback that reacts only to state changes: a new state of 5 or 3 is logged and makes
 * the client stop the SIP service. Every other callback does nothing.
 */
package com.jalreto.mcclient.gui;

import android.util.Log;

import com.jalreto.mcclient.service.ServiceCallbackProxy;
import com.jalreto.mcclient.service.model.CallStateSnapshot;

final class UnregisteredStateListener extends ServiceCallbackProxy
{
    final MCClient client;

    UnregisteredStateListener(MCClient mcclient) {
        super();
        client = mcclient;
    }

    @Override
    public void onStateChanged(int newState, String s)
    {
        // Any other state is ignored; each repeated 5 or 3 calls stopSipService2 again.
        if (newState == 5 || newState == 3) {
            Log.i("MCClient", "newState:" + newState);

            Log.d("MCClient", "stateChanged to Unregistered, stopService called");
            client.stopSipService2();
            return;
        }
        return;
    }

    @Override
    public void onStatusChanged(CallStateSnapshot callstatesnapshot) {}
    @Override
    public void onSaveResult(boolean flag) {}
    @Override
    public void onMessage(String s) {}
    @Override
    public void onSettingsSaved() {}
    @Override
    public void onSmsReceived() {}
}
