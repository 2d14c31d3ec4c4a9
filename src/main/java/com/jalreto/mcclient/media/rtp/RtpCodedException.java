/*
 * An RtpException2 that also carries an int code, which the constructor sets from its argument.
 */
package com.jalreto.mcclient.media.rtp;

public final class RtpCodedException extends RtpException2 {

	private static final long serialVersion = 0L;

	private int code = RtpTransportTypes.TYPE_TCP;

	public RtpCodedException(RtpSession s, int code, String m) {
		super(s,m);
		this.code = code;
	}

	private int getCode() {
		return this.code;
	}
}
