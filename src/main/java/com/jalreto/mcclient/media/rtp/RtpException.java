package com.jalreto.mcclient.media.rtp;

/**
 * An RTP session cannot do what was asked, e.g. receive without a socket.
 */
public class RtpException extends Exception {

	private static final long serialVersionUID = 1L;

	public RtpException(String message) {
		super(message);
	}
}
