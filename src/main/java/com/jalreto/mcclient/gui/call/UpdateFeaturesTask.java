package com.jalreto.mcclient.gui.call;

import android.view.View;

import java.util.ArrayList;

/**
 * Runs on the UI thread after a load: shows the loaded in-call features (or the unavailable text
 * when there are none) and sets the hold button from the captured primary feature.
 */
final class UpdateFeaturesTask implements Runnable {

    final InCallFeaturesView view;
    final ArrayList features;

    UpdateFeaturesTask(InCallFeaturesView view, ArrayList features) {
        this.view = view;
        this.features = features;
    }

    @Override
    public final void run() {
        view.features = features;
        view.featuresShown = true;
        view.loadingView.setVisibility(View.GONE);
        view.unavailableView.setVisibility(features.isEmpty() ? View.VISIBLE : View.GONE);
        view.adapter.notifyDataSetChanged();
        view.callCard.getNavigator();
    }
}
