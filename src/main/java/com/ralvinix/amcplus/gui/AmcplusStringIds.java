/*
 * Gives the rest of the program one place to get string ids by name: every public static final int
 * here is set to the value of the R.string field with the identical name, and nothing else
 * happens. There are no methods, so all the work is field initialization. If R.string's fields are
 * constant variables, each field here is one as well and its value is inlined into callers at
 * compile time. Otherwise the first read of any field initializes the class, which runs every
 * initializer in declaration order. Each initializer names its R.string field directly, so a name
 * absent from R.string stops this file compiling.
 */
package com.ralvinix.amcplus.gui;

/**
 * Central table of string resource ids for this package. Each field holds only the int id of an
 * entry in R.string, never the text itself, so callers still have to resolve it through a Context
 * or Resources getString call before showing anything. R is used unqualified with no import, so it
 * is the R class of com.ralvinix.amcplus.gui itself; moving this class to another package would bind
 * every field to a different R, or fail to compile.
 */
public final class AmcplusStringIds {

	/**
	 * Every field below has this same shape. No initializer reads another field of this class, so
	 * declaration order changes no value and entries can be regrouped at will. The class declares
	 * no constructor, so the compiler supplies a public no-argument one. An instance would carry
	 * no state, because every member is static.
	 */
	public static final int app_name_dif = R.string.app_name_dif;

	/**
	 * Separate from config_file_name just below, so the two texts are resolved and changed
	 * independently. Nothing in this class joins a path id and a name id into one value.
	 */
	public static final int config_file_full_path = R.string.config_file_full_path;

	public static final int config_file_name = R.string.config_file_name;

	/**
	 * Distinct from dtmf_config_file_name further down. The two names read two different R.string
	 * fields, so they can hold different text and are never kept in step by this class.
	 */
	public static final int alternative_dtmf_config_file_name = R.string.alternative_dtmf_config_file_name;

	public static final int sip_settings_port = R.string.sip_settings_port;

	/**
	 * The _label suffix marks a second, separately named entry beside sip_settings_port. The pair
	 * shares only the prefix, so editing one text leaves the other unchanged. The same pairing
	 * recurs for the mcconfig calling number, phone number and customized feature entries. It also
	 * recurs for simnumber, keypad autolock period, the SIP registrar, the OTA registrar,
	 * username, password and url, and the licensing key.
	 */
	public static final int sip_settings_port_label = R.string.sip_settings_port_label;

	/**
	 * Declared apart from the run of entries with the same prefix that begins much further down.
	 * Position has no effect, since every use goes through the field name alone.
	 */
	public static final int ralvinix_settings_internal_extension_length = R.string.ralvinix_settings_internal_extension_length;

	/**
	 * This entry and the two after it spell the middle part dtfm and use the plural files. So do
	 * dtfm_config_files_full_path and the last dtfm path entry below. By contrast,
	 * dtmf_config_file_name and alternative_dtmf_config_file_name use dtmf and the singular file.
	 * A reference must match the exact spelling of the field it means, or it will not compile.
	 */
	public static final int amcplus_dtfm_config_files_full_path = R.string.amcplus_dtfm_config_files_full_path;

	public static final int bms_dtfm_config_files_full_path = R.string.bms_dtfm_config_files_full_path;

	public static final int fibernetics_dtfm_config_files_full_path = R.string.fibernetics_dtfm_config_files_full_path;

	/**
	 * Holds only the id of a file name; pairing it with one of the dtfm path ids, if done at all,
	 * happens wherever both are read, not here.
	 */
	public static final int dtmf_config_file_name = R.string.dtmf_config_file_name;

	/**
	 * One config file full path id per variant follows, through ralvinix_config_file_full_path. They
	 * are independent resources, so changing the text of one never affects the others.
	 */
	public static final int amcplus_config_file_full_path = R.string.amcplus_config_file_full_path;

	/**
	 * Sits among the per-variant config file path entries but carries the dtfm spelling of the
	 * path group above. Its place in this list is only visual and has no effect on its value.
	 */
	public static final int dtfm_config_files_full_path = R.string.dtfm_config_files_full_path;

	public static final int bms_config_file_full_path = R.string.bms_config_file_full_path;

	/**
	 * This entry, the one after it and nfon_global_config_file_full_path share a prefix but read
	 * three different R.string fields. Changing the text behind one leaves the other two as they
	 * were.
	 */
	public static final int nfon_config_file_full_path = R.string.nfon_config_file_full_path;

	public static final int nfonneutral_config_file_full_path = R.string.nfonneutral_config_file_full_path;

	public static final int teles_config_file_full_path = R.string.teles_config_file_full_path;

	public static final int allstream_config_file_full_path = R.string.allstream_config_file_full_path;

	public static final int anywhere_config_file_full_path = R.string.anywhere_config_file_full_path;

	public static final int gcm_config_file_full_path = R.string.gcm_config_file_full_path;

	public static final int trucco_sistemi_config_file_full_path = R.string.trucco_sistemi_config_file_full_path;

	public static final int nfon_global_config_file_full_path = R.string.nfon_global_config_file_full_path;

	public static final int ralvinix_config_file_full_path = R.string.ralvinix_config_file_full_path;

	/**
	 * Closes the path entries; it reads its own R.string field, so it is not derived from the
	 * config file path entry just above it despite the shared prefix.
	 */
	public static final int ralvinix_dtfm_config_files_full_path = R.string.ralvinix_dtfm_config_files_full_path;

	/**
	 * Generic button captions. Every use of one id resolves to the same text for a given
	 * configuration, so editing that entry changes every caller that passes this id at once.
	 */
	public static final int dialog_ok = R.string.dialog_ok;

	public static final int dialog_cancel = R.string.dialog_cancel;

	/**
	 * One id per menu caption in the menu_ run that follows. Whether an item is shown, and in what
	 * order, is not decided by anything in this class.
	 */
	public static final int menu_dialer = R.string.menu_dialer;

	public static final int menu_settings = R.string.menu_settings;

	public static final int menu_hide = R.string.menu_hide;

	public static final int menu_exit = R.string.menu_exit;

	public static final int menu_factory_reset = R.string.menu_factory_reset;

	public static final int menu_corporator_phonebook = R.string.menu_corporator_phonebook;

	public static final int menu_call_type_preselection = R.string.menu_call_type_preselection;

	public static final int menu_connect = R.string.menu_connect;

	public static final int menu_lcr_download = R.string.menu_lcr_download;

	public static final int menu_feature_download = R.string.menu_feature_download;

	public static final int menu_ota_download = R.string.menu_ota_download;

	/**
	 * menu_exit_dialog and menu_exit are two separate entries, so the menu caption and the dialog
	 * text can differ.
	 */
	public static final int menu_exit_dialog = R.string.menu_exit_dialog;

	public static final int menu_native_dialer = R.string.menu_native_dialer;

	/**
	 * Field names are case-sensitive, and each must match its R.string field letter for letter.
	 * Mixed-case names such as menu_noFeature, menu_showDialpad, confCall or Searching have to be
	 * written exactly so in callers.
	 */
	public static final int menu_noFeature = R.string.menu_noFeature;

	public static final int menu_noData_noFeature = R.string.menu_noData_noFeature;

	public static final int menu_showDialpad = R.string.menu_showDialpad;

	/**
	 * Spelled extention here and extension in internal_extension_length above. Each field name
	 * matches its own R.string field, so both spellings have to be used as they stand.
	 */
	public static final int notifierf_internal_extention_length_not_set = R.string.notifierf_internal_extention_length_not_set;

