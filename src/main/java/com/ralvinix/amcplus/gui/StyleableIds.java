/*
 * Pairs two int arrays of attribute identifiers with index constants that name positions inside
 * them. Each index is read against its own array: TitlePageIndicator_footerColor is 1, so
 * TitlePageIndicator[1] gives 0x7f010003.
 */
package com.ralvinix.amcplus.gui;

public final class StyleableIds {

	/**
	 * This array has thirteen entries, 0x7f010002 through 0x7f01000e in rising order, and the
	 * index constants below cover 0 to 12. Reordering or shortening the array changes which
	 * identifier each index points to.
	 */
	public static final int[] TitlePageIndicator = { 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e };
	public static final int TitlePageIndicator_clipPadding = 0;
	public static final int TitlePageIndicator_footerColor = 1;
	public static final int TitlePageIndicator_footerIndicatorHeight = 4;
	public static final int TitlePageIndicator_footerIndicatorStyle = 3;
	public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 5;
	public static final int TitlePageIndicator_footerLineHeight = 2;
	public static final int TitlePageIndicator_footerPadding = 6;
	public static final int TitlePageIndicator_selectedBold = 8;
	public static final int TitlePageIndicator_selectedColor = 7;
	public static final int TitlePageIndicator_textColor = 9;
	public static final int TitlePageIndicator_textSize = 10;
	public static final int TitlePageIndicator_titlePadding = 11;
	public static final int TitlePageIndicator_topPadding = 12;
	/**
	 * This array holds the two lowest identifiers, just below the first entry of
	 * TitlePageIndicator. circlePageIndicatorStyle selects index 0 and titlePageIndicatorStyle
	 * selects index 1.
	 */
	public static final int[] ViewPagerIndicator = { 0x7f010000, 0x7f010001 };
	public static final int ViewPagerIndicator_circlePageIndicatorStyle = 0;
	public static final int ViewPagerIndicator_titlePageIndicatorStyle = 1;
}
