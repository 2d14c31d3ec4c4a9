/*
 * Runs service events on the client's looper and switches on message.what. 0 recomputes the number
 * and LCR feature flags, 1 logs a state, 3 refreshes the features, and 4 may start activation.
 */
package com.jalreto.mcclient.gui;

import android.os.Handler;
import android.os.Message;

import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.util.StringUtils;

final class MessageHandler extends Handler
{
    final MCClient client;

    MessageHandler(MCClient mcclient) {
        client = mcclient;
    }

    @Override
    public void handleMessage(Message message)
    {
        switch(message.what)
        {
            case 0:
                String s = null;
                try {
                    // If the number lookup fails, the error is logged and s stays null, which
                    // counts as the feature being off.
                    s = Settings2.getImsWlanNumber();
                }
                catch (Exception exception)
                {
                    FileLogger.logException(exception);
                }
                boolean flag = client.serviceHelper.isRegistered();
                // The feature is on only when the service is registered and the number is
                // non-empty; e.g. registered with an empty number gives false.
                client.featureStates.put(MCClient.keyFeatureWithNumber, flag && s != null && s.length() > 0);
                client.updateTravelSimState();
                boolean flag1 = false;
                // Any non-empty voicemail number marks LCR as active.
                if(!StringUtils.isEmpty(Settings2.getVoiceMailNumber()))
                    flag1 = true;
                client.featureStates.put(MCClient.keyLcrActive, flag1);
                client.refreshFeatures(); break;

            case 1:
                MCClient.logStateChanged(message.arg1);
                break;

            case 2:
                if("FeatureWithNumber".equals(String.valueOf(message.obj)));
                break;

            case 3:
                client.refreshFeatures();
                break;

            case 4:

                // When the activity was started with the enterprise settings extra set, no
                // activation prompt is shown.
                if(client.getIntent().getBooleanExtra("com.jalreto.mcclient.service.ENTERPRISE_RALVINIX_SETTINGS", false))
                {
                    FileLogger.logDebug("MCClient", "Currently in mhandler so do not lauch any dialog as Ralvinix sms received");
                    break;
                }
                // Activation starts only when there is no activation dialog, so repeated what-4
                // messages do not stack dialogs.
                if(client.activationDialog == null)
                    client.startActivation(client.secondaryActivationListener);
                break;
        }

    }
}
