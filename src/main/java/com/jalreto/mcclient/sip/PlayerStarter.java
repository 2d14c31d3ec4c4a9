package com.jalreto.mcclient.sip;

import com.jalreto.stack.api.sip.core.connection.DebugFlags;
import com.jalreto.util.StringUtils;

/**
 * Prepares RTP players on its own thread, tunnelled over TCP when the INVITE offered that
 * (CallUtils.isNetworkAllowed()).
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
			
			stackHelper.startRtpPrepare2(CallUtils.isNetworkAllowed());
			
		} catch (Exception ex) {
		
			// Outside debug builds the exception is dropped silently and the thread simply ends.
			if (DebugFlags.enabled) {
				StringUtils.logException("FmcSipStackHelper", "Exception trying to prepare RTP players: ", ex);
			}
		}
	}
}
