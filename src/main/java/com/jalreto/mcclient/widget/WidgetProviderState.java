package com.jalreto.mcclient.widget;

/**
 * State kept per widget provider: its cell width and cell height.
 */
final class WidgetProviderState {

	/** Widget provider associated with this state */
	final MCClientWidgetProvider provider;

	/** The cell width */
	int cellWidth;

	/** The cell height */
	int cellHeight;

	/**
	 * Both cell sizes start at zero until code in this package assigns them.
	 */
	private WidgetProviderState (MCClientWidgetProvider provider) {
		this.provider = provider;
		cellWidth = 0;
		cellHeight = 0;
	}

	/**
	 * Package entry to the private constructor, used by MCClientWidgetProvider. The byte only
	 * tells this signature apart and is not used.
	 */
	WidgetProviderState (MCClientWidgetProvider provider, byte unused) {
		this(provider);
	}

}
