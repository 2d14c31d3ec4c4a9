/*
 * Turns SIP service callbacks into UI work. State, status, message, settings-saved and SMS events
 * become messages for the client's handler, while save results and settings-saved also show a
 * toast straight away.
 */
package com.jalreto.mcclient.gui;

import android.os.Message;
import android.widget.Toast;

import com.ralvinix.amcplus.gui.R;
import com.jalreto.mcclient.service.ServiceCallbackProxy;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.model.CallStateSnapshot;
import com.jalreto.util.StringUtils;

/**
 * Callbacks are posted to client.messageHandler so MessageHandler does the work on its own thread. The
 * what values must match its switch.
 */
final class ServiceEventForwarder extends ServiceCallbackProxy
{
    final MCClient client;

    ServiceEventForwarder(MCClient mcclient) {
        super();
        client = mcclient;
    }

    @Override
    public void onStateChanged(int state, String sipReason)
    {
        Message message = new Message();
        // MessageHandler passes arg1 to MCClient.logStateChanged; sipReason is not placed in the
        // message.
        message.what = 1;
        message.arg1 = state;
        client.messageHandler.sendMessage(message);
    }
    @Override
    public void onStatusChanged(CallStateSnapshot callstatesnapshot) {
        Message message = new Message();
        // MessageHandler answers this with a feature refresh; the snapshot travels in obj.
        message.what = 3;
        message.obj = callstatesnapshot;
        client.messageHandler.sendMessage(message);
    }
    @Override
    public void onSaveResult(boolean flag) {
        String s;
        // A true flag picks the external-storage write message, and false picks the
        // settings-not-saved message.
        if (flag) {
            s = SipService.getContext().getResources().getString(R.string.could_not_write_to_external_storage);
        } else {
            s = SipService.getContext().getResources().getString(R.string.settings_not_saved);
        }
        if(!StringUtils.isEmpty(s)) {
            // The 0 duration is Toast.LENGTH_SHORT; an empty resource string shows no toast.
            Toast.makeText(SipService.getContext(), s, 0).show();
        }
    }

    @Override
    public void onMessage(String message) {
        Message msg = new Message();
        msg.what = 2;
        msg.obj = message;
        client.messageHandler.sendMessage(msg);
    }

    @Override
    public void onSettingsSaved() {
        // The handler runs the what-0 flag refresh later on its looper, so the toast below does
        // not wait for it.
        client.messageHandler.sendEmptyMessage(0);
        String s = SipService.getContext().getResources().getString(R.string.settings_saved);
        if(!StringUtils.isEmpty(s)) {
            Toast.makeText(SipService.getContext(), s, 0).show();
        }
    }

    @Override
    public void onSmsReceived() {
        // MessageHandler may start activation, unless the activity carries the enterprise settings
        // extra.
        client.messageHandler.sendEmptyMessage(4);
    }
}
