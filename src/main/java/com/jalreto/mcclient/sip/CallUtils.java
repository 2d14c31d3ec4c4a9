package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.stack.api.sip.core.connection.SipInvite;
import com.jalreto.stack.api.sip.core.connection.SipRequest;
import com.jalreto.stack.api.sip.core.connection.DebugFlags;
import com.jalreto.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CallUtils {

	/** Must own this mutex to read/write busy flag */
	private static final Object busyLock = new Object();

	private static boolean busy = false;

	// Always false
	public static final boolean isUnsupported() {

		return false;
	}

	// Sends the ACK for the given INVITE and cleans up
	public static final void sendAck(final SipInvite invite) {

		try {
			
			// Order is prepare, send, then cleanup. An exception at any step skips the rest, so a
			// failed send leaves the invite uncleaned.
			invite.prepareAck();
			invite.sendAck();
			invite.cleanup();
			
		} catch (Exception ex) {
		
			if (DebugFlags.enabled) {
				StringUtils.getLogger().log(4, "Exception trying to send ACK: " + ex.toString());
			}
		}
	}

	public static final void startCall(final String ipAddr,
			final String direction, final int rtpPort, final int ptime,
			final boolean tcpTunneling) {

		// Returns at once; RTP is restarted on a separate thread.
		new RtpRestartWithParamsThread(ptime, tcpTunneling, direction,
				rtpPort, ipAddr).start();
	}

	/**
	 * Accepts 20..120 inclusive. iLBC additionally requires exactly 30. G.711 u-law requires a
	 * multiple of 20 (20, 40, ..., 120). Other codecs accept any value in range. Example: 30
	 * passes for iLBC but fails for u-law.
	 */
	public final static boolean isValidPtime(final int desiredPtime) {

		boolean valid = false;

		if (desiredPtime < 20) {

			if (DebugFlags.enabled) {
				StringUtils.getLogger().log(1, desiredPtime + " < 20, not acceptable");
			}

		} else if (desiredPtime > 120) {

			if (DebugFlags.enabled) {
				StringUtils.getLogger().log(1, desiredPtime + " > 120, not acceptable");
			}

		} else {

			if (Settings2.isIlbcCodec()) {

				if (desiredPtime != 30) {

					if (DebugFlags.enabled) {
						StringUtils.getLogger().log(1, desiredPtime + " not 30, not acceptable for iLBC codec");
					}
					return valid;
				}

			} else if (Settings2.isUlawCodec() && desiredPtime % 20 != 0) {

				if (DebugFlags.enabled) {
					StringUtils.getLogger().log(1, desiredPtime + " not a multiple of 20, not acceptable for G.711 codec");
				}
				return valid;
			}

			valid = true;
		}

		return valid;
	}

	/**
	 * Is the call currently dialing, in progress or incoming?
	 *
	 * @return true if call is dialing, in progress, or incoming state.
	 */
	public final static boolean isCallActiveOrIncoming() {

		boolean callInProgress = false;

		// Only evaluated in dual mode. State names are compared as exact strings, so renaming a
		// call state changes the result.
		if (Settings2.isDualMode()
				&& (SipService.getInstance().call != null)) {

			if (SipService.getInstance().call.getStateName().equals("Call In Progress")) {

				callInProgress = true;

			} else if (SipService.getInstance().call.getStateName().equals("Dialing")) {

				callInProgress = true;

			} else if (SipService.getInstance().call.getStateName().equals("Incoming Call")) {

				callInProgress = true;
			}
		}


		return (callInProgress);
	}

	/**
	 *
	 * @return the diversion name and number, or null if there is no Diversion header
	 * 			or it could not be parsed.
	 */
	public final static String[] getDiversionInfo(
			final SipRequest request) {
		
		String[] diversionInfo = null;
		
		final String diversionHeader = request.getHeader("Diversion");

		if (DebugFlags.enabled) {
			StringUtils.getLogger().log(0, "diversion header: [" + diversionHeader + "]");
		}

		if (StringUtils.isEmpty(diversionHeader)) {

			if (DebugFlags.enabled) {
				StringUtils.getLogger().log(0, "Util.nullOrEmpty(diversionHeader)");
			}

		} else {

			diversionInfo = parseDiversionInfo(diversionHeader);
		}
		
		return diversionInfo;
	}

	/**
	 * Parses the Diversion header to extract the information regarding the redirecting party.
	 *
	 * @param divertInfo the Diversion header we have received
	 *
	 * @return the name (an empty string if none is found) and the number of the redirecting
	 * 			party, or <pre>NULL</pre> if no number could be found.
	 */
	private final static String[] parseDiversionInfo(final String divertInfo) {
		
		String[] diversionInfo = null;

		try {

			// Captures word characters and '+' between "<sip:" and "@". Example: "<sip:+123@host>"
			// gives "+123". An empty user part matches and yields an empty number.
			final Pattern p = Pattern.compile("<sip:([\\w\\+]*)@");
			final Matcher matcher = p.matcher(divertInfo);

			final boolean matched = matcher.find();
			if (DebugFlags.enabled) {
				StringUtils.getLogger().log(0, "getDiversionInfo matched: " + matched);
			}
			if (matched == false) {

				if (DebugFlags.enabled) {
					StringUtils.getLogger().log(0, "matched == false");
				}

			} else {

				String diversionNumber = matcher.group(1);

				if (DebugFlags.enabled) {
					StringUtils.getLogger().log(0, "diversionNumber: [" + diversionNumber + "]");
				}

				if (StringUtils.isNotEmpty(diversionNumber)) {
					diversionNumber = diversionNumber.trim();
				}
				if (DebugFlags.enabled) {
					StringUtils.getLogger().log(0, "diversionNumber: [" + diversionNumber + "]");
				}

				String diversionName = StringUtils.lookupContactName(diversionNumber);
				if (DebugFlags.enabled) {
					StringUtils.getLogger().log(0, "diversionName: " + diversionName);
				}

				if (StringUtils.isEmpty(diversionName)) {
					diversionName = "";
				}

				if (DebugFlags.enabled) {
					StringUtils.getLogger().log(0,  "diversionName: " + diversionName);
				}
				
				// Element 0 is the name (never null), element 1 the number.
				diversionInfo = new String[] {diversionName, diversionNumber};
			}

		} catch (RuntimeException ex) {

			if (DebugFlags.enabled) {

				StringUtils.getLogger().log(4, "Exception trying to get diversion header:" + ex.toString());
			}

		}
		
		return diversionInfo;
	}

	/**
	 * Obtain the text of the Reason header, e.g. 'text="..."'.
	 * @param invite the SIP transaction we are to extract the reason text from.
	 * @return the reason text, or <pre>NULL</pre> if no text could be found.
	 */
	public final static String getReasonText(final SipInvite invite) {

		String reasonText = null;

		if (invite != null) {

			try {
				final String header = invite.getHeader("Reason");
				
				if (header != null) {
					
					final String r = header;
					
					if (StringUtils.isNotEmpty(r)) {
						
						final int textPos = r.indexOf("text=\"");
						if (textPos != -1) {			
						
							// 6 is the length of the prefix text=". Example:
							// 'cause=16;text="Normal"' gives "Normal". Without a closing quote,
							// end is -1 and substring throws; the catch then leaves null.
							final int start = textPos + 6;
							final int end = r.indexOf('\"', start);
							
							reasonText = r.substring(start, end);
						}						
	
					}
				}
			
			} catch (Exception ex) {
				// just handle unexpected errors from stack gracefully, rather than crashing app
				if (DebugFlags.enabled) {
					StringUtils.getLogger().log(4, "extractReasonFromResponse(): Exception while parsing response reason: " + ex.toString());
				}
			}

		}

		return (reasonText);
	}

	private final static void startDelayedWorker(final int callerSendRtpDelay) {

		new RtpRestartThread(callerSendRtpDelay).start();
	}

	public final static boolean isCallInProgress() {

		boolean callInProgress = false;

		if (Settings2.isDualMode()
				&& (SipService.getInstance().call != null)) {

			if (SipService.getInstance().call.getStateName().equals("Call In Progress")) {

				callInProgress = true;
			}
		}

		return (callInProgress);
	}

	private static final void startCallWorker(final int callerSendRtpDelay) {

		new PlaybackRestartThread(callerSendRtpDelay).start();
	}

	/**
	 * Is the client currently engaged on a call?
	 * 
	 * @return boolean true if call dialing or in progress, else false
	 */
	public static final boolean isCallActive() {

		boolean callInProgress = false;

		if (Settings2.isDualMode()
				&& (SipService.getInstance().call != null)) {

			if (SipService.getInstance().call.getStateName().equals("Call In Progress")) {

				callInProgress = true;

			} else if (SipService.getInstance().call.getStateName().equals("Dialing")) {

				callInProgress = true;
			}
		}

		return (callInProgress);
	}

	/**
	 * @return the value of the corresponding settings flag
	 */
	public static final boolean isNetworkAllowed() {

		return Settings2.isSrtpEnabled();
	}

	/**
	 * Are DTMF digits to be sent as application/dtmf-relay INFO requests? That is the case while
	 * a VoIP call is in progress, so the digits go to the peer inside the call's dialog.
	 *
	 * @return true if a VoIP call is in progress
	 */
	public static final boolean useDtmfRelay() {

		return (SipService.getInstance().call != null)
				&& SipService.getInstance().call.getStateName().equals("Call In Progress");
	}

	/**
	 * An incoming call has been answered: the busy flag is taken for the call, and released again
	 * by CallSignaling.onCallEnded.
	 */
	public static final void onCallAccepted() {

		tryAcquireBusy();
	}

	public static final void noOp() {

	}

	/**
	 * Is the registration state machine registered?
	 * 
	 * @return boolean true if registered, else false
	 */
	private static final boolean isRegistered() {

		boolean registered = false;

		// Null-safe, but depends on the exact state name "Registered".
		if (SipService.getInstance().registrationStateMachine != null
				&& SipService.getInstance().registrationStateMachine.getStateName().equals("Registered")) {

			registered = true;
		}

		return (registered);
	}

	/**
	 * Has registration failed?
	 * 
	 * @return boolean true if registration failed, else false
	 */
	private static final boolean isRegistrationFailed() {

		boolean registrationFailed = false;

		if (SipService.getInstance().registrationStateMachine != null
				&& SipService.getInstance().registrationStateMachine.getStateName().equals(
						"Registration Failed")) {

			registrationFailed = true;
		}

		return (registrationFailed);
	}

	

	/**
	 * Is re-registration due? Requires a call in progress, VoIP over 3G allowed,
	 * registration currently possible and no 'Wifi Only' restriction.
	 * 
	 * @return boolean true if re-registration due, else false
	 */
	private static final boolean isReregistrationDue() {

		// The && short-circuits, so registrationStateMachine is dereferenced only while a call is
		// in progress. It must be non-null then.
		return isCallInProgress()
				&& Settings2.isVoipOver3gAllowed()
				&& SipService.getInstance().registrationStateMachine.canRegister()
				&& !SipService.getInstance().registrationStateMachine.isWifiOnly();
	}

	/** Must own this mutex to read/write the registration busy flag */
	static final Object registrationLock = new Object();

	
	static boolean registrationBusy = false;

	/**
	 * Non-blocking test-and-set under registrationLock. A caller that gets true owns the flag and
	 * must release it with releaseRegistration.
	 */
	static final boolean tryAcquireRegistration() {

		boolean gotIt = true;

		synchronized (registrationLock) {

			if (registrationBusy) {

				gotIt = false;

			} else {

				registrationBusy = true;
			}
		}

		return (gotIt);
	}

	private final static void releaseRegistration() {

		synchronized (registrationLock) {

			registrationBusy = false;
		}
	}

	/**
	 * Non-blocking test-and-set under busyLock. A true result must be paired with releaseBusy.
	 */
	static final boolean tryAcquireBusy() {

		boolean gotIt = true;

		synchronized (busyLock) {

			if (busy) {

				gotIt = false;

			} else {

				busy = true;
			}
		}

		return (gotIt);
	}

	/**
	 * busyLock is the lock that guards busy. The extra class-level synchronization does not
	 * exclude tryAcquireBusy, which takes only busyLock.
	 */
	static final synchronized void releaseBusy() {

		synchronized (busyLock) {

			busy = false;
		}
	}

	private final static void startRegisterWorker() {

		new RtpStopThread().start();
	}


}