	public static final int no_callthrough_number_alert = R.string.no_callthrough_number_alert;

	public static final int corporate_phonebook_request_failed = R.string.corporate_phonebook_request_failed;

	/**
	 * download_failed, download_succeed and download_try_again are separate from the ota_download_
	 * entries further down. A caller picks the set it needs, and no field here links the two.
	 */
	public static final int download_failed = R.string.download_failed;

	public static final int download_succeed = R.string.download_succeed;

	public static final int download_try_again = R.string.download_try_again;

	public static final int gprs_off = R.string.gprs_off;

	/**
	 * The four wifi_dialog_ entries are separate from dialog_ok and dialog_cancel. Their yes and
	 * no captions can therefore read differently from the generic buttons.
	 */
	public static final int wifi_dialog_yes = R.string.wifi_dialog_yes;

	public static final int wifi_dialog_no = R.string.wifi_dialog_no;

	public static final int wifi_dialog_title = R.string.wifi_dialog_title;

	public static final int wifi_dialog_content = R.string.wifi_dialog_content;

	/**
	 * factory_reset and factory_reset_done are two of several entries on this subject. Others are
	 * menu_factory_reset and the factory_reset_title and factory_reset_choice pair near the end.
	 * Each reads its own R.string field.
	 */
	public static final int factory_reset = R.string.factory_reset;

	public static final int factory_reset_done = R.string.factory_reset_done;

	public static final int setting_changed = R.string.setting_changed;

	public static final int settings_saved = R.string.settings_saved;

	public static final int settings_not_saved = R.string.settings_not_saved;

	public static final int could_not_write_to_external_storage = R.string.could_not_write_to_external_storage;

	public static final int ota_download_succeed = R.string.ota_download_succeed;

	public static final int ota_download_failed = R.string.ota_download_failed;

	public static final int ota_empty = R.string.ota_empty;

	public static final int sip_unregistered = R.string.sip_unregistered;

	public static final int sip_no_connection = R.string.sip_no_connection;

	/**
	 * A title plus two option captions whose suffixes are uppercase SIP and GSM. The case must be
	 * copied exactly in any reference.
	 */
	public static final int sip_or_gsm_title = R.string.sip_or_gsm_title;

	public static final int sip_or_gsm_SIP = R.string.sip_or_gsm_SIP;

	public static final int sip_or_gsm_GSM = R.string.sip_or_gsm_GSM;

	public static final int confCall = R.string.confCall;

	public static final int onHold = R.string.onHold;

	public static final int connecting = R.string.connecting;

	public static final int socket_time_out = R.string.socket_time_out;

	public static final int outgoing_call = R.string.outgoing_call;

	public static final int more_clients_alert_msg = R.string.more_clients_alert_msg;

	public static final int prepare_call = R.string.prepare_call;

	/**
	 * Written in capitals, unlike the names around it; the initializer reads the R.string field of
	 * this exact case, so a lowercase reference would not compile.
	 */
	public static final int EXCUTE_CALL_THROUGH = R.string.EXCUTE_CALL_THROUGH;

	public static final int answer_call = R.string.answer_call;

	/**
	 * callcard_ltitle_ and callcard_utitle_ differ by a single letter and both have a dialing
	 * entry. Those are callcard_utitle_dialing and callcard_ltitle_dialing. A third,
	 * call_card_state_dialing, appears further down. All three are separate fields with separate
	 * R.string sources.
	 */
	public static final int callcard_ltitle_conf_call = R.string.callcard_ltitle_conf_call;

	public static final int callcard_ltitle_in_progress = R.string.callcard_ltitle_in_progress;

	public static final int callcard_ltitle_call_ended = R.string.callcard_ltitle_call_ended;

	public static final int callcard_ltitle_hanging_up = R.string.callcard_ltitle_hanging_up;

	public static final int callcard_ltitle_on_hold = R.string.callcard_ltitle_on_hold;

	public static final int callcard_utitle_dialing = R.string.callcard_utitle_dialing;

	public static final int callcard_utitle_incoming = R.string.callcard_utitle_incoming;

	public static final int callcard_utitle_incall = R.string.callcard_utitle_incall;

	public static final int ongoing = R.string.ongoing;

	public static final int notification_number_not_set = R.string.notification_number_not_set;

	/**
	 * Only the id is held. If the text contains format specifiers, the arguments are supplied
	 * where it is resolved, for example through getString(int, Object...). This field has no part
	 * in formatting.
	 */
	public static final int notification_ongoing_call_format = R.string.notification_ongoing_call_format;

	public static final int dtmfDialpadHintText = R.string.dtmfDialpadHintText;

	public static final int notification_callback = R.string.notification_callback;

	public static final int callcard_utitle_callforwarding = R.string.callcard_utitle_callforwarding;

	public static final int callcard_utitle_callback = R.string.callcard_utitle_callback;

	public static final int callcard_utitle_failed = R.string.callcard_utitle_failed;

	public static final int callcard_ltitle_incoming_call = R.string.callcard_ltitle_incoming_call;

	public static final int callcard_ltitle_dialing = R.string.callcard_ltitle_dialing;

	public static final int callcard_utitle_endcall = R.string.callcard_utitle_endcall;

	public static final int dtmfDialpadHandleLabel = R.string.dtmfDialpadHandleLabel;

	public static final int outcall_feature_text_in_incall_screen = R.string.outcall_feature_text_in_incall_screen;

	public static final int dialerKeyboardHintText = R.string.dialerKeyboardHintText;

	/**
	 * unknownName and the plain unknown entry further down are different fields reading different
	 * R.string names, so they can carry different text.
	 */
	public static final int unknownName = R.string.unknownName;

	public static final int menuButtonHint = R.string.menuButtonHint;

	public static final int sip_features_number_label = R.string.sip_features_number_label;

	/**
	 * The five choose_call_type_ entries cover reg and unreg with enterprise or gsm, plus
	 * unreg_enterprise_callback. No reg_enterprise_callback entry is declared here.
	 */
	public static final int choose_call_type_reg_enterprise = R.string.choose_call_type_reg_enterprise;

	public static final int choose_call_type_reg_gsm = R.string.choose_call_type_reg_gsm;

	public static final int choose_call_type_unreg_enterprise = R.string.choose_call_type_unreg_enterprise;

	public static final int choose_call_type_unreg_enterprise_callback = R.string.choose_call_type_unreg_enterprise_callback;

	public static final int choose_call_type_unreg_gsm = R.string.choose_call_type_unreg_gsm;

	/**
	 * The name is kept exactly as written, letter for letter, because the initializer must match
	 * the R.string field it reads.
	 */
	public static final int otgoung_call_type_selector_dialog_header = R.string.otgoung_call_type_selector_dialog_header;

	/**
	 * A long run of entries sharing this prefix starts here, most ending in _settings. The tail is
	 * part of each name, so a reference needs the full form, such as the one ending
	 * dtmfdelay_settings.
	 */
	public static final int ralvinix_settings_aboutinfo_settings = R.string.ralvinix_settings_aboutinfo_settings;

	public static final int ralvinix_settings_usercallnumber_settings = R.string.ralvinix_settings_usercallnumber_settings;

	public static final int ralvinix_settings_autologin_settings = R.string.ralvinix_settings_autologin_settings;

	public static final int ralvinix_settings_pin_settings = R.string.ralvinix_settings_pin_settings;

