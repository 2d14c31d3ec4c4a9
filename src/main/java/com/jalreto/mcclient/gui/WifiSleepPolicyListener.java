/*
 * Dialog button handler that writes 2, Android's never-sleep value, to the system
 * wifi_sleep_policy setting through the client's content resolver.
 */
package com.jalreto.mcclient.gui;

import android.content.DialogInterface;
import android.provider.Settings;

final class WifiSleepPolicyListener implements DialogInterface.OnClickListener
{
    final MCClient client;

    WifiSleepPolicyListener(MCClient mcclient) {
        client = mcclient;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        Settings.System.putInt(client.getContentResolver(), "wifi_sleep_policy", 2);
        return;
    }
}
