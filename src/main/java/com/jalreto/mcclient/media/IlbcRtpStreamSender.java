package com.jalreto.mcclient.media;

import com.jalreto.stack.api.sip.core.connection.SessionParams;

import java.io.IOException;

/**
 *
 * Implementation of RtpStreamSender that uses the ilbc RTP payload to send data.
 *
 */
public final class IlbcRtpStreamSender extends RtpStreamSender
{
	
	/**
	 * Sets the log tag
	 */
	static {
	    TAG = IlbcRtpStreamSender.class.getSimpleName();
	}
	

    /**
     * Instantiates a new ilbc rtp stream sender.
     */
    public IlbcRtpStreamSender(int localPort, int remotePort, String remoteHost, int payloadType, int packetTimeMs, int nMode, AudioFrameSource inputStreamProvider, boolean mediaSticky, SessionParams params, long sessionId, AudioProcessing processing) throws IOException
    {
        super("IlbcRtpStreamSender");
        
        pcmBufferSize = 600;
        // Fixed at 30 ms. The packetTimeMs parameter is only passed on to initStream.
        this.packetTimeMs = 30;
        // 30 ms * 8000 Hz / 1000 = 240 samples per frame.
        samplesPerFrame = this.packetTimeMs * 8000 / 1000;
        // One encoded 30 ms iLBC frame is 50 bytes.
        bytesPerFrame = 50;
        
        outputStream = new IlbcEncoderOutputStream(pcmBufferSize, processing);
        
        initStream(localPort, remotePort, remoteHost, payloadType, packetTimeMs, nMode, inputStreamProvider, mediaSticky, params, sessionId);
    }
}
