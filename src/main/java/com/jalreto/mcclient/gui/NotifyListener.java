/*
 * Activation result callback: it always reports that activation finished, then closes the
 * application only when activation failed.
 */
package com.jalreto.mcclient.gui;

final class NotifyListener implements ActivationListener
{
    final MCClient client;

    NotifyListener(MCClient mcclient) {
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
        } else {
            return;
        }

    }
}
