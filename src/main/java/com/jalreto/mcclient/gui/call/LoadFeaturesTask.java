package com.jalreto.mcclient.gui.call;

/**
 * Reloads the in-call features list on the thread InCallFeaturesView.startLoading starts.
 */
final class LoadFeaturesTask implements Runnable {

    final InCallFeaturesView view;

    LoadFeaturesTask(InCallFeaturesView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.loadFeatures();
    }
}