	public static final int ralvinix_settings_pbxdialinginnumber_settings = R.string.ralvinix_settings_pbxdialinginnumber_settings;

	public static final int ralvinix_settings_voicemailnumber_settings = R.string.ralvinix_settings_voicemailnumber_settings;

	public static final int ralvinix_settings_takenumber_settings = R.string.ralvinix_settings_takenumber_settings;

	public static final int ralvinix_settings_mwiclip_settings = R.string.ralvinix_settings_mwiclip_settings;

	public static final int ralvinix_settings_mtcnumber_settings = R.string.ralvinix_settings_mtcnumber_settings;

	/**
	 * This name, like voip_settings_mic_volumn and sim_switch_numer below, must be used exactly as
	 * spelled. No other spelling resolves to a field of this class.
	 */
	public static final int ralvinix_settings_pbxexchangeaccessbuisneddcode_settings = R.string.ralvinix_settings_pbxexchangeaccessbuisneddcode_settings;

	public static final int ralvinix_settings_pbxinternationalaccesscode_settings = R.string.ralvinix_settings_pbxinternationalaccesscode_settings;

	public static final int ralvinix_settings_extendeddtmf_settings = R.string.ralvinix_settings_extendeddtmf_settings;

	public static final int ralvinix_settings_dtmfdelay_settings = R.string.ralvinix_settings_dtmfdelay_settings;

	public static final int ralvinix_settings_pbxversion_settings = R.string.ralvinix_settings_pbxversion_settings;

	public static final int ralvinix_settings_alarmnumber_settings = R.string.ralvinix_settings_alarmnumber_settings;

	public static final int ralvinix_settings_hidesettings_settings = R.string.ralvinix_settings_hidesettings_settings;

	public static final int ralvinix_settings_hidefeature_settings = R.string.ralvinix_settings_hidefeature_settings;

	public static final int ralvinix_settings_minimumexternallength_settings = R.string.ralvinix_settings_minimumexternallength_settings;

	public static final int ralvinix_settings_keyboardautolockinterval_settings = R.string.ralvinix_settings_keyboardautolockinterval_settings;

	public static final int ralvinix_settings_dialmode_settings = R.string.ralvinix_settings_dialmode_settings;

	public static final int ralvinix_settings_fastforwardnumber_settings = R.string.ralvinix_settings_fastforwardnumber_settings;

	public static final int ralvinix_settings_setadditionalconfigtodefault_settings = R.string.ralvinix_settings_setadditionalconfigtodefault_settings;

	public static final int ralvinix_settings_autostart_settings = R.string.ralvinix_settings_autostart_settings;

	/**
	 * The mcconfig entries run from here through custom_dialer_settings. The server host and port
	 * entries come in pairs, one field for host and one for port, for cbserver and lcrserver.
	 */
	public static final int ralvinix_settings_mcconfig_calling_number_settings = R.string.ralvinix_settings_mcconfig_calling_number_settings;

	public static final int ralvinix_settings_mcconfig_calling_number_settings_label = R.string.ralvinix_settings_mcconfig_calling_number_settings_label;

	public static final int ralvinix_settings_mcconfig_lcr_settings = R.string.ralvinix_settings_mcconfig_lcr_settings;

	public static final int ralvinix_settings_mcconfig_phone_number_settings = R.string.ralvinix_settings_mcconfig_phone_number_settings;

	public static final int ralvinix_settings_mcconfig_phone_number_settings_label = R.string.ralvinix_settings_mcconfig_phone_number_settings_label;

	public static final int ralvinix_settings_mcconfig_cbserverhost_settings = R.string.ralvinix_settings_mcconfig_cbserverhost_settings;

	public static final int ralvinix_settings_mcconfig_cbserverport_settings = R.string.ralvinix_settings_mcconfig_cbserverport_settings;

	public static final int ralvinix_settings_mcconfig_lcrserverhost_settings = R.string.ralvinix_settings_mcconfig_lcrserverhost_settings;

	public static final int ralvinix_settings_mcconfig_lcrserverport_settings = R.string.ralvinix_settings_mcconfig_lcrserverport_settings;

	public static final int ralvinix_settings_mcconfig_operator_supp_dialing_settings = R.string.ralvinix_settings_mcconfig_operator_supp_dialing_settings;

	public static final int ralvinix_settings_mcconfig_ecn_number_settings = R.string.ralvinix_settings_mcconfig_ecn_number_settings;

	public static final int ralvinix_settings_mcconfig_lcr_download_interval_settings = R.string.ralvinix_settings_mcconfig_lcr_download_interval_settings;

	public static final int ralvinix_settings_mcconfig_customized_feature_settings = R.string.ralvinix_settings_mcconfig_customized_feature_settings;

	public static final int ralvinix_settings_mcconfig_customized_feature_settings_label = R.string.ralvinix_settings_mcconfig_customized_feature_settings_label;

	public static final int ralvinix_settings_mcconfig_custom_dialer_settings = R.string.ralvinix_settings_mcconfig_custom_dialer_settings;

	public static final int ralvinix_settings_simnumber_settings = R.string.ralvinix_settings_simnumber_settings;

	public static final int ralvinix_settings_simnumber_settings_label = R.string.ralvinix_settings_simnumber_settings_label;

	public static final int ralvinix_settings_travelsim_settings = R.string.ralvinix_settings_travelsim_settings;

	/**
	 * Unlike its neighbours this name has no _settings tail, so it cannot be found by assuming the
	 * common suffix.
	 */
	public static final int ralvinix_settings_termination_character = R.string.ralvinix_settings_termination_character;

	public static final int ralvinix_settings_identification_clip_settings = R.string.ralvinix_settings_identification_clip_settings;

	public static final int ralvinix_settings_keypad_autolock_period_settings = R.string.ralvinix_settings_keypad_autolock_period_settings;

	public static final int ralvinix_settings_keypad_autolock_period_settings_label = R.string.ralvinix_settings_keypad_autolock_period_settings_label;

	public static final int anonymous_call_prefix = R.string.anonymous_call_prefix;

	public static final int settings_jitter_buffer = R.string.settings_jitter_buffer;

	public static final int settings_feature_access_number = R.string.settings_feature_access_number;

	public static final int voip_settings_mic_volumn = R.string.voip_settings_mic_volumn;

	/**
	 * Here the _summary entry is declared before the entry it accompanies. The same happens for
	 * misc_settings_https_port_summary and several dual_mode_settings pairs. Order here does not
	 * matter because nothing reads the fields in sequence.
	 */
	public static final int settings_voip_echo_cancellation_summary = R.string.settings_voip_echo_cancellation_summary;

	public static final int settings_voip_echo_cancellation = R.string.settings_voip_echo_cancellation;

	public static final int im_settings = R.string.im_settings;

	public static final int misc_settings_plus_replacement = R.string.misc_settings_plus_replacement;

	public static final int misc_settings_max_number_length = R.string.misc_settings_max_number_length;

	public static final int misc_settings_protocols = R.string.misc_settings_protocols;

	public static final int misc_settings_https_port_summary = R.string.misc_settings_https_port_summary;

	public static final int misc_settings_https_port = R.string.misc_settings_https_port;

	public static final int misc_settings_call_reverse_enabled = R.string.misc_settings_call_reverse_enabled;

	/**
	 * The handover_settings_ entries place an _example field beside alpha, weak_wifi and
	 * strong_wifi. packet_loss and jitter have none.
	 */
	public static final int handover_settings_invalid_input = R.string.handover_settings_invalid_input;

