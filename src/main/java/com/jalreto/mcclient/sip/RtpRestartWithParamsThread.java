package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.service.SipService;
import com.jalreto.stack.api.sip.core.connection.DebugFlags;
import com.jalreto.util.StringUtils;

/**
 * Restarts the RTP media of the current call on its own thread with new media parameters: the
 * running players are stopped and new ones are started for the given direction, peer and ptime.
 */
final class RtpRestartWithParamsThread extends Thread {

	final int ptime;
	final boolean tcpTunneling;
	final String direction;
	final int remotePort;
	final String remoteAddress;

	/**
	 * @param direction one of "send", "receive" and "send/receive"
	 */
	RtpRestartWithParamsThread(final int ptime, final boolean tcpTunneling, final String direction,
			final int remotePort, final String remoteAddress) {
		super();
		this.ptime = ptime;
		this.tcpTunneling = tcpTunneling;
		this.direction = direction;
		this.remotePort = remotePort;
		this.remoteAddress = remoteAddress;
	}

	@Override
	public void run() {
		try {
			SipStackHelper helper = SipService.getInstance().sipStackHelper;
			helper.stopRtp2();
			helper.startRtp3(direction, remoteAddress, remotePort, ptime, tcpTunneling);
		} catch (Exception ex) {
			if (DebugFlags.enabled) {
				StringUtils.getLogger().log(4, "Exception trying to restart RTP with new parameters: " + ex.toString());
			}
		}
	}
}
