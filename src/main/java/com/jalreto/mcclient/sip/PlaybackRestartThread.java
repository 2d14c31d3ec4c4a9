package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.service.SipService;
import com.jalreto.stack.api.sip.core.connection.DebugFlags;
import com.jalreto.util.StringUtils;

/**
 * Restarts the playback player of the current call on its own thread, after the given delay.
 */
final class PlaybackRestartThread extends Thread {

	final int delayMs;

	PlaybackRestartThread(final int delayMs) {
		super();
		this.delayMs = delayMs;
	}

	@Override
	public void run() {
		try {
			if (delayMs > 0) {
				sleep(delayMs);
			}
			SipStackHelper helper = SipService.getInstance().sipStackHelper;
			helper.stopRtpPlaybackPlayer2();
			helper.startRtpPlaybackPlayer2();
		} catch (Exception ex) {
			if (DebugFlags.enabled) {
				StringUtils.getLogger().log(4, "Exception trying to restart RTP playback: " + ex.toString());
			}
		}
	}
}
