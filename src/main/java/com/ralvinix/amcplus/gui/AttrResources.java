package com.ralvinix.amcplus.gui;

/** 
 * Resource IDs for attributes.
 */
public final class AttrResources {
    /**
     * IDs run without gaps from 2130771968 to 2130771982, but not in this alphabetical order.
     */
    public static final int circlePageIndicatorStyle = 2130771968;
    public static final int clipPadding = 2130771970;
    public static final int footerColor = 2130771971;
    public static final int footerIndicatorHeight = 2130771974;
    public static final int footerIndicatorStyle = 2130771973;
    public static final int footerIndicatorUnderlinePadding = 2130771975;
    public static final int footerLineHeight = 2130771972;
    public static final int footerPadding = 2130771976;
    public static final int selectedBold = 2130771978;
    public static final int selectedColor = 2130771977;
    public static final int textColor = 2130771979;
    public static final int textSize = 2130771980;
    public static final int titlePadding = 2130771981;
    /**
     * titlePageIndicatorStyle is 2130771969, second only to circlePageIndicatorStyle, though it is
     * listed near the end.
     */
    public static final int titlePageIndicatorStyle = 2130771969;
    public static final int topPadding = 2130771982;
}
