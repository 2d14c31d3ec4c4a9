package com.jalreto.mcclient.widget;

import android.widget.ScrollView;

/**
 * Scroll to bottom runnable scrolls the features view to the
 * bottom.
 *  
 */
final class ScrollToBottomRunnable implements Runnable {

	final WidgetFeatures owner;

	ScrollToBottomRunnable(WidgetFeatures owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// FOCUS_DOWN scrolls to the end. featuresScroll must already be set when this runs.
		owner.featuresScroll.fullScroll(ScrollView.FOCUS_DOWN);
	}

}