	public static final int handover_settings_alpha_example = R.string.handover_settings_alpha_example;

	public static final int handover_settings_alpha = R.string.handover_settings_alpha;

	public static final int handover_settings_label = R.string.handover_settings_label;

	public static final int handover_settings_weak_wifi_example = R.string.handover_settings_weak_wifi_example;

	public static final int handover_settings_weak_wifi = R.string.handover_settings_weak_wifi;

	public static final int handover_settings_strong_wifi_example = R.string.handover_settings_strong_wifi_example;

	public static final int handover_settings_strong_wifi = R.string.handover_settings_strong_wifi;

	public static final int handover_settings_server_recommend_handover = R.string.handover_settings_server_recommend_handover;

	public static final int handover_settings_auto_handover = R.string.handover_settings_auto_handover;

	public static final int handover_settings_packet_loss = R.string.handover_settings_packet_loss;

	public static final int handover_settings_jitter = R.string.handover_settings_jitter;

	/**
	 * The first three entries in this group use enterprise_numbers_settings_, plural, and the rest
	 * from callback_number onward use enterprise_number_settings_, singular. A reference must use
	 * the form its field has.
	 */
	public static final int enterprise_numbers_settings_call_through_number = R.string.enterprise_numbers_settings_call_through_number;

	public static final int enterprise_numbers_settings_call_pbx_dialin_number = R.string.enterprise_numbers_settings_call_pbx_dialin_number;

	public static final int enterprise_numbers_settings_sim_switch_numer = R.string.enterprise_numbers_settings_sim_switch_numer;

	public static final int enterprise_number_settings_callback_number = R.string.enterprise_number_settings_callback_number;

	public static final int enterprise_number_settings_ims_wlan = R.string.enterprise_number_settings_ims_wlan;

	public static final int enterprise_number_settings_ims_cellular = R.string.enterprise_number_settings_ims_cellular;

	public static final int enterprise_number_settings_mtc_number = R.string.enterprise_number_settings_mtc_number;

	public static final int enterprise_number_settings_desk_phone = R.string.enterprise_number_settings_desk_phone;

	public static final int enterprise_number_settings_voice_mail_number = R.string.enterprise_number_settings_voice_mail_number;

	public static final int enterprise_number_settings_exception_numbers = R.string.enterprise_number_settings_exception_numbers;

	public static final int enterprise_number_settings_add_new_number = R.string.enterprise_number_settings_add_new_number;

	public static final int enterprise_number_settings_delete = R.string.enterprise_number_settings_delete;

	public static final int enterprise_number_settings_call_reverse_number = R.string.enterprise_number_settings_call_reverse_number;

	// ////////////////////////SIP Settings
	// /////////////////////////////////////////////////////////////////////////

	public static final int sip_settings_registrar = R.string.sip_settings_registrar;

	/**
	 * Of the SIP entries, only the registrar has both an _example and a _label companion;
	 * username, proxy and password appear alone.
	 */
	public static final int sip_settings_registrar_example = R.string.sip_settings_registrar_example;

	public static final int sip_settings_registrar_label = R.string.sip_settings_registrar_label;

	public static final int sip_settings_username = R.string.sip_settings_username;

	public static final int sip_settings_proxy = R.string.sip_settings_proxy;

	public static final int sip_settings_password = R.string.sip_settings_password;

	// //////////////////////// OTA settings

	// /////////////////////////////////////////////////////////////////////////

	public static final int ota_settings_registrar = R.string.ota_settings_registrar;

	/**
	 * The OTA registrar, username, password and url each have a _label companion, and the
	 * registrar also has an _example. ota_settings_proxy stands alone.
	 */
	public static final int ota_settings_registrar_example = R.string.ota_settings_registrar_example;

	public static final int ota_settings_registrar_label = R.string.ota_settings_registrar_label;

	public static final int ota_settings_username = R.string.ota_settings_username;

	public static final int ota_settings_username_label = R.string.ota_settings_username_label;

	public static final int ota_settings_password = R.string.ota_settings_password;

	public static final int ota_settings_password_label = R.string.ota_settings_password_label;

	public static final int ota_settings_url = R.string.ota_settings_url;

	public static final int ota_settings_url_label = R.string.ota_settings_url_label;

	public static final int ota_settings_proxy = R.string.ota_settings_proxy;

	// ////////////// dual mode settings
	// /////////////////////////////////////////////////////////////////////////

	public static final int dual_mode_settings_handover = R.string.dual_mode_settings_handover;

	/**
	 * The dual_mode_settings_ entries come mostly in pairs of a _summary field and its main field.
	 * voip_3g and log_level have no summary here.
	 */
	public static final int dual_mode_settings_handover_summary = R.string.dual_mode_settings_handover_summary;

	public static final int dual_mode_settings_voip_3g = R.string.dual_mode_settings_voip_3g;

	public static final int dual_mode_settings_dial_mode_summary = R.string.dual_mode_settings_dial_mode_summary;

	public static final int dual_mode_settings_dial_mode = R.string.dual_mode_settings_dial_mode;

	public static final int dual_mode_settings_gprs_settings_summary = R.string.dual_mode_settings_gprs_settings_summary;

	public static final int dual_mode_settings_gprs_settings = R.string.dual_mode_settings_gprs_settings;

	public static final int dual_mode_settings_network_mode_summary = R.string.dual_mode_settings_network_mode_summary;

	public static final int dual_mode_settings_network_mode = R.string.dual_mode_settings_network_mode;

	public static final int dual_mode_settings_log_level = R.string.dual_mode_settings_log_level;

	// /////////// General Settings ///////////////////////////

	public static final int settings_network_settings_desc = R.string.settings_network_settings_desc;

	/**
	 * Most section titles in this group have a _desc companion. settings_ota_settings,
	 * settings_operator_support_dialing, settings_proximity_sensor and settings_energy_saving have
	 * none here.
	 */
	public static final int settings_network_settings = R.string.settings_network_settings;

	public static final int settings_misc_settings_desc = R.string.settings_misc_settings_desc;

	public static final int settings_misc_settings = R.string.settings_misc_settings;

	public static final int settings_enterprise_numbers = R.string.settings_enterprise_numbers;

	public static final int settings_enterprise_numbers_desc = R.string.settings_enterprise_numbers_desc;

	public static final int settings_ota_settings = R.string.settings_ota_settings;

	public static final int settings_licensing_settings = R.string.settings_licensing_settings;

	public static final int settings_licensing_settings_desc = R.string.settings_licensing_settings_desc;

	public static final int settings_about_info_desc = R.string.settings_about_info_desc;

	public static final int settings_about_info = R.string.settings_about_info;

	/**
	 * settings_about_info_ detail entries run through update_never; settings_about_info_copyright
	 * belongs to the same prefix but is declared much further down.
	 */
	public static final int settings_about_info_software_version = R.string.settings_about_info_software_version;

	public static final int settings_about_info_build = R.string.settings_about_info_build;

	public static final int settings_about_info_build_date = R.string.settings_about_info_build_date;

	public static final int settings_about_info_configuration = R.string.settings_about_info_configuration;

	public static final int settings_about_info_last_update = R.string.settings_about_info_last_update;

	public static final int settings_about_info_update_never = R.string.settings_about_info_update_never;

	public static final int settings_autostart = R.string.settings_autostart;

	public static final int settings_autostart_desc = R.string.settings_autostart_desc;

	/**
	 * Uses the short suffix _summ rather than _summary, so code that builds or searches names by
	 * the longer suffix would not match it.
	 */
	public static final int ota_settings_download_confirmation_summ = R.string.ota_settings_download_confirmation_summ;

