/*
 * Holds one int constant per named view element: buttons, text fields, call card parts, dial keys,
 * contact slots, list row pieces and indicators. Values are written in decimal. The lowest, none,
 * is 2131230720 (0x7f080000), and the highest, btn_speaker_bg_bottom, is 2131231032, which is 312
 * above it. The fields are not written in value order, but related views often sit in runs of
 * consecutive values. Each field is a compile-time constant that Java copies into callers, so
 * changing a value needs those callers recompiled.
 */
package com.ralvinix.amcplus.gui;

public final class ViewIds {

	/**
	 * Button01 and the names ending in 01 or 02 are distinct from lowercase look-alikes such as
	 * button1, textView1, textview1 and linearLayout1. Java treats each spelling as its own field,
	 * so using the wrong case still compiles but names a different view.
	 */
	public static final int Button01 = 2131230865;
	public static final int ButtonDelete = 2131230875;
	public static final int EditText01 = 2131230726;
	public static final int EditText02 = 2131230728;
	/**
	 * GSM (2131230805) and SIP (2131230804) are different fields from gsm (2131230799). In value
	 * order the uppercase pair sits together, with SIP first.
	 */
	public static final int GSM = 2131230805;
	public static final int LinearLayout01 = 2131230874;
	public static final int LinearLayout02 = 2131230864;
	public static final int RelativeLayout01 = 2131230863;
	public static final int SIP = 2131230804;
	/**
	 * TextView01, EditText01, TextView02 and EditText02 occupy 2131230725 through 2131230728 in
	 * that alternating order.
	 */
	public static final int TextView01 = 2131230725;
	public static final int TextView02 = 2131230727;
	public static final int Title = 2131230796;
	/**
	 * The three ralvinix titles run 2131230729 for download failure, 2131230730 for settings and
	 * 2131230731 for restart. Their value order differs from the order they are written in.
	 */
	public static final int ralvinixDownloadFailureTitle = 2131230729;
	public static final int ralvinixRestartTitle = 2131230731;
	public static final int ralvinixSettingsTitle = 2131230730;
	public static final int aboutSummary = 2131230735;
	public static final int aboutTitle = 2131230734;
	public static final int acceptButton = 2131230754;
	public static final int btnCancel = 2131230814;
	public static final int btnCancel2 = 2131230820;
	public static final int btnContacts = 2131230807;
	public static final int btnFeatures = 2131230984;
	public static final int btnMissedCalls = 2131230979;
	public static final int btnMsg = 2131230972;
	public static final int btnQD = 2131230987;
	/**
	 * btnSave and btnCancel are 2131230813 and 2131230814, and btnSave2 and btnCancel2 are
	 * 2131230819 and 2131230820. tab1, at 2131230806, comes before the first pair, and tab2, at
	 * 2131230815, comes before the second.
	 */
	public static final int btnSave = 2131230813;
	public static final int btnSave2 = 2131230819;
	public static final int btnStatus = 2131230969;
	public static final int btn_bluetooth_bg_bottom = 2131231029;
	public static final int btn_hold_bg_bottom = 2131231031;
	public static final int btn_mute_bg_bottom = 2131231030;
	public static final int btn_speaker_bg_bottom = 2131231032;
	public static final int button1 = 2131230965;
	/**
	 * callCardLayout (2131230736) and call_card_layout (2131230765) are separate ids despite the
	 * similar names, so the exact spelling decides which view is meant.
	 */
	public static final int callCardLayout = 2131230736;
	public static final int callType = 2131230932;
	public static final int callTypeText = 2131230933;
	/**
	 * The another_ongoing_call trio holds 2131230779 to 2131230781, and the another_onhold_call
	 * trio holds 2131230782 to 2131230784, each in the order container, name, state.
	 */
	public static final int call_card_another_ongoing_call = 2131230779;
	public static final int call_card_another_ongoing_call_name = 2131230780;
	public static final int call_card_another_ongoing_call_state = 2131230781;
	public static final int call_card_another_onhold_call = 2131230782;
	public static final int call_card_another_onhold_call_name = 2131230783;
	public static final int call_card_another_onhold_call_state = 2131230784;
	/**
	 * The four call card quick buttons run speaker 2131230786, mute 2131230787, hold 2131230788,
	 * bluetooth 2131230789. The btn_*_bg_bottom ids near the end use another order starting at
	 * 2131231029: bluetooth, mute, hold, speaker. An offset worked out for one set does not carry
	 * over to the other.
	 */
	public static final int call_card_bluetooth_btn = 2131230789;
	public static final int call_card_caller_name = 2131230768;
	public static final int call_card_caller_number = 2131230769;
	public static final int call_card_contact_img = 2131230777;
	public static final int call_card_diversion_number = 2131230771;
	public static final int call_card_end_btn = 2131230774;
	public static final int call_card_features_list_item_img = 2131230763;
	public static final int call_card_features_list_item_text = 2131230764;
	public static final int call_card_header = 2131230767;
	public static final int call_card_header_bottom = 2131230772;
	public static final int call_card_hold_btn = 2131230788;
	public static final int call_card_incall_features = 2131230759;
	public static final int call_card_incall_features_list = 2131230760;
	public static final int call_card_incall_features_loading = 2131230761;
	public static final int call_card_incall_features_unavailable = 2131230762;
	public static final int call_card_indicator = 2131230766;
	public static final int call_card_layout = 2131230765;
	public static final int call_card_mute_btn = 2131230787;
	public static final int call_card_quick_btns = 2131230785;
	public static final int call_card_sliding_tab = 2131230776;
	public static final int call_card_sliding_tab_holder = 2131230775;
	public static final int call_card_speaker_btn = 2131230786;
	public static final int call_card_state = 2131230778;
	public static final int call_card_time = 2131230770;
	public static final int call_card_twelve_key_dialer = 2131230757;
	public static final int call_card_view_pager = 2131230773;
	public static final int call_icon = 2131230935;
	public static final int call_type_icon = 2131230937;
	public static final int call_type_reg_radio_group = 2131230797;
	public static final int call_type_unreg_radio_group = 2131230801;
	/**
	 * Each of the nine contact slots takes four consecutive values: contactPad,
	 * contactLayoutButton, contactPicture, textViewContact. Starting at 2131230891, the slot
	 * blocks come in the order 1, 2, 8, 3, 4, 7, 5, 6, 9, not by slot number. So slot n cannot be
	 * computed as contactPad1 + 4*(n-1): for n = 3 that gives 2131230899, which is contactPad8.
	 * Each slot needs its own explicit mapping.
	 */
	public static final int contactLayoutButton1 = 2131230892;
	public static final int contactLayoutButton2 = 2131230896;
	public static final int contactLayoutButton3 = 2131230904;
	public static final int contactLayoutButton4 = 2131230908;
	public static final int contactLayoutButton5 = 2131230916;
	public static final int contactLayoutButton6 = 2131230920;
	public static final int contactLayoutButton7 = 2131230912;
	public static final int contactLayoutButton8 = 2131230900;
	public static final int contactLayoutButton9 = 2131230924;
	public static final int contactList = 2131230822;
	public static final int contactListHeader = 2131230821;
	public static final int contactPad1 = 2131230891;
	public static final int contactPad2 = 2131230895;
	public static final int contactPad3 = 2131230903;
	public static final int contactPad4 = 2131230907;
	public static final int contactPad5 = 2131230915;
	public static final int contactPad6 = 2131230919;
	public static final int contactPad7 = 2131230911;
	public static final int contactPad8 = 2131230899;
	public static final int contactPad9 = 2131230923;
	public static final int contactPicture1 = 2131230893;
	public static final int contactPicture2 = 2131230897;
	public static final int contactPicture3 = 2131230905;
	public static final int contactPicture4 = 2131230909;
	public static final int contactPicture5 = 2131230917;
	public static final int contactPicture6 = 2131230921;
	public static final int contactPicture7 = 2131230913;
	public static final int contactPicture8 = 2131230901;
	public static final int contactPicture9 = 2131230925;
	/**
	 * contactSearchAll, separatorSearchAll, contactSearchLocal, contactSearchLocalIm,
	 * separatorSearchLocalIm and contactSearchCorp fill 2131230825 to 2131230830 in that order.
	 * contactSearchPopup sits one below them, at 2131230824.
	 */
	public static final int contactSearchAll = 2131230825;
	public static final int contactSearchCorp = 2131230830;
	public static final int contactSearchIco = 2131230871;
	public static final int contactSearchLocal = 2131230827;
	public static final int contactSearchLocalIm = 2131230828;
	public static final int contactSearchPicker = 2131230870;
	public static final int contactSearchPopup = 2131230824;
	public static final int contactSuggestion = 2131230962;
	/**
	 * The conversation ids span 2131230831 to 2131230840 in this order: user, userImg, userName,
	 * contactPicker, userPresence, input, sendBtn, senderName, senderTime, senderText. This puts
	 * senderTime between the name and the text.
	 */
	public static final int conversationContactPicker = 2131230834;
	public static final int conversationInput = 2131230836;
	public static final int conversationSendBtn = 2131230837;
	public static final int conversationSenderName = 2131230838;
	public static final int conversationSenderText = 2131230840;
	public static final int conversationSenderTime = 2131230839;
	public static final int conversationUser = 2131230831;
	public static final int conversationUserImg = 2131230832;
	public static final int conversationUserName = 2131230833;
	public static final int conversationUserPresence = 2131230835;
	public static final int date = 2131230938;
	/**
	 * dateDisplay and pickDate are 2131230723 and 2131230724. timeDisplay and pickTime follow the
	 * same pattern at 2131230732 and 2131230733.
	 */
	public static final int dateDisplay = 2131230723;
	public static final int deleteButton = 2131230885;
	public static final int dialButton = 2131230883;
	public static final int dialerLabel = 2131230961;
	public static final int dialer_container = 2131230860;
	public static final int dialer_offline_overlay = 2131230758;
	public static final int dialer_tab = 2131230861;
	public static final int dialogEditText = 2131230956;
	public static final int dialogSubtitle = 2131230955;
	public static final int dialogTextBottom = 2131230957;
	/**
	 * This field is unrelated to LayoutIds.dialpad even though the name matches.
	 */
	public static final int dialpad = 2131230844;
	public static final int digits = 2131230960;
	public static final int diversionNumber = 2131230795;
	public static final int divider = 2131230936;
	public static final int dragShadow = 2131230928;
	public static final int dragShadowFrame = 2131230929;
	public static final int dtmfDialerField = 2131230859;
	public static final int dtmf_dialer = 2131230862;
	public static final int editTextSearch = 2131230872;
	public static final int eight = 2131230852;
	public static final int elapsedTime = 2131230744;
	public static final int enterprise = 2131230798;
	public static final int enterprise_callback = 2131230802;
	/**
	 * feature1, feature2 and feature3 each have their image view exactly two values above them:
	 * 2131230990 and 2131230992, 2131231014 and 2131231016, 2131231018 and 2131231020.
	 * linearLayoutCF, linearLayoutDND and linearLayoutIM take the value in between.
	 */
	public static final int feature1 = 2131230990;
	public static final int feature2 = 2131231014;
	public static final int feature3 = 2131231018;
	public static final int featuresMain = 2131230989;
	public static final int featuresScroll = 2131230988;
	public static final int five = 2131230849;
	public static final int four = 2131230848;
	/**
	 * Each bottom button group runs frameButton, then frameLayout, then btn. Status starts at
	 * 2131230967, Msg at 2131230970 with frameButton2, MissedCalls at 2131230977 with
	 * frameButton3, Features at 2131230982 and QD at 2131230985. indMissedCalls (2131230974) lies
	 * inside the Msg run, not the MissedCalls run.
	 */
	public static final int frameButton2 = 2131230970;
	public static final int frameButton3 = 2131230977;
	public static final int frameButtonFeatures = 2131230982;
	public static final int frameButtonQD = 2131230985;
	public static final int frameButtonStatus = 2131230967;
	public static final int frameLayoutCFAlways = 2131231007;
	/**
	 * Each call forwarding frame is followed by its text view at the next value: Cancel at
	 * 2131231002 and 2131231003, Always at 2131231007 and 2131231008, OnBusy at 2131231009 and
	 * 2131231010, OnNoAnswer at 2131231011 and 2131231012.
	 */
	public static final int frameLayoutCFCancel = 2131231002;
	public static final int frameLayoutCFOnBusy = 2131231009;
	public static final int frameLayoutCFOnNoAnswer = 2131231011;
	public static final int frameLayoutFeatures = 2131230983;
	public static final int frameLayoutIndicatorMC = 2131230980;
	public static final int frameLayoutIndicatorMsg = 2131230973;
	public static final int frameLayoutMissedCalls = 2131230978;
	public static final int frameLayoutMsg = 2131230971;
	public static final int frameLayoutPhoto = 2131230811;
	public static final int frameLayoutQD = 2131230986;
	public static final int frameLayoutQuickdial = 2131230889;
	public static final int frameLayoutStatus = 2131230968;
	public static final int gsm = 2131230799;
	public static final int header_line = 2131230934;
	public static final int icon = 2131230857;
	public static final int imDropdown = 2131231023;
	public static final int image = 2131230880;
	public static final int imageViewContact = 2131230812;
	public static final int imageViewFeature1 = 2131230992;
	public static final int imageViewFeature2 = 2131231016;
	public static final int imageViewFeature3 = 2131231020;
	public static final int imageViewPresenceState = 2131231022;
	public static final int imageViewShadow = 2131230930;
	public static final int indMissedCalls = 2131230974;
	/**
	 * photo, name, label, phoneNumber, label2 and diversionNumber run from 2131230790 to
	 * 2131230795 in that order.
	 */
	public static final int label = 2131230792;
	public static final int label2 = 2131230794;
	public static final int layout = 2131230966;
	public static final int layout_root = 2131230879;
	public static final int line1 = 2131230940;
	public static final int linearLayout1 = 2131230963;
	public static final int linearLayout2 = 2131231000;
	public static final int linearLayoutCF = 2131230991;
	public static final int linearLayoutCFSettings = 2131231006;
	public static final int linearLayoutCFStatus = 2131230995;
	public static final int linearLayoutDND = 2131231015;
	public static final int linearLayoutIM = 2131231019;
	public static final int list = 2131230866;
	public static final int listItem = 2131230886;
	public static final int listItemFlag = 2131230867;
	public static final int listItemLabel = 2131230868;
	public static final int listItemPresence = 2131230869;
	public static final int lowerButtonViewGroup = 2131230753;
	public static final int lowerTitle = 2131230743;
	public static final int lowerTitleIcon = 2131230742;
	public static final int lowerTitleViewGroup = 2131230741;
	public static final int mainCallCard = 2131230739;
	public static final int mainFrame = 2131230737;
	public static final int mainPad = 2131230887;
	public static final int mainScreen = 2131230738;
	/**
	 * This field must be referred to by its exact spelling. The matching description id is the
	 * next value, 2131230954.
	 */
	public static final int main_settigns_menu_item_name = 2131230953;
	public static final int main_settings_menu_item_description = 2131230954;
	public static final int menuButtonHint = 2131230756;
	public static final int movePad = 2131230927;
	public static final int name = 2131230791;
	public static final int nine = 2131230853;
	/**
	 * Despite its name, none is a nonzero id, the lowest in the class at 2131230720, so a test
	 * against 0 will not match it.
	 */
	public static final int none = 2131230720;
	public static final int number = 2131230939;
	public static final int ok = 2131230800;
	public static final int okButton = 2131230884;
	/**
	 * The dial keys run one 2131230845 through nine 2131230853, then star 2131230854, zero
	 * 2131230855 and pound 2131230856. Subtracting one therefore gives digit minus one only for 1
	 * to 9; for example, five is 2131230849, four above one. Zero sits after star rather than
	 * before one, so it needs its own case.
	 */
	public static final int one = 2131230845;
	/**
	 * The ongoing trio (info area, name, status) takes 2131230745 to 2131230747, and the on hold
	 * trio takes 2131230748 to 2131230750. These are separate from the call_card_another_* ids.
	 */
	public static final int otherCallOnHoldInfoArea = 2131230748;
	public static final int otherCallOnHoldName = 2131230749;
	public static final int otherCallOnHoldStatus = 2131230750;
	public static final int otherCallOngoingInfoArea = 2131230745;
	public static final int otherCallOngoingName = 2131230746;
	public static final int otherCallOngoingStatus = 2131230747;
	public static final int pager = 2131230876;
	public static final int phoneNumber = 2131230793;
	public static final int photo = 2131230790;
	public static final int pickDate = 2131230724;
	public static final int pickTime = 2131230733;
	public static final int plusButton = 2131230882;
	public static final int plusDialDelete = 2131230881;
	public static final int pound = 2131230856;
	public static final int presenceIndicator = 2131230941;
	public static final int presenceListAway = 2131231025;
	public static final int presenceListDnd = 2131231026;
	public static final int presenceListOffline = 2131231028;
	/**
	 * In value order the presence choices run online 2131231024, away 2131231025, dnd 2131231026,
	 * unavailable 2131231027, offline 2131231028, which is not the order they are written in.
	 * Subtracting presenceListOnline maps them to 0 to 4 in that value order.
	 */
	public static final int presenceListOnline = 2131231024;
	public static final int presenceListUnavailable = 2131231027;
	public static final int presenceState = 2131230942;
	public static final int progressOverlay = 2131230823;
	public static final int quickdialPad = 2131230888;
	public static final int radioGroup = 2131230803;
	/**
	 * The recent message row ids span 2131230943 to 2131230949 in this order: header line, header,
	 * image, name, time, text, presence.
	 */
	public static final int recent_messages_list_header = 2131230944;
	public static final int recent_messages_list_header_line = 2131230943;
	public static final int recent_messages_list_item_img = 2131230945;
	public static final int recent_messages_list_item_name = 2131230946;
	public static final int recent_messages_list_item_presence = 2131230949;
	public static final int recent_messages_list_item_text = 2131230948;
	public static final int recent_messages_list_item_time = 2131230947;
	/**
	 * The phone number label sits one below this field, at 2131230950.
	 */
	public static final int redir_server_dlg_phonenr_field = 2131230951;
	public static final int redir_server_dlg_phonenr_label = 2131230950;
	public static final int rejectButton = 2131230755;
	public static final int searchProgress = 2131230873;
	/**
	 * The separator suffixes do not follow value order. separator9 is 2131230994, separator5 is
	 * 2131231013 and separator10 is 2131231004, so a separator cannot be found from its number.
	 */
	public static final int separator10 = 2131231004;
	public static final int separator11 = 2131230998;
	public static final int separator5 = 2131231013;
	public static final int separator6 = 2131231005;
	public static final int separator7 = 2131230999;
	public static final int separator8 = 2131231001;
	public static final int separator9 = 2131230994;
	public static final int separatorButton2 = 2131230976;
	public static final int separatorSearchAll = 2131230826;
	public static final int separatorSearchLocalIm = 2131230829;
	public static final int seven = 2131230851;
	public static final int simSwitchTitle = 2131230958;
	public static final int six = 2131230850;
	public static final int slidingTab = 2131230752;
	public static final int slidingTabHolder = 2131230751;
	public static final int spinnerIm = 2131230810;
	public static final int spinnerNr = 2131230809;
	public static final int star = 2131230854;
	public static final int tab1 = 2131230806;
	public static final int tab2 = 2131230815;
	public static final int text = 2131230858;
	public static final int text1 = 2131230877;
	public static final int text2 = 2131230878;
	public static final int textIm = 2131230818;
	public static final int textMissedCalls = 2131230981;
	public static final int textMsg = 2131230975;
	public static final int textName = 2131230808;
	public static final int textName2 = 2131230816;
	public static final int textNr = 2131230817;
	public static final int textView1 = 2131230964;
	public static final int textView4 = 2131230996;
	public static final int textViewCFAlways = 2131231008;
	public static final int textViewCFCancel = 2131231003;
	public static final int textViewCFOnBusy = 2131231010;
	public static final int textViewCFOnNoAnswer = 2131231012;
	public static final int textViewCFStatus = 2131230997;
	public static final int textViewContact1 = 2131230894;
	public static final int textViewContact2 = 2131230898;
	public static final int textViewContact3 = 2131230906;
	public static final int textViewContact4 = 2131230910;
	public static final int textViewContact5 = 2131230918;
	public static final int textViewContact6 = 2131230922;
	public static final int textViewContact7 = 2131230914;
	public static final int textViewContact8 = 2131230902;
	public static final int textViewContact9 = 2131230926;
	public static final int textViewDNDToggle = 2131231017;
	public static final int textViewFeature1 = 2131230993;
	public static final int textViewFeature3 = 2131231021;
	public static final int textViewQuickdial = 2131230890;
	public static final int textViewShadow = 2131230931;
	/**
	 * textview1 through textview3 take 2131230841 to 2131230843, just below dialpad at 2131230844.
	 */
	public static final int textview1 = 2131230841;
	public static final int textview2 = 2131230842;
	public static final int textview3 = 2131230843;
	public static final int three = 2131230847;
	public static final int timeDisplay = 2131230732;
	public static final int top = 2131230959;
	/**
	 * none, triangle and underline hold the first three values of the class, 2131230720 to
	 * 2131230722.
	 */
	public static final int triangle = 2131230721;
	public static final int tvLabel = 2131230952;
	public static final int two = 2131230846;
	public static final int underline = 2131230722;
	public static final int upperTitle = 2131230740;
	public static final int zero = 2131230855;
}
