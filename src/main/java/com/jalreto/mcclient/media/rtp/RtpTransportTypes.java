/*
 * Int codes for the RTP transports: TCP is 0 and UDP is 1.
 */
package com.jalreto.mcclient.media.rtp;

public final class RtpTransportTypes {

	public static int TYPE_TCP = 0;
	public static int TYPE_UDP = 1;

}