	public static final int ota_settings_download_confirmation = R.string.ota_settings_download_confirmation;

	public static final int settings_sip_settings_desc = R.string.settings_sip_settings_desc;

	public static final int settings_sip_settings = R.string.settings_sip_settings;

	public static final int settings_dual_mode_settings_desc = R.string.settings_dual_mode_settings_desc;

	public static final int settings_dual_mode_settings = R.string.settings_dual_mode_settings;

	/**
	 * The _desc field is named settings_audio_separatio_desc, while its main entry is
	 * settings_audio_separation. The two names differ by more than the suffix.
	 */
	public static final int settings_audio_separatio_desc = R.string.settings_audio_separatio_desc;

	public static final int settings_audio_separation = R.string.settings_audio_separation;

	public static final int settings_operator_support_dialing = R.string.settings_operator_support_dialing;

	public static final int settings_proximity_sensor = R.string.settings_proximity_sensor;

	public static final int settings_energy_saving = R.string.settings_energy_saving;

	public static final int filtered_value = R.string.filtered_value;

	public static final int measured_value = R.string.measured_value;

	public static final int menu_rssi_value = R.string.menu_rssi_value;

	/**
	 * The recentCalls_ entries use camel case after the prefix, so each must be written with that
	 * exact capitalization.
	 */
	public static final int menu_sendTextMessage = R.string.menu_sendTextMessage;

	public static final int menu_viewContact = R.string.menu_viewContact;

	public static final int recentCalls_callNumber = R.string.recentCalls_callNumber;

	public static final int recentCalls_addToContact = R.string.recentCalls_addToContact;

	public static final int recentCalls_editNumberBeforeCall = R.string.recentCalls_editNumberBeforeCall;

	public static final int recentCalls_removeFromRecentList = R.string.recentCalls_removeFromRecentList;

	public static final int recentCalls_deleteAll = R.string.recentCalls_deleteAll;

	public static final int recentCalls_empty = R.string.recentCalls_empty;

	public static final int recentCalls_change_call_type = R.string.recentCalls_change_call_type;

	public static final int voicemail = R.string.voicemail;

	public static final int unknown = R.string.unknown;

	public static final int private_num = R.string.private_num;

	public static final int payphone = R.string.payphone;

	public static final int quickdial_no_number = R.string.quickdial_no_number;

	public static final int quickdial_no_name = R.string.quickdial_no_name;

	public static final int quickdial = R.string.quickdial;

	/**
	 * Short names such as edit, name, add, move, sort and start are ordinary identifiers. Under a
	 * static import of this class, a local variable or parameter with the same name shadows the
	 * field inside its scope.
	 */
	public static final int manually = R.string.manually;

	public static final int edit = R.string.edit;

	public static final int name = R.string.name;

	public static final int add = R.string.add;

	public static final int move = R.string.move;

	public static final int sort = R.string.sort;

	/**
	 * dialog_confirm and dialog_decline are further button captions, independent of dialog_ok and
	 * dialog_cancel near the top.
	 */
	public static final int dialog_confirm = R.string.dialog_confirm;

	public static final int start = R.string.start;

	public static final int dialog_decline = R.string.dialog_decline;

	public static final int roaming_handover_reminder = R.string.roaming_handover_reminder;

	/**
	 * The licensing_settings_ entries include key and its key_label companion; the rest appear
	 * without companions.
	 */
	public static final int licensing_settings_install = R.string.licensing_settings_install;

	public static final int licensing_settings_imei = R.string.licensing_settings_imei;

	public static final int licensing_settings_expire = R.string.licensing_settings_expire;

	public static final int licensing_settings_key = R.string.licensing_settings_key;

	public static final int licensing_settings_key_label = R.string.licensing_settings_key_label;

	public static final int licensing_settings_server_based_licensing = R.string.licensing_settings_server_based_licensing;

	public static final int licensing_settings_cannot_read_license_agreement = R.string.licensing_settings_cannot_read_license_agreement;

	public static final int voice_messages = R.string.voice_messages;

	public static final int Searching = R.string.Searching;

	public static final int please_wait = R.string.please_wait;

	public static final int bluetooth_on = R.string.bluetooth_on;

	public static final int bluetooth_off = R.string.bluetooth_off;

	/**
	 * The sim_switched_ entries cover a choice, failure and success titles, a general title and a
	 * later button. ralvinix_settings_sim_switch_title further on is a separate entry.
	 */
	public static final int sim_switched_choice = R.string.sim_switched_choice;

	public static final int sim_switched_failure_title = R.string.sim_switched_failure_title;

	public static final int sim_switched_success_title = R.string.sim_switched_success_title;

	public static final int sim_switched_title = R.string.sim_switched_title;

	public static final int sim_switched_button_later = R.string.sim_switched_button_later;

	public static final int settings_disable = R.string.settings_disable;

	public static final int settings_enable = R.string.settings_enable;

	/**
	 * The received, restart, download failure and factory reset entries come mostly as title and
	 * choice pairs. Each member of a pair reads its own R.string field.
	 */
	public static final int ralvinix_config_settings_received_title = R.string.ralvinix_config_settings_received_title;

	public static final int ralvinix_license_reset_settings_received_title = R.string.ralvinix_license_reset_settings_received_title;

	public static final int ralvinix_license_settings_received_title = R.string.ralvinix_license_settings_received_title;

	public static final int ralvinix_settings_received_title = R.string.ralvinix_settings_received_title;

	public static final int ralvinix_settings_received_choice = R.string.ralvinix_settings_received_choice;

	public static final int ralvinix_settings_restart_client_title = R.string.ralvinix_settings_restart_client_title;

	public static final int ralvinix_settings_restart_choice = R.string.ralvinix_settings_restart_choice;

	public static final int ralvinix_settings_download_failure_title = R.string.ralvinix_settings_download_failure_title;

	public static final int ralvinix_settings_download_failure_choice = R.string.ralvinix_settings_download_failure_choice;

	public static final int ralvinix_settings_factory_reset_title = R.string.ralvinix_settings_factory_reset_title;

	public static final int ralvinix_settings_factory_reset_choice = R.string.ralvinix_settings_factory_reset_choice;

	public static final int ralvinix_settings_sim_switch_title = R.string.ralvinix_settings_sim_switch_title;

	public static final int notification_feature_failure = R.string.notification_feature_failure;

	public static final int notification_wi_fi_lost = R.string.notification_wi_fi_lost;

	public static final int sim_not_ready = R.string.sim_not_ready;

	public static final int field_not_set_alert = R.string.field_not_set_alert;

	public static final int warning = R.string.warning;

	public static final int call_not_muted_anymore = R.string.call_not_muted_anymore;

	// call card
	public static final int call_card_state_dialing = R.string.call_card_state_dialing;

	/**
	 * call_card_state_ entries are distinct from the callcard_ltitle_ and callcard_utitle_ entries
	 * earlier, even where the subject matches, as with dialing or on_hold.
	 */
	public static final int call_card_state_incoming_call = R.string.call_card_state_incoming_call;

	public static final int call_card_state_end_call = R.string.call_card_state_end_call;

	public static final int call_card_state_on_hold = R.string.call_card_state_on_hold;

	public static final int call_card_state_callback = R.string.call_card_state_callback;

	public static final int call_card_menu_call_details = R.string.call_card_menu_call_details;

	public static final int call_card_via_office = R.string.call_card_via_office;

