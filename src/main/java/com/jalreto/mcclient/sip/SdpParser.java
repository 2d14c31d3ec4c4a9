/*
 * Builds SDP bodies for audio calls as newline-terminated strings, and reads a few fields back out
 * of a received SDP body. The static builders fill one fixed template: version, origin, session
 * name, connection and timing lines, then an m=audio line whose transport is TCP/RTP/AVP when
 * tcpTunneling is true and RTP/AVP otherwise. Rtpmap and fmtp lines for payloads 97 (iLBC), 0
 * (PCMU) and 101 (telephone-event) follow, then a single direction attribute. An instance wraps
 * one SDP text set by the constructor, and every getter runs its own regex over that whole text,
 * using only the first match.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.Settings2;
import com.jalreto.stack.api.sip.core.connection.DebugFlags;
import com.jalreto.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SdpParser {

	// SDP message data
	private String sdpText = null;

	/**
	 * The text is kept as given and never changed; with a null text each getter fails with a
	 * NullPointerException when it builds its matcher.
	 */
	public SdpParser(String sdpText) {
		this.sdpText = sdpText;
	}
	
	/**
	 * Offers PCMU only, plus telephone-event, and writes ptime as both ptime and maxptime; for
	 * example port 4000, ptime 20 and tcpTunneling true give "m=audio 4000 TCP/RTP/AVP 0 101",
	 * "a=ptime:20" and "a=maxptime:20".
	 */
	public static String buildG711Sdp(String ipAddr, int port, int ptime,
			boolean tcpTunneling) {
		StringBuffer sdpBuffer = new StringBuffer();
		sdpBuffer.append("v=0\n");
		sdpBuffer.append("o=MxSIP 0 0 IN IP4 " + ipAddr + "\n");
		sdpBuffer.append("s=SIP Call\n");
		sdpBuffer.append("c=IN IP4 " + ipAddr + "\n");
		sdpBuffer.append("t=0 0\n");
		String protocol = "RTP/AVP";
		if (tcpTunneling) {
			protocol = "TCP/RTP/AVP";
		}
		sdpBuffer.append("m=audio " + port + " " + protocol + " 0 101\n");
		sdpBuffer.append("a=rtpmap:0 PCMU/8000\n");
		sdpBuffer.append("a=rtpmap:101 telephone-event/8000\n");
		// Events 0-15 are the sixteen DTMF tones of the telephone-event payload: digits 0-9, *, #
		// and A-D.
		sdpBuffer.append("a=fmtp:101 0-15\n");
		sdpBuffer.append("a=ptime:" + ptime + "\n");
		sdpBuffer.append("a=maxptime:" + ptime + "\n");
		sdpBuffer.append("a=sendrecv\n");
		return sdpBuffer.toString();
	}
	
	private static String buildCodecSendOnlySdp(String ipAddr, int port,
			boolean tcpTunneling, int ptime, boolean ilbcCodec) {
		StringBuffer sdpBuffer = new StringBuffer();
		sdpBuffer.append("v=0\n");
		sdpBuffer.append("o=MxSIP 0 0 IN IP4 " + ipAddr + "\n");
		sdpBuffer.append("s=SIP Call\n");
		sdpBuffer.append("c=IN IP4 0.0.0.0\n");
		sdpBuffer.append("t=0 0\n");
		String protocol = "RTP/AVP";
		if (tcpTunneling) {
			protocol = "TCP/RTP/AVP";
		}
		// With ilbcCodec set, 97 is listed ahead of 0, so iLBC is the preferred format; for
		// example port 5004 without tunnelling gives "m=audio 5004 RTP/AVP 97 0 101", and without
		// iLBC "m=audio 5004 RTP/AVP 0 101".
		sdpBuffer.append("m=audio " + port + " " + protocol
				+ (ilbcCodec ? " 97" : "") + " 0 101\n");
		if (ilbcCodec) {
			sdpBuffer.append("a=rtpmap:97 iLBC/8000\n");
		}
		sdpBuffer.append("a=rtpmap:0 PCMU/8000\n");
		sdpBuffer.append("a=rtpmap:101 telephone-event/8000\n");

		// The mode=30 parameter selects iLBC's 30 ms frame mode, matching the only ptime
		// CallUtils.isValidPtime accepts when iLBC is configured.
		if (ilbcCodec) {
			sdpBuffer.append("a=fmtp:97 mode=30\n");
		}
		sdpBuffer.append("a=fmtp:101 0-15\n");
		sdpBuffer.append("a=sendonly\n");
		return sdpBuffer.toString();
	}
	
	/**
	 * Same payload lines as the send-only variant, but the connection line carries ipAddr and the
	 * direction is sendrecv.
	 */
	private static String buildCodecSendRecvSdp(String ipAddr, int port,
			boolean tcpTunneling, boolean ilbcCodec) {
		StringBuffer sdpBuffer = new StringBuffer();
		sdpBuffer.append("v=0\n");
		sdpBuffer.append("o=MxSIP 0 0 IN IP4 " + ipAddr + "\n");
		sdpBuffer.append("s=SIP Call\n");
		sdpBuffer.append("c=IN IP4 " + ipAddr + "\n");
		sdpBuffer.append("t=0 0\n");
		String protocol = "RTP/AVP";
		if (tcpTunneling) {
			protocol = "TCP/RTP/AVP";
		}
		// Same format-list rule as the send-only builder: 97 leads only when ilbcCodec is true.
		sdpBuffer.append("m=audio " + port + " " + protocol
				+ (ilbcCodec ? " 97" : "") + " 0 101\n");
		if (ilbcCodec) {
			sdpBuffer.append("a=rtpmap:97 iLBC/8000\n");
		}
		sdpBuffer.append("a=rtpmap:0 PCMU/8000\n");
		sdpBuffer.append("a=rtpmap:101 telephone-event/8000\n");

		if (ilbcCodec) {
			sdpBuffer.append("a=fmtp:97 mode=30\n");
		}
		sdpBuffer.append("a=fmtp:101 0-15\n");
		sdpBuffer.append("a=sendrecv\n");
		return sdpBuffer.toString();
	}

	// Check if regex matched for pattern
	private boolean matches(String rule) {

		// Compiled on every call and matched case-insensitively with find(), so the rule counts if
		// it occurs anywhere in the body, at session or media level, or inside a longer token.
		Pattern p = Pattern.compile(rule, Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(this.sdpText);

		boolean matched = m.find();
		if (DebugFlags.enabled) {
			StringUtils.getLogger().log(0, "matched: " + matched);
		}
		return matched;
	}

	/**
	 * iLBC offer with PCMU as fallback, for a peer without iLBC.
	 */
	public static String buildOptionalIlbcSendRecvSdp(String ipAddr, int port, int ptime, boolean tcpTunneling) {

		// Unlike buildOptionalIlbcSendRecvSdpCodec, the iLBC entry here is unconditional and ptime
		// and maxptime lines are written.
		StringBuffer sdpBuffer = new StringBuffer();
		sdpBuffer.append("v=0\n");
		sdpBuffer.append("o=MxSIP 0 0 IN IP4 " + ipAddr + "\n");
		sdpBuffer.append("s=SIP Call\n");
		sdpBuffer.append("c=IN IP4 " + ipAddr + "\n");
		sdpBuffer.append("t=0 0\n");
		String protocol = "RTP/AVP";
		if (tcpTunneling) {
			protocol = "TCP/RTP/AVP";
		}
		sdpBuffer.append("m=audio " + port + " " + protocol + " 97 0 101\n");
		sdpBuffer.append("a=rtpmap:97 iLBC/8000\n");
		sdpBuffer.append("a=rtpmap:0 PCMU/8000\n");
		sdpBuffer.append("a=rtpmap:101 telephone-event/8000\n");
		sdpBuffer.append("a=fmtp:97 mode=30\n");
		sdpBuffer.append("a=fmtp:101 0-15\n");
		sdpBuffer.append("a=ptime:" + ptime + "\n");
		sdpBuffer.append("a=maxptime:" + ptime + "\n");
		sdpBuffer.append("a=sendrecv\n");
		return sdpBuffer.toString();

	}

	/**
	 * Receive-only counterpart of the ilbcCodec-switched builders: ipAddr on the connection line
	 * and a=recvonly as the direction.
	 */
	private static String buildCodecRecvOnlySdp(String ipAddr, int port,
			boolean tcpTunneling, int ptime, boolean ilbcCodec) {
		StringBuffer sdpBuffer = new StringBuffer();
		sdpBuffer.append("v=0\n");
		sdpBuffer.append("o=MxSIP 0 0 IN IP4 " + ipAddr + "\n");
		sdpBuffer.append("s=SIP Call\n");
		sdpBuffer.append("c=IN IP4 " + ipAddr + "\n");
		sdpBuffer.append("t=0 0\n");
		String protocol = "RTP/AVP";
		if (tcpTunneling) {
			protocol = "TCP/RTP/AVP";
		}
		sdpBuffer.append("m=audio " + port + " " + protocol
 + (ilbcCodec ? " 97" : "") + " 0 101\n");
		if (ilbcCodec) {
			sdpBuffer.append("a=rtpmap:97 iLBC/8000\n");
		}
		sdpBuffer.append("a=rtpmap:0 PCMU/8000\n");
		sdpBuffer.append("a=rtpmap:101 telephone-event/8000\n");

		if (ilbcCodec) {
			sdpBuffer.append("a=fmtp:97 mode=30\n");
		}

		sdpBuffer.append("a=fmtp:101 0-15\n");
		sdpBuffer.append("a=recvonly\n");
		return sdpBuffer.toString();
	}

	/**
	 * For the same ipAddr, port, tcpTunneling and iLBC flag this yields exactly the text of
	 * buildCodecSendRecvSdp.
	 */
	private static String buildOptionalIlbcSendRecvSdpCodec(String ipAddr,
			int port, boolean tcpTunneling, boolean useIlbc) {
		StringBuffer sdpBuffer = new StringBuffer();
		sdpBuffer.append("v=0\n");
		sdpBuffer.append("o=MxSIP 0 0 IN IP4 " + ipAddr + "\n");
		sdpBuffer.append("s=SIP Call\n");
		sdpBuffer.append("c=IN IP4 " + ipAddr + "\n");
		sdpBuffer.append("t=0 0\n");
		String protocol = "RTP/AVP";
		if (tcpTunneling) {
			protocol = "TCP/RTP/AVP";
		}
		sdpBuffer.append("m=audio " + port + " " + protocol
 + (useIlbc ? " 97" : "") + " 0 101\n");
		if (useIlbc) {
			sdpBuffer.append("a=rtpmap:97 iLBC/8000\n");
		}
		sdpBuffer.append("a=rtpmap:0 PCMU/8000\n");
		sdpBuffer.append("a=rtpmap:101 telephone-event/8000\n");

		if (useIlbc) {
			sdpBuffer.append("a=fmtp:97 mode=30\n");
		}

		sdpBuffer.append("a=fmtp:101 0-15\n");
		sdpBuffer.append("a=sendrecv\n");
		return sdpBuffer.toString();
	}
	
	/**
	 * Given the same arguments this produces exactly the text of the public buildG711Sdp.
	 */
	private static String buildG711SendRecvSdp(String ipAddr, int port,
			int ptime, boolean tcpTunneling) {
		StringBuffer sdpBuffer = new StringBuffer();
		sdpBuffer.append("v=0\n");
		sdpBuffer.append("o=MxSIP 0 0 IN IP4 " + ipAddr + "\n");
		sdpBuffer.append("s=SIP Call\n");
		sdpBuffer.append("c=IN IP4 " + ipAddr + "\n");
		sdpBuffer.append("t=0 0\n");
		String protocol = "RTP/AVP";
		if (tcpTunneling) {
			protocol = "TCP/RTP/AVP";
		}
		sdpBuffer.append("m=audio " + port + " " + protocol + " 0 101\n");
		sdpBuffer.append("a=rtpmap:0 PCMU/8000\n");
		sdpBuffer.append("a=rtpmap:101 telephone-event/8000\n");
		sdpBuffer.append("a=fmtp:101 0-15\n");
		sdpBuffer.append("a=ptime:" + ptime + "\n");
		sdpBuffer.append("a=maxptime:" + ptime + "\n");
		sdpBuffer.append("a=sendrecv\n");
		return sdpBuffer.toString();
	}

	private static String buildG711SendOnlySdp(String ip, int port, int ptime, boolean tcpTunneling) {

		StringBuffer sdpText = new StringBuffer();

		sdpText.append("v=0\n");
		sdpText.append("o=MxSIP 0 0 IN IP4 " + ip + "\n");
		sdpText.append("s=SIP Call\n");
		sdpText.append("c=IN IP4 0.0.0.0\n");
		sdpText.append("t=0 0\n");
		
		String protocol = "RTP/AVP";
		if (tcpTunneling) {
			protocol = "TCP/RTP/AVP";
		}
		sdpText.append("m=audio " + port + " " + protocol + " 0 101\n");
		sdpText.append("a=rtpmap:0 PCMU/8000\n");
		sdpText.append("a=rtpmap:101 telephone-event/8000\n");
		sdpText.append("a=fmtp:101 0-15\n");
		
		sdpText.append("a=ptime:" + ptime + "\n");
		sdpText.append("a=maxptime:" + ptime + "\n");
		sdpText.append("a=sendonly\n");
		
		return sdpText.toString();
	}
	
	/**
	 * PCMU-only receive-only offer; ptime is written as both ptime and maxptime.
	 */
	private static String buildG711RecvOnlySdp(String ipAddr, int port,
			int ptime, boolean tcpTunneling) {
		StringBuffer sdpBuffer = new StringBuffer();
		sdpBuffer.append("v=0\n");
		sdpBuffer.append("o=MxSIP 0 0 IN IP4 " + ipAddr + "\n");
		sdpBuffer.append("s=SIP Call\n");
		sdpBuffer.append("c=IN IP4 " + ipAddr + "\n");
		sdpBuffer.append("t=0 0\n");
		String protocol = "RTP/AVP";
		if (tcpTunneling) {
			protocol = "TCP/RTP/AVP";
		}
		sdpBuffer.append("m=audio " + port + " " + protocol + " 0 101\n");
		sdpBuffer.append("a=rtpmap:0 PCMU/8000\n");
		sdpBuffer.append("a=rtpmap:101 telephone-event/8000\n");
		sdpBuffer.append("a=fmtp:101 0-15\n");
		sdpBuffer.append("a=ptime:" + ptime + "\n");
		sdpBuffer.append("a=maxptime:" + ptime + "\n");
		sdpBuffer.append("a=recvonly\n");
		return sdpBuffer.toString();
	}
	
	public static String buildIlbcSendRecvSdp(String ipAddr, int port,
			int ptime, boolean tcpTunneling) {

		StringBuffer sdpBuffer = new StringBuffer();
		sdpBuffer.append("v=0\n");
		sdpBuffer.append("o=MxSIP 0 0 IN IP4 " + ipAddr + "\n");
		sdpBuffer.append("s=SIP Call\n");
		sdpBuffer.append("c=IN IP4 " + ipAddr + "\n");
		sdpBuffer.append("t=0 0\n");
		String protocol = "RTP/AVP";
		if (tcpTunneling) {
			protocol = "TCP/RTP/AVP";
		}
		// Lists only 97 and 101, so unlike buildOptionalIlbcSendRecvSdp no PCMU fallback is
		// offered.
		sdpBuffer.append("m=audio " + port + " " + protocol + " 97 101\n");
		sdpBuffer.append("a=rtpmap:97 iLBC/8000\n");
		sdpBuffer.append("a=rtpmap:101 telephone-event/8000\n");
		sdpBuffer.append("a=fmtp:97 mode=30\n");
		sdpBuffer.append("a=fmtp:101 0-15\n");
		sdpBuffer.append("a=ptime:" + ptime + "\n");
		sdpBuffer.append("a=maxptime:" + ptime + "\n");
		sdpBuffer.append("a=sendrecv\n");
		return sdpBuffer.toString();
	}

	private static String buildIlbcSendOnlySdp(String ipAddr, int port,
			int ptime, boolean tcpTunneling) {
		StringBuffer sdpBuffer = new StringBuffer();
		sdpBuffer.append("v=0\n");
		sdpBuffer.append("o=MxSIP 0 0 IN IP4 " + ipAddr + "\n");
		sdpBuffer.append("s=SIP Call\n");
		sdpBuffer.append("c=IN IP4 0.0.0.0\n");
		sdpBuffer.append("t=0 0\n");
		String protocol = "RTP/AVP";
		if (tcpTunneling) {
			protocol = "TCP/RTP/AVP";
		}
		sdpBuffer.append("m=audio " + port + " " + protocol + " 97 101\n");
		sdpBuffer.append("a=rtpmap:97 iLBC/8000\n");
		sdpBuffer.append("a=rtpmap:101 telephone-event/8000\n");
		sdpBuffer.append("a=fmtp:97 mode=30\n");
		sdpBuffer.append("a=fmtp:101 0-15\n");
		sdpBuffer.append("a=ptime:" + ptime + "\n");
		sdpBuffer.append("a=maxptime:" + ptime + "\n");
		sdpBuffer.append("a=sendonly\n");
		return sdpBuffer.toString();
	}

	/**
	 * iLBC-only receive-only offer with the real ipAddr on the connection line.
	 */
	private static String buildIlbcRecvOnlySdp(String ipAddr, int port,
			int ptime, boolean tcpTunneling) {
		StringBuffer sdpBuffer = new StringBuffer();
		sdpBuffer.append("v=0\n");
		sdpBuffer.append("o=MxSIP 0 0 IN IP4 " + ipAddr + "\n");
		sdpBuffer.append("s=SIP Call\n");
		sdpBuffer.append("c=IN IP4 " + ipAddr + "\n");
		sdpBuffer.append("t=0 0\n");
		String protocol = "RTP/AVP";
		if (tcpTunneling) {
			protocol = "TCP/RTP/AVP";
		}
		sdpBuffer.append("m=audio " + port + " " + protocol + " 97 101\n");
		sdpBuffer.append("a=rtpmap:97 iLBC/8000\n");
		sdpBuffer.append("a=rtpmap:101 telephone-event/8000\n");
		sdpBuffer.append("a=fmtp:97 mode=30\n");
		sdpBuffer.append("a=fmtp:101 0-15\n");
		sdpBuffer.append("a=ptime:" + ptime + "\n");
		sdpBuffer.append("a=maxptime:" + ptime + "\n");
		sdpBuffer.append("a=recvonly\n");
		return sdpBuffer.toString();
	}

	// Return remote host IP address (note: does not support IPV6)
	public final String getRemoteIp() {

		if (DebugFlags.enabled) {
			StringUtils.getLogger().log(0, "FmcSdpParser.getRemoteIp() called");
		}
		String ipAddr = null;

		Pattern p = Pattern.compile("c=IN IP4 ([^\\s]*)");
		Matcher m = p.matcher(this.sdpText);

		boolean matched = m.find();
		if (DebugFlags.enabled) {
			StringUtils.getLogger().log(0, "matched: " + matched);
		}
		if (matched != true) {
			if (DebugFlags.enabled) {
				StringUtils.getLogger()
						.log(3,
								"FmcSdpParser.getRemoteIp():"
										+ " no ipAddr found in SDP data, returning null");
			}
		} else {
			// The group holds everything up to the next whitespace, and only the first matching
			// line is used even when a media section carries its own connection line.
			ipAddr = m.group(1);
			if (DebugFlags.enabled) {
				StringUtils.getLogger().log(0, "ipAddr: " + ipAddr);
			}
		}
		return ipAddr;	
	}
	// Return remote host RTP port
	public final int getRemotePort() {

		if (DebugFlags.enabled) {
			StringUtils.getLogger().log(0, "FmcSdpParser.getRemotePort() called");
		}
		int rtpPort = -1;
		String rtpPortStr;

		// Returns -1 when there is no "audio " in the text, or when the digits after it are
		// missing or cannot be parsed as an int.
		Pattern portPat = Pattern.compile("audio ([\\d]*)");
		// Case-sensitive and first match only, so for "m=audio 4000 RTP/AVP 0 101" it yields 4000;
		// the number is not range-checked, so 70000 is returned as is.
		Matcher portMatcher = portPat.matcher(this.sdpText);

		boolean matched = portMatcher.find();
		if (DebugFlags.enabled) {
			StringUtils.getLogger().log(0, "matched: " + matched);
		}
		if (matched) {
			rtpPortStr = portMatcher.group(1);
			if (DebugFlags.enabled) {
				StringUtils.getLogger().log(0, "rtpPortStr: [" + rtpPortStr + "]");
			}
			try {
				rtpPort = Integer.parseInt(rtpPortStr);
			} catch (NumberFormatException e) {
				rtpPort = -1;
			}
		}
		if (DebugFlags.enabled) {
			StringUtils.getLogger().log(0, "rtpPort: " + rtpPort);
		}
		return rtpPort;
	}

	// Return ptime (i.e. packet time)
	/**
	 * Parses the SDP signalled 'a=ptime' which defines how much media (e.g. voice samples) are contained within each
	 * RTP packet. If this attribute is missing, then the local setting is used.
	 * @return the value of this attributes if present signalled (e.g. a=ptime:20), or if missing, the local setting
	 * 			value for ptime.
	 */
	public final int getPtime() {

		if (DebugFlags.enabled) {
			StringUtils.getLogger().log(0, "FmcSdpParser.getPtime() called");
		}
		// The -1 start value is always overwritten, because every branch below assigns ptime.
		int ptime = -1;
		String ptimeStr = null;

		// Takes the first a=ptime line only. If there is no a=ptime line, or its digits are
		// missing or overflow an int, the local Settings2 packet time is returned instead of -1.
		Pattern ptimePat = Pattern.compile("a=ptime:([\\d]*)");
		Matcher ptimeMatcher = ptimePat.matcher(this.sdpText);

		boolean matched = ptimeMatcher.find();
		if (DebugFlags.enabled) {
			StringUtils.getLogger().log(0, "matched: " + matched);
		}
		if (matched == true) {
			ptimeStr = ptimeMatcher.group(1);
			if (DebugFlags.enabled) {
				StringUtils.getLogger().log(0, "ptimeStr: [" + ptimeStr + "]");
			}
			try {
				// The parsed value is not range-checked, so "a=ptime:0" returns 0 and
				// "a=ptime:200" returns 200.
				ptime = Integer.parseInt(ptimeStr);
			} catch (NumberFormatException e) {
				ptime = Settings2.getPacketTime();
			}
		} else {
			if (DebugFlags.enabled) {
				StringUtils.getLogger().log(0, "FmcSettings.getVoipRtpPtime(): [" + Settings2.getPacketTime() + "]");
			}
			ptime = Settings2.getPacketTime();
		}
		
		return ptime;
	}
	
	// Parse for TCP/RTP
	public final boolean isTcpTunnelingIndicated() {

		if (DebugFlags.enabled) {
			StringUtils.getLogger().log(0, "FmcSdpParser.isTcpTunnelingIndicated() called");
		}
	
		// Case-insensitive substring search over the whole body, so it detects the TCP/RTP/AVP
		// transport that the builders emit when tcpTunneling is set, wherever it appears.
		Pattern tcpPat = Pattern.compile("TCP/RTP", Pattern.CASE_INSENSITIVE);
		Matcher tcpMatcher = tcpPat.matcher(this.sdpText);

		boolean tcpTunneling = tcpMatcher.find();
		if (DebugFlags.enabled) {
			StringUtils.getLogger().log(0, "matched: " + tcpTunneling);
		}
		return tcpTunneling;
	}
	
	public final boolean isSendOnlyIndicated() {
	
		if (DebugFlags.enabled) {
			StringUtils.getLogger().log(0, "FmcSdpParser.isSendOnlyIndicated() called");
		}
	
		// Returns false when no a=sendonly attribute is present; the four direction checks run
		// independently, so a body with none of them makes all four false.
		final boolean matched = matches("a=sendonly");
		return matched;
	}
	
	public final boolean isRecvOnlyIndicated() {
	
		if (DebugFlags.enabled) {
			StringUtils.getLogger().log(0, "FmcSdpParser.isRecvOnlyIndicated() called");
		}
	
		// The checks are not mutually exclusive: a body carrying both a=sendonly and a=recvonly
		// reports true from each.
		final boolean matched = matches("a=recvonly");
		return matched;
	}
	
	public final boolean isSendRecvIndicated() {
	
		if (DebugFlags.enabled) {
			StringUtils.getLogger().log(0, "FmcSdpParser.isSendRecvIndicated() called");
		}
	
		// Also true for any longer token beginning with a=sendrecv, since matches() looks for the
		// substring rather than a whole line.
		final boolean matched = matches("a=sendrecv");
		return matched;
	}

	public final boolean isInactiveIndicated() {
		
		if (DebugFlags.enabled) {
			StringUtils.getLogger().log(0, "FmcSdpParser.isInactiveIndicated() called");
		}
	
		// Case-insensitive, so "A=INACTIVE" counts as well.
		final boolean matched = matches("a=inactive");
		return matched;
	}

	
}
