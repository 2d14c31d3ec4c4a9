package com.jalreto.mcclient.gui.call;

import com.jalreto.mcclient.gui.features.FeaturesNavigator;
import com.jalreto.mcclient.gui.features.NavigatorType;

/**
 * Started by InCallFeaturesView.attach: creates the call card's feature navigator, which builds
 * the feature tree, and then loads the in-call features the first time.
 */
final class InitFeaturesTask implements Runnable {

    final InCallFeaturesView view;

    InitFeaturesTask(InCallFeaturesView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.featureMenu = new FeaturesNavigator(view.callCard, NavigatorType.CALLCARD_NAVIGATOR);
        view.loadFeatures();
    }
}
