/*
 * Shared constants for the client: server base addresses, timeouts, retry limits, event and SIP
 * header names, preference keys, call state and type codes, DTMF and GSM mode keys, and stored
 * file names. Several groups reuse the same small integers, for example STATE_PENDING and
 * STATE_IDLE are both 0 and STATE_CONFIRMED and STATE_ACTIVE are both 1. So a value is only
 * meaningful against constants of its own group.
 */
package com.jalreto.util;

public final class AppConstants {
    
	public static final String PROVISIONING_URL = "http://provisioning.example";
	public static final String MLRS_URL = "http://mlrs.example";

	public static final int SIP_TIMEOUT_SECONDS = 180;
	public static final int REGISTER_TIMEOUT_SECONDS = 120;

	public static final boolean FLAG_ENABLED_BY_DEFAULT = true;
	public static final boolean FLAG_DISABLED_BY_DEFAULT = false;

	public static final int MAX_RETRY_DELAY_MS = 500;
	public static final int PACKET_SIZE_BYTES = 160;
	public static final int MAX_RETRIES = 12;
	public static final int CAUSE_CODE_DECLINE = 602;

	public static final String PRESENCE_INVITATION_EVENT = "PresenceInvitation";
	public static final String FEATURE_NOTIFY_EVENT = "JalretoFeatureNotify";
	public static final String CALL_REVERSE_NOTIFY_EVENT = "JalretoCallReverseNotify";
	
	/**
	 * These two codes overlap the call state codes below, so a state field should be compared only
	 * with constants from one group.
	 */
	public static final int STATE_PENDING = 0;
	public static final int STATE_CONFIRMED = 1;

	public static final String HEADER_CFW_STATUS = "X-HPMC-CFW-Status";
	public static final String HEADER_DND_ACTIVE = "X-Jalreto-DnD-active";
	public static final String HEADER_FORCE_CONFIG_DOWNLOAD = "X-Jalreto-Force-Config-Download";
	public static final String VALUE_YES = "yes";

	// --- DTMF Resources
	public static final String DTMF_INBAND_MODE = "DTMF_MAPPING_INBAND";
	public static final String DTMF_SIP_MODE = "DTMF_MAPPING_SIP";

	public static final String GSM_MODE_KEY = "GSM_MODE";
	public static final String SINGLE_MODE = "SINGLE_MODE";
	public static final String DUAL_MODE = "DUAL_MODE";

	public static final boolean FLAG_ENABLED_ALT = true;

	public static final String ABI_ARMEABI_V7A = "armeabi-v7a";

	// Call states.
	public static final int STATE_IDLE = 0;
	/**
	 * Codes run from 0 (idle) to 4 (ended) with no gaps.
	 */
	public static final int STATE_ACTIVE = 1;
	public static final int STATE_RINGING = 2;
	public static final int STATE_HOLD = 3;
	public static final int STATE_ENDED = 4;

	// Call types.
	public static final int TYPE_SIP = 0;
	public static final int TYPE_GSM = 1;

	public static final int MODE_OFF = 0;
	public static final int MODE_ON = 1;

	public static final long TIMER_T1_MS = 222;
	public static final long TIMER_T2_MS = 283;
	public static final long TIMER_T3_MS = 183;
	public static final long TIMER_T4_MS = 122;
	public static final long TIMER_T5_MS = 122;
	public static final long TIMER_T6_MS = 283;
	public static final long TIMER_T7_MS = 118;
	public static final long TIMER_T8_MS = 250;
	public static final long TIMER_T9_MS = 103;
	public static final long TIMER_T10_MS = 116;
	public static final long TIMER_T11_MS = 4;

	public static final String FAST_FORWARD_NUMBER_KEY = "FASTFORWARDNUMBER";
	public static final String DESK_NUMBER_KEY = "DESKNUMBER";
	public static final String FEATURE_FILE_NAME = "feature_c.txt";
	/**
	 * LcrTable.getTablePath appends this name directly to SDCardHandler.getAppStoragePath() with
	 * no separator, so that path must end with one. LcrTable's fallback in the app's files
	 * directory spells the name out itself, so renaming it here changes only the storage-path
	 * lookup.
	 */
	public static final String LCR_FILE_NAME = "lcr.dat";
	public static final String CONFIG_FILE_NAME = "config.xml";
	public static final String AUTOSTART_FILE_NAME = "AutostartFile";

}
