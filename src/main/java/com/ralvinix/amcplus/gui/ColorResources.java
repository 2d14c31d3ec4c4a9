package com.ralvinix.amcplus.gui;

/** 
 * Resource IDs for colors.
 */
public final class ColorResources {
    /**
     * The 28 IDs cover 2131296256 to 2131296283 without gaps. dialer_matchHighlight holds the
     * lowest and tab_indicator_text the highest.
     */
    public static final int additional_call_bg_color = 2131296269;
    public static final int additional_call_bg_color_pressed = 2131296270;
    /**
     * The call-card state colors are not in name order: blue 2131296273, orange 2131296274, green
     * 2131296275, red 2131296276.
     */
    public static final int call_card_color_state_blue = 2131296273;
    public static final int call_card_color_state_green = 2131296275;
    public static final int call_card_color_state_orange = 2131296274;
    public static final int call_card_color_state_red = 2131296276;
    public static final int call_card_light_color = 2131296281;
    public static final int call_card_text_first_color = 2131296266;
    public static final int call_card_text_sec_color = 2131296267;
    public static final int default_title_indicator_selected_color = 2131296271;
    public static final int default_title_indicator_text_color = 2131296272;
    public static final int dialer_button_text = 2131296282;
    public static final int dialer_matchHighlight = 2131296256;
    public static final int dtmf_dialer_background = 2131296260;
    public static final int dtmf_dialer_display_text = 2131296261;
    public static final int end_call_btn_state_normal = 2131296279;
    public static final int end_call_btn_state_pressed = 2131296280;
    public static final int incall_textConnected = 2131296257;
    public static final int incall_textEnded = 2131296258;
    public static final int incall_textOnHold = 2131296259;
    public static final int person_details_bg_color = 2131296268;
    public static final int tab_indicator_text = 2131296283;
    public static final int toggle_btn_indicator_color = 2131296278;
    public static final int toggle_btn_pressed_bg_color = 2131296277;
    /**
     * translucent_white (2131296264) comes before translucent_black (2131296265) in ID order,
     * opposite to the listing.
     */
    public static final int translucent = 2131296263;
    public static final int translucent_black = 2131296265;
    public static final int translucent_white = 2131296264;
    public static final int white = 2131296262;
}