	// tabs
	public static final int tab_contacts = R.string.tab_contacts;

	/**
	 * Five tab caption ids; the tab order shown to the user is not set by the order of these
	 * fields.
	 */
	public static final int tab_dialer = R.string.tab_dialer;

	public static final int tab_history = R.string.tab_history;

	public static final int tab_features = R.string.tab_features;

	public static final int tab_presence = R.string.tab_presence;

	// contact card
	public static final int all_contacts = R.string.all_contacts;

	// call Properties
	public static final int clip_log = R.string.clip_log;

	// im
	public static final int change_presence_state = R.string.change_presence_state;

	/**
	 * The contact_card_ entries use short suffixes such as n and fn. These are kept as written and
	 * read fields of the same names in R.string.
	 */
	public static final int im_owner = R.string.im_owner;

	public static final int contact_card = R.string.contact_card;

	public static final int contact_card_n = R.string.contact_card_n;

	public static final int contact_card_fn = R.string.contact_card_fn;

	public static final int contact_card_tel_cell = R.string.contact_card_tel_cell;

	public static final int contact_card_tel_home = R.string.contact_card_tel_home;

	public static final int contact_card_tel_work = R.string.contact_card_tel_work;

	public static final int contact_card_email_work = R.string.contact_card_email_work;

	public static final int contact_card_tel_pager = R.string.contact_card_tel_pager;

	public static final int contact_card_tel_other = R.string.contact_card_tel_other;

	public static final int menu_new_message = R.string.menu_new_message;

	public static final int unread_message = R.string.unread_message;

	/**
	 * unread_message and unread_messages both come from R.string, not from a plurals table.
	 * Picking the singular or plural form for a count is therefore left to the code that uses
	 * them.
	 */
	public static final int unread_messages = R.string.unread_messages;

	public static final int chat = R.string.chat;

	public static final int no_suggestions = R.string.no_suggestions;

	public static final int im_host = R.string.im_host;

	public static final int im_host_not_set = R.string.im_host_not_set;

	public static final int im_msg_send_failure_not_registered = R.string.im_msg_send_failure_not_registered;

	/**
	 * Belongs to the settings_about_info_ entries above; being declared here instead changes
	 * nothing, since lookups go by name.
	 */
	public static final int settings_about_info_copyright = R.string.settings_about_info_copyright;

	public static final int request_timeout = R.string.request_timeout;

	public static final int redirect_server_request_fail = R.string.redirect_server_request_fail;

	public static final int redirect_server_wrong_pin = R.string.redirect_server_wrong_pin;

	public static final int settings_redirect_server_phone_number_label = R.string.settings_redirect_server_phone_number_label;

	public static final int settings_redirect_server_pin_label = R.string.settings_redirect_server_pin_label;

	public static final int settings_pref_voip_codec = R.string.settings_pref_voip_codec;

	public static final int settings_voip_codec_ilbc = R.string.settings_voip_codec_ilbc;

	public static final int settings_voip_codec_ulaw = R.string.settings_voip_codec_ulaw;

	public static final int menu_sendTrace = R.string.menu_sendTrace;

	/**
	 * app_name and app_name_dif at the top of the class are separate fields reading separate
	 * R.string names.
	 */
	public static final int app_name = R.string.app_name;

	public static final int call_forwarding_not_available = R.string.call_forwarding_not_available;

	public static final int sip_registered = R.string.sip_registered;

	public static final int activation_request = R.string.activation_request;

	public static final int activation_request_activate = R.string.activation_request_activate;

	public static final int activation_request_close = R.string.activation_request_close;

	/**
	 * Name kept as written; it reads a differently named R.string field from
	 * activation_request_message and the other activation_ entries.
	 */
	public static final int activation_remainder = R.string.activation_remainder;

	public static final int activation_request_message = R.string.activation_request_message;

	public static final int activation_result_title_success = R.string.activation_result_title_success;

	public static final int activation_result_title_success_message = R.string.activation_result_title_success_message;

	public static final int activation_result_title_failed = R.string.activation_result_title_failed;

	public static final int activation_result_title_fail_message = R.string.activation_result_title_fail_message;

	public static final int already_activated = R.string.already_activated;

	public static final int activate_later = R.string.activate_later;

	public static final int activation_trial_period = R.string.activation_trial_period;

	/**
	 * Four EXTRA_FEATURE_ entries are declared here and a fifth, EXTRA_FEATURE_FORWARDINF_STATUS,
	 * at the very end after the DTMF_ID block.
	 */
	public static final int EXTRA_FEATURE_HANDOVER = R.string.EXTRA_FEATURE_HANDOVER;

	public static final int EXTRA_FEATURE_VOICEMAIL = R.string.EXTRA_FEATURE_VOICEMAIL;

	public static final int EXTRA_FEATURE_SIM_SWITCH = R.string.EXTRA_FEATURE_SIM_SWITCH;

	public static final int EXTRA_FEATURE_HERO_CALL = R.string.EXTRA_FEATURE_HERO_CALL;

	/**
	 * DTMF_ID_101 through DTMF_ID_195 are 95 consecutive names, one field each. The number is part
	 * of the name only. Nothing here ties a field's int value to that number or to its neighbour's
	 * value, so the next entry cannot be reached by adding one to an id.
	 */
	public static final int DTMF_ID_101 = R.string.DTMF_ID_101;

	public static final int DTMF_ID_102 = R.string.DTMF_ID_102;

	public static final int DTMF_ID_103 = R.string.DTMF_ID_103;

	public static final int DTMF_ID_104 = R.string.DTMF_ID_104;

	public static final int DTMF_ID_105 = R.string.DTMF_ID_105;

	public static final int DTMF_ID_106 = R.string.DTMF_ID_106;

	public static final int DTMF_ID_107 = R.string.DTMF_ID_107;

	public static final int DTMF_ID_108 = R.string.DTMF_ID_108;

	public static final int DTMF_ID_109 = R.string.DTMF_ID_109;

	public static final int DTMF_ID_110 = R.string.DTMF_ID_110;

	public static final int DTMF_ID_111 = R.string.DTMF_ID_111;

	public static final int DTMF_ID_112 = R.string.DTMF_ID_112;

	public static final int DTMF_ID_113 = R.string.DTMF_ID_113;

	public static final int DTMF_ID_114 = R.string.DTMF_ID_114;

	public static final int DTMF_ID_115 = R.string.DTMF_ID_115;

	public static final int DTMF_ID_116 = R.string.DTMF_ID_116;

	public static final int DTMF_ID_117 = R.string.DTMF_ID_117;

	public static final int DTMF_ID_118 = R.string.DTMF_ID_118;

	public static final int DTMF_ID_119 = R.string.DTMF_ID_119;

	public static final int DTMF_ID_120 = R.string.DTMF_ID_120;

	public static final int DTMF_ID_121 = R.string.DTMF_ID_121;

	public static final int DTMF_ID_122 = R.string.DTMF_ID_122;

	public static final int DTMF_ID_123 = R.string.DTMF_ID_123;

	public static final int DTMF_ID_124 = R.string.DTMF_ID_124;

	public static final int DTMF_ID_125 = R.string.DTMF_ID_125;

	public static final int DTMF_ID_126 = R.string.DTMF_ID_126;

	public static final int DTMF_ID_127 = R.string.DTMF_ID_127;

	public static final int DTMF_ID_128 = R.string.DTMF_ID_128;

	public static final int DTMF_ID_129 = R.string.DTMF_ID_129;

