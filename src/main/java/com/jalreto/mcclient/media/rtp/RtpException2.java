package com.jalreto.mcclient.media.rtp;

/**
 * An RtpException that names the session it happened in.
 */
public class RtpException2 extends RtpException {

	private static final long serialVersionUID = 1L;

	/** The session the exception happened in */
	private final transient RtpSession session;

	public RtpException2(RtpSession session, String message) {
		super(message);
		this.session = session;
	}
}
