/*
 * Activation result callback that only reports to the client that activation finished, whether or
 * not it succeeded.
 */
package com.jalreto.mcclient.gui;

final class ResetListener implements ActivationListener
{
    final MCClient client;

    ResetListener(MCClient mcclient) {
        client = mcclient;
    }

    @Override
    public void onResult(boolean flag){
        MCClient.onActivationFinished(client);
        return;
    }
}