	public static final int DTMF_ID_130 = R.string.DTMF_ID_130;

	public static final int DTMF_ID_131 = R.string.DTMF_ID_131;

	public static final int DTMF_ID_132 = R.string.DTMF_ID_132;

	public static final int DTMF_ID_133 = R.string.DTMF_ID_133;

	public static final int DTMF_ID_134 = R.string.DTMF_ID_134;

	public static final int DTMF_ID_135 = R.string.DTMF_ID_135;

	public static final int DTMF_ID_136 = R.string.DTMF_ID_136;

	public static final int DTMF_ID_137 = R.string.DTMF_ID_137;

	public static final int DTMF_ID_138 = R.string.DTMF_ID_138;

	public static final int DTMF_ID_139 = R.string.DTMF_ID_139;

	public static final int DTMF_ID_140 = R.string.DTMF_ID_140;

	public static final int DTMF_ID_141 = R.string.DTMF_ID_141;

	public static final int DTMF_ID_142 = R.string.DTMF_ID_142;

	public static final int DTMF_ID_143 = R.string.DTMF_ID_143;

	public static final int DTMF_ID_144 = R.string.DTMF_ID_144;

	public static final int DTMF_ID_145 = R.string.DTMF_ID_145;

	public static final int DTMF_ID_146 = R.string.DTMF_ID_146;

	public static final int DTMF_ID_147 = R.string.DTMF_ID_147;

	public static final int DTMF_ID_148 = R.string.DTMF_ID_148;

	public static final int DTMF_ID_149 = R.string.DTMF_ID_149;

	public static final int DTMF_ID_150 = R.string.DTMF_ID_150;

	public static final int DTMF_ID_151 = R.string.DTMF_ID_151;

	public static final int DTMF_ID_152 = R.string.DTMF_ID_152;

	public static final int DTMF_ID_153 = R.string.DTMF_ID_153;

	public static final int DTMF_ID_154 = R.string.DTMF_ID_154;

	public static final int DTMF_ID_155 = R.string.DTMF_ID_155;

	public static final int DTMF_ID_156 = R.string.DTMF_ID_156;

	public static final int DTMF_ID_157 = R.string.DTMF_ID_157;

	public static final int DTMF_ID_158 = R.string.DTMF_ID_158;

	public static final int DTMF_ID_159 = R.string.DTMF_ID_159;

	public static final int DTMF_ID_160 = R.string.DTMF_ID_160;

	public static final int DTMF_ID_161 = R.string.DTMF_ID_161;

	public static final int DTMF_ID_162 = R.string.DTMF_ID_162;

	public static final int DTMF_ID_163 = R.string.DTMF_ID_163;

	public static final int DTMF_ID_164 = R.string.DTMF_ID_164;

	public static final int DTMF_ID_165 = R.string.DTMF_ID_165;

	public static final int DTMF_ID_166 = R.string.DTMF_ID_166;

	public static final int DTMF_ID_167 = R.string.DTMF_ID_167;

	public static final int DTMF_ID_168 = R.string.DTMF_ID_168;

	public static final int DTMF_ID_169 = R.string.DTMF_ID_169;

	public static final int DTMF_ID_170 = R.string.DTMF_ID_170;

	public static final int DTMF_ID_171 = R.string.DTMF_ID_171;

	public static final int DTMF_ID_172 = R.string.DTMF_ID_172;

	public static final int DTMF_ID_173 = R.string.DTMF_ID_173;

	public static final int DTMF_ID_174 = R.string.DTMF_ID_174;

	public static final int DTMF_ID_175 = R.string.DTMF_ID_175;

	public static final int DTMF_ID_176 = R.string.DTMF_ID_176;

	public static final int DTMF_ID_177 = R.string.DTMF_ID_177;

	public static final int DTMF_ID_178 = R.string.DTMF_ID_178;

	public static final int DTMF_ID_179 = R.string.DTMF_ID_179;

	public static final int DTMF_ID_180 = R.string.DTMF_ID_180;

	public static final int DTMF_ID_181 = R.string.DTMF_ID_181;

	public static final int DTMF_ID_182 = R.string.DTMF_ID_182;

	public static final int DTMF_ID_183 = R.string.DTMF_ID_183;

	public static final int DTMF_ID_184 = R.string.DTMF_ID_184;

	public static final int DTMF_ID_185 = R.string.DTMF_ID_185;

	public static final int DTMF_ID_186 = R.string.DTMF_ID_186;

	public static final int DTMF_ID_187 = R.string.DTMF_ID_187;

	public static final int DTMF_ID_188 = R.string.DTMF_ID_188;

	public static final int DTMF_ID_189 = R.string.DTMF_ID_189;

	public static final int DTMF_ID_190 = R.string.DTMF_ID_190;

	public static final int DTMF_ID_191 = R.string.DTMF_ID_191;

	public static final int DTMF_ID_192 = R.string.DTMF_ID_192;

	public static final int DTMF_ID_193 = R.string.DTMF_ID_193;

	public static final int DTMF_ID_194 = R.string.DTMF_ID_194;

	public static final int DTMF_ID_195 = R.string.DTMF_ID_195;

	/**
	 * DTMF_ID_201 through DTMF_ID_295, another 95 names. No field exists for 196 to 200, so a
	 * reference to any number in that gap fails to compile.
	 */
	public static final int DTMF_ID_201 = R.string.DTMF_ID_201;

	public static final int DTMF_ID_202 = R.string.DTMF_ID_202;

	public static final int DTMF_ID_203 = R.string.DTMF_ID_203;

	public static final int DTMF_ID_204 = R.string.DTMF_ID_204;

	public static final int DTMF_ID_205 = R.string.DTMF_ID_205;

	public static final int DTMF_ID_206 = R.string.DTMF_ID_206;

	public static final int DTMF_ID_207 = R.string.DTMF_ID_207;

	public static final int DTMF_ID_208 = R.string.DTMF_ID_208;

	public static final int DTMF_ID_209 = R.string.DTMF_ID_209;

	public static final int DTMF_ID_210 = R.string.DTMF_ID_210;

	public static final int DTMF_ID_211 = R.string.DTMF_ID_211;

	public static final int DTMF_ID_212 = R.string.DTMF_ID_212;

	public static final int DTMF_ID_213 = R.string.DTMF_ID_213;

	public static final int DTMF_ID_214 = R.string.DTMF_ID_214;

	public static final int DTMF_ID_215 = R.string.DTMF_ID_215;

	public static final int DTMF_ID_216 = R.string.DTMF_ID_216;

	public static final int DTMF_ID_217 = R.string.DTMF_ID_217;

	public static final int DTMF_ID_218 = R.string.DTMF_ID_218;

	public static final int DTMF_ID_219 = R.string.DTMF_ID_219;

	public static final int DTMF_ID_220 = R.string.DTMF_ID_220;

	public static final int DTMF_ID_221 = R.string.DTMF_ID_221;

	public static final int DTMF_ID_222 = R.string.DTMF_ID_222;

	public static final int DTMF_ID_223 = R.string.DTMF_ID_223;

	public static final int DTMF_ID_224 = R.string.DTMF_ID_224;

	public static final int DTMF_ID_225 = R.string.DTMF_ID_225;

	public static final int DTMF_ID_226 = R.string.DTMF_ID_226;

	public static final int DTMF_ID_227 = R.string.DTMF_ID_227;

	public static final int DTMF_ID_228 = R.string.DTMF_ID_228;

	public static final int DTMF_ID_229 = R.string.DTMF_ID_229;

