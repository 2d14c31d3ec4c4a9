package com.jalreto.mcclient.media;

import com.jalreto.stack.api.sip.core.connection.SessionParams;

import java.io.IOException;

/**
 *
 * Implementation of RtpStreamSender that uses the PCM RTP payload to send data.
 *
 */
public class PcmRtpStreamSender extends RtpStreamSender
{

	/**
	 * Sets the log tag
	 */
	static {
	    TAG = PcmRtpStreamSender.class.getSimpleName();
	}
	
	/**
	 * Instantiates a new PCM rtp stream sender.
	 */
	public PcmRtpStreamSender(int localPort, int remotePort, String remoteHost,
			int payloadType, int packetTimeMs, int nMode,
			AudioFrameSource inputStreamProvider, boolean mediaSticky,
			SessionParams params, long sessionId, AudioProcessing processing)
			throws IOException
	{
		super("PcmRtpStreamSender");

		pcmBufferSize = 1920;
		// Fixed at 20 ms. The packetTimeMs parameter is only passed on to initStream.
		this.packetTimeMs = 20;
		// 20 ms * 8000 Hz / 1000 = 160 samples per frame.
		samplesPerFrame = this.packetTimeMs * 8000 / 1000;
		// 160 bytes per 20 ms frame.
		bytesPerFrame = 160;

		outputStream = new PcmRecorderOutputStream(pcmBufferSize, processing);

		initStream(localPort, remotePort, remoteHost, payloadType,
				packetTimeMs, nMode, inputStreamProvider, mediaSticky, params,
				sessionId);
	}
}
