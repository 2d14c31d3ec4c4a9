package com.jalreto.mcclient.gui.features;

/**
 * Kind of features menu a FeaturesNavigator navigates.
 */
public enum NavigatorType {
    /**
     * Passed to FeaturesMenuHelper to select which menu a navigator serves.
     */
    MAIN_SCREEN_NAVIGATOR,
    CALLCARD_NAVIGATOR
}
