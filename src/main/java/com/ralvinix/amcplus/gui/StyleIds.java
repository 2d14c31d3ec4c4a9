/*
 * Gives int constants for text appearances, themes and one indicator widget style. The values run
 * from 2131492864 (0x7f0c0000) to 2131492871 but are not written in numeric order; the second
 * field holds the lowest value.
 */
package com.ralvinix.amcplus.gui;

public final class StyleIds {

	public static final int TextAppearance_SlidingTabActive = 2131492865;
	public static final int TextAppearance_SlidingTabNormal = 2131492864;
	public static final int TextAppearance_Tab = 2131492866;
	public static final int Theme_NoTitleBar_Dark = 2131492870;
	public static final int Theme_NoTitleBar_Light = 2131492871;
	public static final int Theme_PageIndicatorDefaults = 2131492868;
	public static final int Theme_Translucent = 2131492867;
	public static final int Widget_TitlePageIndicator = 2131492869;
}