	public static final int DTMF_ID_230 = R.string.DTMF_ID_230;

	public static final int DTMF_ID_231 = R.string.DTMF_ID_231;

	public static final int DTMF_ID_232 = R.string.DTMF_ID_232;

	public static final int DTMF_ID_233 = R.string.DTMF_ID_233;

	public static final int DTMF_ID_234 = R.string.DTMF_ID_234;

	public static final int DTMF_ID_235 = R.string.DTMF_ID_235;

	public static final int DTMF_ID_236 = R.string.DTMF_ID_236;

	public static final int DTMF_ID_237 = R.string.DTMF_ID_237;

	public static final int DTMF_ID_238 = R.string.DTMF_ID_238;

	public static final int DTMF_ID_239 = R.string.DTMF_ID_239;

	public static final int DTMF_ID_240 = R.string.DTMF_ID_240;

	public static final int DTMF_ID_241 = R.string.DTMF_ID_241;

	public static final int DTMF_ID_242 = R.string.DTMF_ID_242;

	public static final int DTMF_ID_243 = R.string.DTMF_ID_243;

	public static final int DTMF_ID_244 = R.string.DTMF_ID_244;

	public static final int DTMF_ID_245 = R.string.DTMF_ID_245;

	public static final int DTMF_ID_246 = R.string.DTMF_ID_246;

	public static final int DTMF_ID_247 = R.string.DTMF_ID_247;

	public static final int DTMF_ID_248 = R.string.DTMF_ID_248;

	public static final int DTMF_ID_249 = R.string.DTMF_ID_249;

	public static final int DTMF_ID_250 = R.string.DTMF_ID_250;

	public static final int DTMF_ID_251 = R.string.DTMF_ID_251;

	public static final int DTMF_ID_252 = R.string.DTMF_ID_252;

	public static final int DTMF_ID_253 = R.string.DTMF_ID_253;

	public static final int DTMF_ID_254 = R.string.DTMF_ID_254;

	public static final int DTMF_ID_255 = R.string.DTMF_ID_255;

	public static final int DTMF_ID_256 = R.string.DTMF_ID_256;

	public static final int DTMF_ID_257 = R.string.DTMF_ID_257;

	public static final int DTMF_ID_258 = R.string.DTMF_ID_258;

	public static final int DTMF_ID_259 = R.string.DTMF_ID_259;

	public static final int DTMF_ID_260 = R.string.DTMF_ID_260;

	public static final int DTMF_ID_261 = R.string.DTMF_ID_261;

	public static final int DTMF_ID_262 = R.string.DTMF_ID_262;

	public static final int DTMF_ID_263 = R.string.DTMF_ID_263;

	public static final int DTMF_ID_264 = R.string.DTMF_ID_264;

	public static final int DTMF_ID_265 = R.string.DTMF_ID_265;

	public static final int DTMF_ID_266 = R.string.DTMF_ID_266;

	public static final int DTMF_ID_267 = R.string.DTMF_ID_267;

	public static final int DTMF_ID_268 = R.string.DTMF_ID_268;

	public static final int DTMF_ID_269 = R.string.DTMF_ID_269;

	public static final int DTMF_ID_270 = R.string.DTMF_ID_270;

	public static final int DTMF_ID_271 = R.string.DTMF_ID_271;

	public static final int DTMF_ID_272 = R.string.DTMF_ID_272;

	public static final int DTMF_ID_273 = R.string.DTMF_ID_273;

	public static final int DTMF_ID_274 = R.string.DTMF_ID_274;

	public static final int DTMF_ID_275 = R.string.DTMF_ID_275;

	public static final int DTMF_ID_276 = R.string.DTMF_ID_276;

	public static final int DTMF_ID_277 = R.string.DTMF_ID_277;

	public static final int DTMF_ID_278 = R.string.DTMF_ID_278;

	public static final int DTMF_ID_279 = R.string.DTMF_ID_279;

	public static final int DTMF_ID_280 = R.string.DTMF_ID_280;

	public static final int DTMF_ID_281 = R.string.DTMF_ID_281;

	public static final int DTMF_ID_282 = R.string.DTMF_ID_282;

	public static final int DTMF_ID_283 = R.string.DTMF_ID_283;

	public static final int DTMF_ID_284 = R.string.DTMF_ID_284;

	public static final int DTMF_ID_285 = R.string.DTMF_ID_285;

	public static final int DTMF_ID_286 = R.string.DTMF_ID_286;

	public static final int DTMF_ID_287 = R.string.DTMF_ID_287;

	public static final int DTMF_ID_288 = R.string.DTMF_ID_288;

	public static final int DTMF_ID_289 = R.string.DTMF_ID_289;

	public static final int DTMF_ID_290 = R.string.DTMF_ID_290;

	public static final int DTMF_ID_291 = R.string.DTMF_ID_291;

	public static final int DTMF_ID_292 = R.string.DTMF_ID_292;

	public static final int DTMF_ID_293 = R.string.DTMF_ID_293;

	public static final int DTMF_ID_294 = R.string.DTMF_ID_294;

	public static final int DTMF_ID_295 = R.string.DTMF_ID_295;

	/**
	 * DTMF_ID_700 through DTMF_ID_715, sixteen names. Nothing is declared between 295 and 700.
	 */
	public static final int DTMF_ID_700 = R.string.DTMF_ID_700;

	public static final int DTMF_ID_701 = R.string.DTMF_ID_701;

	public static final int DTMF_ID_702 = R.string.DTMF_ID_702;

	public static final int DTMF_ID_703 = R.string.DTMF_ID_703;

	public static final int DTMF_ID_704 = R.string.DTMF_ID_704;

	public static final int DTMF_ID_705 = R.string.DTMF_ID_705;

	public static final int DTMF_ID_706 = R.string.DTMF_ID_706;

	public static final int DTMF_ID_707 = R.string.DTMF_ID_707;

	public static final int DTMF_ID_708 = R.string.DTMF_ID_708;

	public static final int DTMF_ID_709 = R.string.DTMF_ID_709;

	public static final int DTMF_ID_710 = R.string.DTMF_ID_710;

	public static final int DTMF_ID_711 = R.string.DTMF_ID_711;

	public static final int DTMF_ID_712 = R.string.DTMF_ID_712;

	public static final int DTMF_ID_713 = R.string.DTMF_ID_713;

	public static final int DTMF_ID_714 = R.string.DTMF_ID_714;

	public static final int DTMF_ID_715 = R.string.DTMF_ID_715;

	/**
	 * DTMF_ID_770 through DTMF_ID_776, seven names, after a gap from 716 to 769.
	 */
	public static final int DTMF_ID_770 = R.string.DTMF_ID_770;

	public static final int DTMF_ID_771 = R.string.DTMF_ID_771;

	public static final int DTMF_ID_772 = R.string.DTMF_ID_772;

	public static final int DTMF_ID_773 = R.string.DTMF_ID_773;

	public static final int DTMF_ID_774 = R.string.DTMF_ID_774;

	public static final int DTMF_ID_775 = R.string.DTMF_ID_775;

	public static final int DTMF_ID_776 = R.string.DTMF_ID_776;

	/**
	 * Shares the EXTRA_FEATURE_ prefix with the four entries declared before the DTMF_ID block.
	 * Its place at the end affects neither its value nor how it is referenced.
	 */
	public static final int EXTRA_FEATURE_FORWARDINF_STATUS = R.string.EXTRA_FEATURE_FORWARDINF_STATUS;

}
