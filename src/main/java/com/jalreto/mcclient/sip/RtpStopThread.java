package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.service.SipService;
import com.jalreto.stack.api.sip.core.connection.DebugFlags;
import com.jalreto.util.StringUtils;

/**
 * Stops the RTP media of the current call on its own thread.
 */
final class RtpStopThread extends Thread {

	RtpStopThread() {
		super();
	}

	@Override
	public void run() {
		try {
			SipService.getInstance().sipStackHelper.stopRtp2();
		} catch (Exception ex) {
			if (DebugFlags.enabled) {
				StringUtils.getLogger().log(4, "Exception trying to stop RTP: " + ex.toString());
			}
		}
	}
}
