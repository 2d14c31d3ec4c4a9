package com.jalreto.mcclient.widget;

/**
 * Features refresh runnable triggers a refresh of the widget features.
 *  
 */
final class FeaturesRefreshRunnable implements Runnable {

	final WidgetFeatures owner;

	FeaturesRefreshRunnable(WidgetFeatures owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		boolean dndEnabled = WidgetFeatures.dndEnabled;
		// refreshFeatures is static, so owner plays no part in this call.
		WidgetFeatures.refreshFeatures();
	}

}
