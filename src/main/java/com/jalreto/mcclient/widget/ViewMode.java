package com.jalreto.mcclient.widget;

/**
 * View modes of the MCClient widget.
 */
enum ViewMode { 

	/** Voice mail */
	VM, 

	/** MCClient */
	MC, 

	/** IM */
	IM,

	/** Hidden */
	HIDE

}
