package com.ralvinix.amcplus.gui;

/** 
 * Resource IDs for animations.
 */
public final class AnimResources {
    /**
     * Each value must equal its packaged animation's ID.
     */
    public static final int options_panel_enter = 2130968576;
    public static final int options_panel_exit = 2130968577;
}
