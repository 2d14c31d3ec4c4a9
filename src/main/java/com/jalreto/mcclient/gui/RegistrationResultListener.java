/*
 * Activation result callback: it reports that activation finished, then closes the application on
 * failure, or on success starts the SIP service if idle and refreshes the features.
 */
package com.jalreto.mcclient.gui;

final class RegistrationResultListener implements ActivationListener
{
    final MCClient client;

    RegistrationResultListener(MCClient mcclient) {
        client = mcclient;
    }

    @Override
    public void onResult(boolean flag)
    {
        MCClient.onActivationFinished(client);
        if (!flag)
        {
            client.closeApplication2();
            return;
        } else
        {
            client.startSipServiceIfIdle();
            client.refreshFeatures();
            return;
        }
    }
}
