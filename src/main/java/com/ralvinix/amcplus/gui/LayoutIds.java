/*
 * Holds one int constant per named screen, dialog, preference page, list row and widget layout,
 * for other code to pass around and compare as plain ints. The class has no state or logic. Each
 * field is a compile-time constant, so Java copies its value into any code that uses it, and
 * changing a value means recompiling those callers. Values follow the order the fields are written
 * in: the first is 0x7f030000 and each later field adds one.
 */
package com.ralvinix.amcplus.gui;

/**
 * Every member is static, so callers refer to them as LayoutIds.name and never need an instance.
 */
public final class LayoutIds {

	/**
	 * Values count up from this base in written order. For example, call_card is the eleventh
	 * field and holds 0x7f030000 + 10 = 0x7f03000a, and widget_features, the last of 71 fields,
	 * holds 0x7f030046. Each value is written literally, so inserting a field does not renumber
	 * the others.
	 */
	public static final int ralvinix_date_picker = 0x7f030000;
	public static final int ralvinix_ota_download_dialog = 0x7f030001;
	public static final int ralvinix_settings_download_failure_dialog = 0x7f030002;
	public static final int ralvinix_settings_received_dialog = 0x7f030003;
	public static final int ralvinix_settings_restart_client = 0x7f030004;
	public static final int ralvinix_settings_screen_preferences = 0x7f030005;
	public static final int ralvinix_time_picker = 0x7f030006;
	public static final int about_info_preferences = 0x7f030007;
	public static final int activation_request_dialog = 0x7f030008;
	public static final int activation_result_dialog = 0x7f030009;
	public static final int call_card = 0x7f03000a;
	public static final int call_card_dialpad = 0x7f03000b;
	public static final int call_card_features = 0x7f03000c;
	public static final int call_card_features_list_item = 0x7f03000d;
	public static final int call_card_frame = 0x7f03000e;
	public static final int call_card_main = 0x7f03000f;
	public static final int call_card_person_info = 0x7f030010;
	public static final int choose_call_type_reg = 0x7f030011;
	public static final int choose_call_type_unreg = 0x7f030012;
	public static final int choose_sip_or_gsm = 0x7f030013;
	public static final int contact_picker = 0x7f030014;
	public static final int contact_picker_manually = 0x7f030015;
	public static final int contact_search_main = 0x7f030016;
	public static final int contact_search_popup = 0x7f030017;
	public static final int conversation = 0x7f030018;
	public static final int conversation_list_item = 0x7f030019;
	public static final int dialer_activity = 0x7f03001a;
	/**
	 * ViewIds also has a field named dialpad, with a different value. Only the class prefix tells
	 * the two apart, and both spellings compile.
	 */
	public static final int dialpad = 0x7f03001b;
	public static final int dialpad_chooser_list_item = 0x7f03001c;
	public static final int dtmf_dialer_display = 0x7f03001d;
	public static final int dtmf_twelve_key_dialer = 0x7f03001e;
	public static final int dual_mode_settings_preferences = 0x7f03001f;
	public static final int enterprise_numbers_preferences = 0x7f030020;
	public static final int exception_numbers = 0x7f030021;
	public static final int feature_list_item = 0x7f030022;
	/**
	 * The _theme_black and _theme_light rows are separate constants from their base rows. Code
	 * that picks a row by theme must name the matching field. The only tie between a base row and
	 * its variant is that their values sit next to each other.
	 */
	public static final int feature_list_item_theme_black = 0x7f030023;
	public static final int feature_screen = 0x7f030024;
	public static final int handover_alpha = 0x7f030025;
	public static final int handover_settings_preferences = 0x7f030026;
	/**
	 * RawIds has a field with this same name but a different value, so the qualifying class must
	 * be kept.
	 */
	public static final int license_agreement = 0x7f030027;
	public static final int licensing_settings_preferences = 0x7f030028;
	public static final int list_item = 0x7f030029;
	public static final int list_item_header = 0x7f03002a;
	public static final int list_item_theme_black = 0x7f03002b;
	public static final int listviewinflate = 0x7f03002c;
	public static final int main = 0x7f03002d;
	public static final int ongoing_call_notification = 0x7f03002e;
	public static final int ota_settings_preferences = 0x7f03002f;
	public static final int phone_cover = 0x7f030030;
	public static final int plus_dial_delete = 0x7f030031;
	public static final int presence_state_item = 0x7f030032;
	public static final int quickdial = 0x7f030033;
	public static final int quickdial_small = 0x7f030034;
	public static final int recent_calls = 0x7f030035;
	public static final int recent_calls_list_item = 0x7f030036;
	public static final int recent_calls_list_item_theme_light = 0x7f030037;
	public static final int recent_messages = 0x7f030038;
	public static final int recent_messages_list_header = 0x7f030039;
	public static final int recent_messages_list_item = 0x7f03003a;
	public static final int recent_messages_list_item_theme_light = 0x7f03003b;
	public static final int redirect_server_ota_dialog = 0x7f03003c;
	public static final int server_based_licensing_key = 0x7f03003d;
	public static final int settings_factoryreset = 0x7f03003e;
	public static final int settings_main_menu_item = 0x7f03003f;
	/**
	 * XmlIds also declares settings_screen, as 0x7f050009. The two are unrelated numbers despite
	 * the shared name.
	 */
	public static final int settings_screen = 0x7f030040;
	public static final int settings_text_entry_dialog = 0x7f030041;
	public static final int sim_switched_dialog = 0x7f030042;
	public static final int sip_settings_preferences = 0x7f030043;
	public static final int twelve_key_dialer = 0x7f030044;
	public static final int widget = 0x7f030045;
	public static final int widget_features = 0x7f030046;
}
