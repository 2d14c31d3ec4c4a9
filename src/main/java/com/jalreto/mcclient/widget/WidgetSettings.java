package com.jalreto.mcclient.widget;

/**
 * Widget configuration settings.
 *  
 */
final class WidgetSettings {

	/** Widget provider associated with these settings */
	final MCClientWidgetProvider provider;

	/** The view mode we configured the widget for */
	ViewMode viewMode;

	/** The widget's minimum width */
	int minWidth;

	/** The widget's minimum height */
	int minHeight;

	/** The number of rows we configured the widget for */
	int rowCount;

	/** The cell width we configured the widget for */
	int cellWidth;

	/** The cell height we configured the widget for */
	int cellHeight;

	/**
	 * Only provider is set here. viewMode starts null and the int settings start at zero until
	 * assigned.
	 */
	private WidgetSettings (MCClientWidgetProvider provider) {
		this.provider = provider;
	}

	/**
	 * Package entry to the private constructor, used by MCClientWidgetProvider. The byte only
	 * tells this signature apart and is not used.
	 */
	WidgetSettings (MCClientWidgetProvider provider, byte unused) {
		this(provider);
	}

}
