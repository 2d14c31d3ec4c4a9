package com.ralvinix.amcplus.gui;

/** 
 * Resource IDs for drawables.
 */
public final class DrawableResources {
    /**
     * 193 IDs run without gaps from 2130837504 to 2130837696, one per line in byte-wise name
     * order. Values must equal the packaged resource IDs, because a changed number names another
     * drawable or none.
     */
    public static final int additional_call_bg_state = 2130837504;
    /**
     * Each ap_ state except ap_amc has a widget_ap_ twin with its own ID: ap_fail is 2130837506
     * and widget_ap_fail is 2130837676, so they are not interchangeable.
     */
    public static final int ap_amc = 2130837505;
    public static final int ap_fail = 2130837506;
    public static final int ap_inforeg_ready = 2130837507;
    public static final int ap_ready = 2130837508;
    public static final int ap_ready_gprs = 2130837509;
    public static final int ap_registering = 2130837510;
    /**
     * ap_registering is 2130837510 and this is 2130837511, because the underscore in "ap_" sorts
     * before the "p" of "app".
     */
    public static final int app_background_repeatable = 2130837511;
    public static final int appicon = 2130837512;
    public static final int background_ed = 2130837513;
    public static final int background_ed_black = 2130837514;
    public static final int bg_stripes = 2130837515;
    public static final int btn_bluetooth_bg = 2130837516;
    /**
     * btn_dial (2130837517) comes first because a name sorts before its own extensions, such as
     * btn_dial_action (2130837518).
     */
    public static final int btn_dial = 2130837517;
    public static final int btn_dial_action = 2130837518;
    public static final int btn_dial_action_normal = 2130837519;
    public static final int btn_dial_action_pressed = 2130837520;
    public static final int btn_dial_action_selected = 2130837521;
    public static final int btn_dial_extra = 2130837522;
    public static final int btn_dial_normal = 2130837523;
    public static final int btn_dial_pressed = 2130837524;
    public static final int btn_dial_selected = 2130837525;
    /**
     * Five textfield entries span 2130837526 to 2130837530. Among the btn_dial groups, only this
     * one has an _active member.
     */
    public static final int btn_dial_textfield = 2130837526;
    public static final int btn_dial_textfield_active = 2130837527;
    public static final int btn_dial_textfield_normal = 2130837528;
    public static final int btn_dial_textfield_pressed = 2130837529;
    public static final int btn_dial_textfield_selected = 2130837530;
    public static final int btn_dial_voicemail = 2130837531;
    public static final int btn_end_call_state = 2130837532;
    public static final int btn_mute_bg = 2130837533;
    public static final int btn_on_hold_bg = 2130837534;
    public static final int btn_on_hold_bg_disabled = 2130837535;
    public static final int btn_on_hold_state = 2130837536;
    public static final int btn_quickdial_shape = 2130837537;
    public static final int btn_speaker_bg = 2130837538;
    public static final int btn_toggle_bg = 2130837539;
    public static final int btn_toggle_bg_on = 2130837540;
    public static final int btn_toggle_bg_state = 2130837541;
    public static final int call_background = 2130837542;
    /**
     * call_forward and do_not_disturb each have widget_ and widget_..._false forms, e.g.
     * widget_call_forward 2130837684 and widget_call_forward_false 2130837685.
     */
    public static final int call_forward = 2130837543;
    public static final int contacts_header_bg = 2130837544;
    public static final int dark_header = 2130837545;
    public static final int dark_header_dithered = 2130837546;
    public static final int divider_vertical_dark = 2130837547;
    public static final int do_not_disturb = 2130837548;
    public static final int feature_icon_conference = 2130837549;
    public static final int feature_icon_consultation = 2130837550;
    public static final int feature_icon_deskphone = 2130837551;
    public static final int feature_icon_end_call = 2130837552;
    public static final int feature_icon_handover = 2130837553;
    public static final int feature_icon_hold = 2130837554;
    public static final int feature_icon_placeholder = 2130837555;
    public static final int feature_icon_toggle = 2130837556;
    public static final int feature_icon_transfer = 2130837557;
    public static final int feature_icon_unhold = 2130837558;
    public static final int highlight_disabled = 2130837559;
    public static final int highlight_pressed = 2130837560;
    public static final int highlight_selected = 2130837561;
    public static final int ic_bluetooth = 2130837562;
    public static final int ic_call_log_list_incoming_call = 2130837563;
    public static final int ic_call_log_list_missed_call = 2130837564;
    public static final int ic_call_log_list_outgoing_call = 2130837565;
    public static final int ic_contact_list_picture = 2130837566;
    public static final int ic_contact_picture = 2130837567;
    public static final int ic_dial_action_call = 2130837568;
    public static final int ic_dial_action_delete = 2130837569;
    /**
     * These two spellings have separate IDs: voice_mail is 2130837570 and voicemail is 2130837571,
     * so referencing the wrong one resolves to a different resource.
     */
    public static final int ic_dial_action_voice_mail = 2130837570;
    public static final int ic_dial_action_voicemail = 2130837571;
    public static final int ic_end_call = 2130837572;
    /**
     * Of the three ic_incall_ states, only ongoing has a widget_incall_ form (2130837689).
     */
    public static final int ic_incall_end = 2130837573;
    public static final int ic_incall_ongoing = 2130837574;
    public static final int ic_incall_onhold = 2130837575;
    public static final int ic_jog_dial_answer = 2130837576;
    public static final int ic_jog_dial_decline = 2130837577;
    public static final int ic_join = 2130837578;
    public static final int ic_menu_account_list = 2130837579;
    public static final int ic_menu_add_picture = 2130837580;
    public static final int ic_menu_allfriends = 2130837581;
    public static final int ic_menu_allfriends_w = 2130837582;
    public static final int ic_menu_compose = 2130837583;
    public static final int ic_menu_crop = 2130837584;
    public static final int ic_menu_crop_w = 2130837585;
    public static final int ic_menu_dial_pad = 2130837586;
    public static final int ic_menu_directions = 2130837587;
    public static final int ic_menu_export_contact = 2130837588;
    public static final int ic_menu_friendslist = 2130837589;
    public static final int ic_menu_friendslist_im_w = 2130837590;
    public static final int ic_menu_friendslist_w = 2130837591;
    public static final int ic_menu_import_contact = 2130837592;
    public static final int ic_menu_import_export = 2130837593;
    public static final int ic_menu_mark = 2130837594;
    public static final int ic_menu_merge = 2130837595;
    public static final int ic_menu_show_barcode = 2130837596;
    public static final int ic_menu_split = 2130837597;
    public static final int ic_micro_off = 2130837598;
    public static final int ic_on_hold = 2130837599;
    public static final int ic_on_hold_disabled = 2130837600;
    public static final int ic_speaker_on = 2130837601;
    /**
     * The ic_tab_ icons (2130837602 to 2130837608) cover the same seven names as the tab_bar_
     * pairs below. The unselected_ entries exist only for contacts and recent.
     */
    public static final int ic_tab_about = 2130837602;
    public static final int ic_tab_contacts = 2130837603;
    public static final int ic_tab_dial = 2130837604;
    public static final int ic_tab_edit = 2130837605;
    public static final int ic_tab_features = 2130837606;
    public static final int ic_tab_history = 2130837607;
    public static final int ic_tab_presence = 2130837608;
    public static final int ic_tab_unselected_contacts = 2130837609;
    public static final int ic_tab_unselected_recent = 2130837610;
    public static final int ic_vd_green_key = 2130837611;
    /**
     * Every state has a tall frame, but only connected and hold have a short one. There is no
     * ended or normal short frame.
     */
    public static final int incall_frame_connected_short = 2130837612;
    public static final int incall_frame_connected_tall = 2130837613;
    public static final int incall_frame_ended_tall = 2130837614;
    public static final int incall_frame_hold_short = 2130837615;
    public static final int incall_frame_hold_tall = 2130837616;
    public static final int incall_frame_normal_tall = 2130837617;
    public static final int incall_photo_border = 2130837618;
    /**
     * Each left entry has a right counterpart. Answer/decline and confirm_green/confirm_red change
     * their suffix with the side instead of keeping it.
     */
    public static final int jog_tab_bar_left_answer = 2130837619;
    public static final int jog_tab_bar_left_end_confirm_green = 2130837620;
    public static final int jog_tab_bar_left_end_normal = 2130837621;
    public static final int jog_tab_bar_left_end_pressed = 2130837622;
    public static final int jog_tab_bar_right_decline = 2130837623;
    public static final int jog_tab_bar_right_end_confirm_red = 2130837624;
    public static final int jog_tab_bar_right_end_normal = 2130837625;
    public static final int jog_tab_bar_right_end_pressed = 2130837626;
    public static final int jog_tab_left_answer = 2130837627;
    public static final int jog_tab_left_confirm_green = 2130837628;
    public static final int jog_tab_left_normal = 2130837629;
    public static final int jog_tab_left_pressed = 2130837630;
    public static final int jog_tab_right_confirm_red = 2130837631;
    public static final int jog_tab_right_decline = 2130837632;
    public static final int jog_tab_right_normal = 2130837633;
    public static final int jog_tab_right_pressed = 2130837634;
    public static final int jog_tab_target_green = 2130837635;
    public static final int jog_tab_target_red = 2130837636;
    public static final int line = 2130837637;
    public static final int mcclient_widget_preview = 2130837638;
    public static final int menu_selector = 2130837639;
    public static final int picture_dialing = 2130837640;
    public static final int picture_unknown = 2130837641;
    /**
     * Six presence_ drawables occupy 2130837642 to 2130837647 in name order: away, dnd, offline,
     * online, unavailable, unknown.
     */
    public static final int presence_away = 2130837642;
    public static final int presence_dnd = 2130837643;
    public static final int presence_offline = 2130837644;
    public static final int presence_online = 2130837645;
    public static final int presence_unavailable = 2130837646;
    public static final int presence_unknown = 2130837647;
    public static final int stat_notify_chat2 = 2130837648;
    public static final int stat_notify_error = 2130837649;
    public static final int stat_notify_missed_call = 2130837650;
    public static final int stat_notify_voicemail = 2130837651;
    /**
     * Each _active entry is one above its base name, e.g. tab_bar_dial 2130837656 and
     * tab_bar_dial_active 2130837657.
     */
    public static final int tab_bar_about = 2130837652;
    public static final int tab_bar_about_active = 2130837653;
    public static final int tab_bar_contacts = 2130837654;
    public static final int tab_bar_contacts_active = 2130837655;
    public static final int tab_bar_dial = 2130837656;
    public static final int tab_bar_dial_active = 2130837657;
    public static final int tab_bar_edit = 2130837658;
    public static final int tab_bar_edit_active = 2130837659;
    public static final int tab_bar_features = 2130837660;
    public static final int tab_bar_features_active = 2130837661;
    public static final int tab_bar_history = 2130837662;
    public static final int tab_bar_history_active = 2130837663;
    public static final int tab_bar_presence = 2130837664;
    public static final int tab_bar_presence_active = 2130837665;
    public static final int title_bar_medium = 2130837666;
    /**
     * tray_handle and tray_handle_strip each carry normal, pressed and selected variants, but
     * tray_handle_tab (2130837675) has none.
     */
    public static final int tray_handle = 2130837667;
    public static final int tray_handle_normal = 2130837668;
    public static final int tray_handle_pressed = 2130837669;
    public static final int tray_handle_selected = 2130837670;
    public static final int tray_handle_strip = 2130837671;
    public static final int tray_handle_strip_normal = 2130837672;
    public static final int tray_handle_strip_pressed = 2130837673;
    public static final int tray_handle_strip_selected = 2130837674;
    public static final int tray_handle_tab = 2130837675;
    public static final int widget_ap_fail = 2130837676;
    public static final int widget_ap_inforeg_ready = 2130837677;
    public static final int widget_ap_ready = 2130837678;
    public static final int widget_ap_ready_gprs = 2130837679;
    public static final int widget_ap_registering = 2130837680;
    public static final int widget_button = 2130837681;
    public static final int widget_button_center = 2130837682;
    public static final int widget_button_features = 2130837683;
    public static final int widget_call_forward = 2130837684;
    public static final int widget_call_forward_false = 2130837685;
    public static final int widget_do_not_disturb = 2130837686;
    public static final int widget_do_not_disturb_false = 2130837687;
    public static final int widget_features = 2130837688;
    public static final int widget_incall_ongoing = 2130837689;
    public static final int widget_indicator = 2130837690;
    /**
     * widget_notify_ pairs exist only for missed_call and voicemail, not for the chat2 or error
     * stat_notify_ names. For example, widget_notify_missed_call is 2130837691 and its _false form
     * is 2130837692.
     */
    public static final int widget_notify_missed_call = 2130837691;
    public static final int widget_notify_missed_call_false = 2130837692;
    public static final int widget_notify_voicemail = 2130837693;
    public static final int widget_notify_voicemail_false = 2130837694;
    public static final int widget_presence = 2130837695;
    /**
     * This is the highest drawable ID, 2130837696, ending the gapless run that starts at
     * additional_call_bg_state.
     */
    public static final int widget_shape = 2130837696;
}
