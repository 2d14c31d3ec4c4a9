/*
 * An RtpException2 built from a Throwable, keeping only its message.
 */
package com.jalreto.mcclient.media.rtp;

public final class RtpWrappedException extends RtpException2 {

	private static final long serialVersion = 0L;

	private RtpWrappedException( RtpSession s, Throwable t) {
		super(s, t.getMessage());
	}
}
