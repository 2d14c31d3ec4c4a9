/*
 * Lists int constants named for default settings sets, a DTMF config, an emergency number list and
 * a license agreement text. The decimal values start at 2131099648, which is 0x7f060000, and rise
 * by one per field in written order. The twentieth and last field holds 0x7f060013.
 */
package com.ralvinix.amcplus.gui;

public final class RawIds {

	public static final int default_ralvinix_settings = 2131099648;
	public static final int default_amcplus_misc_settings = 2131099649;
	public static final int default_config = 2131099650;
	public static final int default_config_update = 2131099651;
	public static final int default_contacts_settings = 2131099652;
	public static final int default_dnd_status = 2131099653;
	public static final int default_extra_settings = 2131099654;
	public static final int default_fmc_number_settings = 2131099655;
	public static final int default_forwarding_status = 2131099656;
	public static final int default_handover_settings = 2131099657;
	public static final int default_im_settings = 2131099658;
	public static final int default_lcr_settings = 2131099659;
	public static final int default_licensing_settings = 2131099660;
	public static final int default_main_settings = 2131099661;
	public static final int default_misc_settings = 2131099662;
	public static final int default_network_settings = 2131099663;
	public static final int default_sip_settings = 2131099664;
	public static final int dtmf_config = 2131099665;
	public static final int emergencycallno = 2131099666;
	/**
	 * This shares its name with LayoutIds.license_agreement but holds a different value.
	 */
	public static final int license_agreement = 2131099667;
}
