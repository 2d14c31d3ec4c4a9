package com.jalreto.mcclient.sip;

import com.jalreto.stack.gov.nist.common.DebugFlags;
import com.jalreto.util.StringUtils;

/**
 * Prepares RTP players on its own thread. synchronous is always false here, so startRtpPrepare2
 * runs in its non-synchronous mode.
 */
final class PlayerStarter extends Thread {

	final SipStackHelper stackHelper;
	final boolean synchronous;

	PlayerStarter(final SipStackHelper stackHelper) {

		super();

		this.stackHelper = stackHelper;
		synchronous = false;
	}

	@Override
	public void run() {

		try {
			
			stackHelper.startRtpPrepare2(this.synchronous);
			
		} catch (Exception ex) {
		
			// Outside debug builds the exception is dropped silently and the thread simply ends.
			if (DebugFlags.enabled) {
				StringUtils.log("FmcSipStackHelper", "Exception trying to prepare RTP players: ", ex);
			}
		}
	}
}
