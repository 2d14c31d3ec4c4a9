/*
 * Handles SIP requests that arrive from the stack, choosing a path by comparing the method string
 * from g() with SIP method names and, for requests with a body, by the exact content type.
 * handleRequest covers dispatch by method alone. handleRequestWithBody first parses the
 * Content-Length value, then drains the body with readContent and passes it on to presence,
 * voicemail, call-reverse, feature-notify, instant-message or group-pickup handling, most of which
 * ends in SipService. Incoming SDP INVITEs either go to re-INVITE handling when isCurrentInvite
 * matches, or are screened for busy state and connectivity before being stored in
 * inviteConnection. An SDP ACK is applied only when its h() value equals reInviteId.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.contacts.Contact;
import com.jalreto.mcclient.contacts.ContactsHandler;
import com.jalreto.mcclient.im.InstantMessage;
import com.jalreto.mcclient.service.ClipLogger;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.alerts.Alert;
import com.jalreto.mcclient.service.alerts.AlertParser;
import com.jalreto.util.LogLevel;
import com.jalreto.util.PhoneNumberEntry;
import com.jalreto.util.StringUtils;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Runs as a Thread and implements the stack interface n. Each handler passes its reply through the
 * same request object it was given.
 */
public final class SipStackHelper extends Thread implements com.jalreto.stack.a.a.a.a.n {
	/**
	 * Comma-separated list of seven method names with no spaces between entries.
	 */
	private static final String ALLOWED_METHODS = "ACK,BYE,CANCEL,OPTIONS,NOTIFY,INFO,MESSAGE";
	
	/* Content-Type for SDP */
	public static final String SDP_CONTENT_TYPE = "application/sdp";

	/**
	 * Public action codes with distinct int values (5, 6 and 9), so callers can switch on them.
	 * Their meaning lies with the code that sends them.
	 */
	public static final int ACTION_SHUT_DOWN_STACK = 5;

	public static final int ACTION_CODE_6 = 6;

	public static final int ACTION_CANCEL_INVITE = 9;
	
	/**
	 * Replaced by the request, cast to e, each time an incoming SDP INVITE passes every busy and
	 * connectivity check in handleRequestWithBody. This happens before the 100 and 180 codes are
	 * passed.
	 */
	private com.jalreto.stack.a.a.a.a.e inviteConnection;

	/**
	 * Compared with h() of an incoming SDP ACK. Only a match lets applySdp run on that ACK's body.
	 */
	private int reInviteId;

	/**
	 * Collects up to length bytes in chunks of at most 4096. For example, a length of 5000 reads
	 * 4096 and then 904 bytes. A length of zero or less returns an empty array without touching
	 * the stream.
	 */
	private static byte[] readContent(final InputStream inputStream, final int length) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final byte[] buffer = new byte[4096];
		int remaining = length;
		while (remaining > 0) {
			// Math.min keeps the final read from going past length, so any bytes after the body
			// stay in the stream.
			final int n = inputStream.read(buffer, 0, Math.min(buffer.length, remaining));
			// read returns -1 at end of stream. Breaking here returns the shorter array read so
			// far instead of looping forever on a truncated body.
			if (n < 0) {
				break;
			}
			out.write(buffer, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
	
	/**
	 * Passes X-Jalreto-License and the key from StringUtils.getLicenseKey to invite.c only when
	 * isLicenseHeaderNeeded is true. Any exception, including one from the key lookup, is caught
	 * and logged only when the stack's static log flag is set, so the caller's INVITE building
	 * continues.
	 */
	private static void addLicenseHeader(final com.jalreto.stack.a.a.a.a.b invite) {
        try {       
            if (isLicenseHeaderNeeded()) {
                invite.c("X-Jalreto-License", StringUtils.getLicenseKey());
            }
        } catch (final Exception e) {
            if (com.jalreto.stack.gov.nist.a.c.a) {
            	StringUtils.getLogger().log(4, "Exception in possiblyAddLicenseHeader(): " + e.toString());
            }
        }
    }
    
    /**
     * Same pattern as addLicenseHeader: X-Jalreto-InfoREG with the value enabled is passed only
     * when the registration manager reports InfoREG enabled. Failures are swallowed. A null
     * registrationManager raises a NullPointerException that the catch absorbs.
     */
    private static void addInfoRegHeader(final com.jalreto.stack.a.a.a.a.b invite, final RegistrationStateMachine registrationManager) {
        try {
            if (registrationManager.isInfoRegEnabled()) {
                invite.c("X-Jalreto-InfoREG", "enabled");
            }
        } catch (final Exception e) {
            if (com.jalreto.stack.gov.nist.a.c.a) {
            	StringUtils.getLogger().log(4, "Exception in possiblyAddInfoRegHeader(): " + e.toString());
            }
        }
    }
	
	/**
	 * Compares g() case-insensitively. BYE goes to handleIncomingByeRequest, CANCEL cancels the
	 * incoming call notifier and then replies with code 200, and NOTIFY gets sendOkResponse with
	 * true. INVITE is split by isCurrentInvite. Every other method except ACK gets sendOkResponse
	 * with false.
	 */
	private void handleRequest(com.jalreto.stack.a.a.a.a.m request)
			throws IOException {
		if ("BYE".equalsIgnoreCase(request.g())) {
			handleIncomingByeRequest(request);
		} else if ("CANCEL".equalsIgnoreCase(request.g())) {
			// The notifier is cancelled before the reply is built, so the cancellation takes
			// effect even when the reply below throws.
			SipService.getInstance().incomingCallNotifier.cancelIncomingCall();

			// Now send an "OK" response
			try {
				// Most replies in this file follow the order a(code), b("Contact"), a("Contact",
				// buildContactHeader()), e(). Exceptions from this reply are logged and not
				// rethrown.
				request.a(200);
				request.b("Contact");
				request.a("Contact", buildContactHeader());
				request.e();
			} catch (final Exception e) {
				if (com.jalreto.stack.gov.nist.a.c.a)
					StringUtils.getLogger().log(4, "Error sending OK response to cancel: " + e.toString());
			}
		} else if ("NOTIFY".equalsIgnoreCase(request.g())) {
			// Now send an "OK" response
			sendOkResponse(request, true);
		} else if ("INVITE".equalsIgnoreCase(request.g())) {
			// The INVITE is cast to e. A non-matching INVITE is still answered with
			// sendOkResponse(request, false) after the error log.
			if (isCurrentInvite((com.jalreto.stack.a.a.a.a.e) request)) {
				handleIncomingReInvite(request);
			} else {
				if (com.jalreto.stack.gov.nist.a.c.a)
					StringUtils.getLogger().log(3,
							"Error: Incoming INVITE without SDP data is no re-INVITE, ignoring");
				sendOkResponse(request, false);
			}
		} else {
			// ACK is the only method that leaves this dispatch with no call on the request.
			if (!"ACK".equalsIgnoreCase(request.g())) {
				// No response is sent to an ACK
				sendOkResponse(request, false);
			}
		}
	}

	/**
	 * If a VoIP call is active or incoming, this only logs and the request gets no reply.
	 * Otherwise it reads contentLength bytes of body and then replies with code 200. A failed read
	 * is logged, and the reply is still attempted in its own try block.
	 */
	private void handleGroupPickupNotify(com.jalreto.stack.a.a.a.a.m request, int contentLength) {
		final boolean callActive = CallUtils.isCallActiveOrIncoming();
	    if (callActive) {
	        if (com.jalreto.stack.gov.nist.a.c.a) StringUtils.getLogger().log(1, "voip call dialing or in progress, ignore pickup notify");
	    } else {
	        try {
	             InputStream inputStream = request.m();
	             final byte[] bytesIn = readContent(inputStream, contentLength);
	             new String(bytesIn);
	        } catch (final Exception e) {
	        	if (com.jalreto.stack.gov.nist.a.c.a) StringUtils.getLogger().log(4, "Error reading incoming group pickup notify: " + e.toString());
	        }
	        try {
	            request.a(200);
	            request.b("Contact");
	            request.a("Contact", buildContactHeader());
	            request.e();
	        } catch (final Exception e) {
	        	if (com.jalreto.stack.gov.nist.a.c.a) StringUtils.getLogger().log(4, "Error sending OK response to incoming group pickup notify: " + e.toString());
	        }
	    }
	}

	/**
	 * BYE is handled before Content-Length is parsed, so a BYE with a missing length still reaches
	 * handleIncomingByeRequest. For any other method, a missing or non-numeric Content-Length
	 * makes Integer.parseInt throw NumberFormatException out of this method before any reply.
	 * Content types are matched with equals, so case and parameters must match exactly. For
	 * example, "application/sdp; charset=x" falls through to the 415 branch.
	 */
	private void handleRequestWithBody(final com.jalreto.stack.a.a.a.a.m request, final String contentType) throws IOException {
		if (com.jalreto.stack.gov.nist.a.c.a) StringUtils.getLogger().log(1, "SipStackHelper.handleIncomingRequestWithContentBody: contentType = " + contentType);
        if ("BYE".equalsIgnoreCase(request.g())) {
            handleIncomingByeRequest(request);
        } else {
            final int contentLength = Integer.parseInt(request.d("Content-Length"));
    		if (contentType.equals("application/pidf+xml")) {
    		    if (com.jalreto.stack.gov.nist.a.c.a) StringUtils.getLogger().log(0, "contentType: application/pidf+xml");
                final InputStream inputStream = request.m();
                final byte[] bytesIn = readContent(inputStream, contentLength);
                final String xmlString = new String(bytesIn);
                // The body is decoded with the platform default charset before it reaches
                // handleIncomingPresenceNotify2. The reply then uses sendOkResponse with true,
                // while the MWI branch uses false.
                handleIncomingPresenceNotify2(xmlString);

                // Send OK response
                sendOkResponse(request, true);
            } else if (contentType.equals("application/simple-message-summary")) {
                if (com.jalreto.stack.gov.nist.a.c.a) StringUtils.getLogger().log(0, "contentType: application/simple-message-summary");
                // Message waiting indication: read the "Voice-Message" and "Messages-Waiting" lines
                final InputStream inputStream = request.m();
                final byte[] bytesIn = readContent(inputStream, contentLength);
                String notifyMessage = new String(bytesIn);
                if (com.jalreto.stack.gov.nist.a.c.a) StringUtils.getLogger().log(0, "notifyMessage: " + notifyMessage);
                try {
                    // Example body "Messages-Waiting: yes\r\nMessage-Account:
                    // sip:x\r\nVoice-Message: 2/8 (0/2)": voice starts at "Voice-Message" and runs
                    // to the end, and wait spans from "Messages-Waiting" up to "Message-Account".
                    // If either marker is missing, or Message-Account comes before
                    // Messages-Waiting, substring throws. The catch then logs it and the reply
                    // below is still sent.
                    String voice = notifyMessage.substring(notifyMessage.indexOf("Voice-Message"));
                    String wait = notifyMessage.substring(notifyMessage.indexOf("Messages-Waiting"),
                            notifyMessage.indexOf("Message-Account"));
                    // Keeps only the second space-separated token, so in the example voice becomes
                    // "2/8" and wait becomes "yes\r\n" before trim.
                    voice = voice.split(" ")[1];
                    wait = wait.split(" ")[1];
                    wait = wait.trim();
                    // Any value other than yes, ignoring case, counts as no recorded messages.
                    final boolean hasRecordedMessages = wait.equalsIgnoreCase("yes");

                    SipService.getInstance().updateVoicemailStatus(voice, hasRecordedMessages);

                } catch (final Exception e) {
                    if (com.jalreto.stack.gov.nist.a.c.a) StringUtils.getLogger()
                        .log(4, "Error processing MWI Notify: " + e.toString());
                }

                // Send OK response
                sendOkResponse(request, false);
    		} else if (contentType.equals("application/xml")) {
    		    if (com.jalreto.stack.gov.nist.a.c.a) StringUtils.getLogger().log(0, "contentType: application/xml");
                final InputStream inputStream = request.m();
                final byte[] bytesIn = readContent(inputStream, contentLength);
                final String xmlString = new String(bytesIn);
                // doCallReverse: the NOTIFY is a call reverse request; sendOk: it is accepted
                final boolean doCallReverse;
                // Both flags are final and set on every path. doCallReverse is true for any
                // JalretoCallReverseNotify event. sendOk is true only when call reverse is
                // enabled, the phone is not roaming, no VoIP call is active or incoming, and a
                // reverse call number is configured. A missing, empty or different Event value
                // gives false for both.
                final boolean sendOk;
                // The Event value is trimmed only when not empty, and it is compared ignoring
                // case. Example: " jalretocallreversenotify " matches.
                String eventHeader = request.d("Event");
                if (StringUtils.isNotEmpty(eventHeader)) {
                    eventHeader = eventHeader.trim();
                    if ("JalretoCallReverseNotify".equalsIgnoreCase(eventHeader)) {
                        // The checks run in a fixed order (disabled, roaming, active call, missing
                        // number), and the first failing check decides the log message.
                        if (!Settings2.isCallReverseEnabled()) {
                            StringUtils.log("FmcCallReverseHandler", "Call reverse disabled, no call reverse", LogLevel.INFO);

                            doCallReverse = true;
                            sendOk = false;
                        } else {
                            if (NetworkState.isRoaming()) {
                                StringUtils.log("FmcCallReverseHandler",
                                        "Phone is in roaming state, no call reverse",
                                        LogLevel.INFO);
                                doCallReverse = true;
                                sendOk = false;
                            } else if (CallUtils.isCallActiveOrIncoming()) {
                                StringUtils.log("FmcCallReverseHandler",
                                        "VoIP call currently ongoing, no call reverse",
                                        LogLevel.INFO);
                                doCallReverse = true;
                                sendOk = false;
                            } else {
                                final String reverseCallNumber = Settings2.getReverseCallNumber();
                                if (StringUtils.isEmpty(reverseCallNumber)) {
                                    StringUtils.log("FmcCallReverseHandler",
                                            "No Reverse Call Number configured, cannot perform Call Reverse",
                                            LogLevel.ERROR);
                                    doCallReverse = true;
                                    sendOk = false;
                                } else {
                                    doCallReverse = true;
                                    sendOk = true;
                                }
                            }
                        }
                    } else {
                        doCallReverse = false;
                        sendOk = false;
                    }
                } else {
                    doCallReverse = false;
                    sendOk = false;
                }
    		    if (com.jalreto.stack.gov.nist.a.c.a) StringUtils.getLogger().log(0, "eventHeader: [" + eventHeader + "]");
                // A call-reverse event gets code 200 with X-Jalreto-CallReverse accepted, or code
                // 406 with rejected. Any other event gets a plain 200. The reply goes out before
                // the alert body is parsed, so a later parsing failure cannot change it.
                if (doCallReverse) {
                    if (sendOk) {
                        // Send OK response
                        request.a(200);
                        request.b("Contact");
                        request.a("Contact", buildContactHeader());
                        request.c("X-Jalreto-CallReverse", "accepted");
                    } else {
                        // Send Not Acceptable response
                        request.a(406);
                        request.b("Contact");
                        request.a("Contact", buildContactHeader());
                        request.c("X-Jalreto-CallReverse", "rejected");
                    }
                    // e() is called once, after whichever of the two header sets was chosen.
                    request.e();
                } else {
                    // Send OK response
                    request.a(200);
                    request.b("Contact");
                    request.a("Contact", buildContactHeader());
                    request.e();
                }

                if (doCallReverse) {
                    if (com.jalreto.stack.gov.nist.a.c.a)
                        StringUtils.getLogger().log(0, "NOTIFY CallReverseNotify received: " + xmlString);
                    if (sendOk) {
                        try {
                            // Exactly one alert of type CallReverse is required. Zero alerts,
                            // several alerts, or a different type ends with an error log and no
                            // call reverse.
                            final List alerts = new AlertParser(xmlString).getAlerts();
                            if (alerts.size() != 1) {
                                StringUtils.log("FmcCallReverseHandler",
                                        "Number of alerts != 1, NOT processing call reverse request.",
                                        LogLevel.ERROR);
                            } else {
                                final Alert alert = (Alert) alerts.get(0);
                                if (!"CallReverse".equals(alert.getType())) {
                                    StringUtils.log("FmcCallReverseHandler",
                                            "Request does not contain a \"CallReverse\" Alert, aborting...",
                                            LogLevel.ERROR);
                                } else {
                                    // The name is chosen in order: address book match for the
                                    // alert number, then the alert's own name, then the number
                                    // itself, then "Unknown". Example: number "123", no contact
                                    // and no name in the alert gives the name "123".
                                    String name;
                                    if (StringUtils.isNotEmpty(alert.getNumber())) {
                                        name = StringUtils.lookupContactName(alert.getNumber());
                                        StringUtils.log("FmcCallReverseHandler",
                                                "name found in address book?: " + name, LogLevel.DEBUG);
                                    } else {
                                        name = null;
                                    }
                                    if (StringUtils.isEmpty(name)) {
                                        if (StringUtils.isNotEmpty(alert.getName())) {
                                            name = alert.getName();
                                            StringUtils.log("FmcCallReverseHandler",
                                                    "using name from NOTIFY request: " + name, LogLevel.DEBUG);
                                        } else if (StringUtils.isNotEmpty(alert.getNumber())) {
                                            name = alert.getNumber();
                                            StringUtils.log("FmcCallReverseHandler",
                                                    "using number from NOTIFY request as name: " + name,
                                                    LogLevel.DEBUG);
                                        } else {
                                            name = "Unknown";
                                            StringUtils.log("FmcCallReverseHandler", "No name or number found",
                                                    LogLevel.DEBUG);
                                        }
                                    }
                                    final String number = alert.getNumber();
                                    // An empty or null alert number is passed to startCallReverse
                                    // as "Unknown".
                                    final String callNumber = StringUtils.isEmpty(number) ? "Unknown" : number;
                                    SipService.getInstance().startCallReverse(callNumber, name);
                                }
                            }
                        } catch (final Exception e) {
                            // Exceptions from parsing or from startCallReverse are only logged,
                            // because the reply was already sent above.
                            StringUtils.logError("FmcCallReverseHandler",
                                    "Exception while processing call reverse request", e);
                        }
                    }
                } else {
                    // A PresenceInvitation event gets nothing beyond the plain 200 already sent.
                    if ("PresenceInvitation".equalsIgnoreCase(eventHeader)) {
                        // Presence invitations get no further handling
                    } else if ("JalretoFeatureNotify".equalsIgnoreCase(eventHeader)) {
                        ClipLogger.log("Feature Notify request received.");
                        if (com.jalreto.stack.gov.nist.a.c.a)
                            StringUtils.getLogger().log(0, "NOTIFY application/xml received: " + xmlString);

                        // The raw XML body, decoded with the platform default charset, is handed
                        // to handleFeatureNotify after the 200 reply.
                        SipService.getInstance().handleFeatureNotify(xmlString);
                    } else {
                        if (com.jalreto.stack.gov.nist.a.c.a)
                            StringUtils.getLogger().log(4, "Unknown notify event type: " + eventHeader);
                    }
                }
            } else if (contentType.equals(SDP_CONTENT_TYPE)) {
                // Only INVITE and ACK are handled for an SDP body. Any other method with SDP
                // leaves this branch without a reply.
                if ("INVITE".equalsIgnoreCase(request.g())) {
                    if (isCurrentInvite((com.jalreto.stack.a.a.a.a.e) request)) {
                        handleIncomingReInvite(request);
                    } else {
                        try
                        {
                            ClipLogger.log("Received VoIP call Invite request from " + request.d("From"));
                            
                            PhoneNumberEntry outCaller =
                                    parseCaller(request.d("From"));

                            if (com.jalreto.stack.gov.nist.a.c.a)
                                StringUtils.getLogger().log(0, "getDiversionInfo()");
                            // Index 0 is treated as the diverted name and index 1 as the diverted
                            // number. Both are only logged here.
                            final String[] diversionInfo = CallUtils.getDiversionInfo(request);
                            if (null != diversionInfo) {
                                if (com.jalreto.stack.gov.nist.a.c.a)
                                    StringUtils.getLogger().log(0, "diversionInfo != null");
                                final String nd = diversionInfo[0];
                                if (com.jalreto.stack.gov.nist.a.c.a)
                                    StringUtils.getLogger().log(0, "divertedName: " + nd);

                              final String dn = diversionInfo[1];
                              ClipLogger.log("VoIP call is diverted from number=" + dn + ", name=" + nd);
                              if (com.jalreto.stack.gov.nist.a.c.a)
                                 StringUtils.getLogger().log(0, "divertedNumber: " + dn);
                            }

                            // Screening order: a VoIP call in progress gives busy. A phone call
                            // active while no VoIP call is active gives busy plus a missed-call
                            // notice. No usable network leaves the INVITE unanswered. Only a
                            // request that passes all of these rings.
                            boolean callInProgress = CallUtils.isCallInProgress();
                            if (callInProgress) {
                                ClipLogger.log("VoIP call already in progress, responding with 486 BUSY HERE");
                                if (com.jalreto.stack.gov.nist.a.c.a)
                                    StringUtils.getLogger().log(1, "VoIP call already in progress, responding with 486 BUSY HERE");
                                sendBusyHere(request);
                            } else {
                                
                                boolean gsmCallInProgress = false;
                                try {
                                    // An exception from either state query is logged and treated
                                    // as no GSM call, so the INVITE goes on to the connectivity
                                    // check.
                                    if (SipService.getInstance().isPhoneCallActive() && !SipService.getInstance().isVoipCallActive())
                                        gsmCallInProgress = true;
                                } catch (Exception e) {
                                    StringUtils.logException("FmcSipStackHelper", e);
                                }

                                if (gsmCallInProgress) {
                                    ClipLogger.log("GSM call already in progress, responding with 486 BUSY HERE");
                                    if (com.jalreto.stack.gov.nist.a.c.a)
                                        StringUtils.getLogger().log(1, "GSM call already in progress, responding with 486 BUSY HERE");
                                    
                                    sendBusyHere(request);
                                    // The missed call is reported only in the GSM busy case. The
                                    // VoIP busy case above sends 486 without it.
                                    SipService.getInstance().notifyMissedCall(outCaller.number, outCaller.label);
                                } else {
                                    // Accept only over WiFi, or over 3G when VoIP over 3G is enabled
                                    boolean acceptCall = false;
                                    // WiFi alone is enough. Without WiFi, a mobile connection
                                    // counts only when Settings2.isVoipOver3gEnabled is true.
                                    if (SipService.getInstance().connectivity.isWifiConnected()) {
                                        acceptCall = true;
                                    } else {
                                        acceptCall =
                                                (SipService.getInstance().connectivity.isMobileConnected() &&
                                                        Settings2.isVoipOver3gEnabled());
                                    }

                                    // A rejected INVITE gets no reply at all, only log entries.
                                    if (!acceptCall) {
                                        ClipLogger.log("Ignore incoming invite since we are not connected via wifi or 3G with voip over 3G enabled");
                                        if (com.jalreto.stack.gov.nist.a.c.a)
                                            StringUtils.getLogger().log(2, "Ignore incoming invite since we are not connected via wifi or 3G with voip over 3G enabled");
                                    } else {
                                        this.inviteConnection = (com.jalreto.stack.a.a.a.a.e) request;

                                        SipService.getInstance().incomingCallNotifier.onIncomingCall();
                                        // Code 100 is passed without a new Contact value and code
                                        // 180 with one. notifyIncomingCall runs only after both
                                        // e() calls return.
                                        request.a(100);
                                        request.b("Contact");
                                        request.e();
                                        request.a(180);
                                        request.b("Contact");
                                        request.a("Contact", buildContactHeader());
                                        request.e();
                                        
                                        SipService.getInstance().notifyIncomingCall(outCaller.number,
                                                outCaller.label);
                                    }
                                }
                            }
                        } catch (RuntimeException e) {
                            // RuntimeExceptions are logged and rethrown to the caller.
                            // IOExceptions from the request calls pass through the declared throws
                            // without this log.
                            if (com.jalreto.stack.gov.nist.a.c.a)
                                StringUtils.getLogger().log(4, "There was an error handling the incoming call: " + e.toString());
                            throw e;
                        }
                    }
                } else if ("ACK".equalsIgnoreCase(request.g())) {
                    int transactionId = request.h();
                
                    // An SDP ACK whose h() differs from reInviteId is only logged as an error and
                    // gets no further handling.
                    if (transactionId == this.reInviteId) {
                    
                        final String sContentLength = request.d("Content-Length");
                        /* Extract the SDP data only in case we have some */
                        int ackContentLength = 0;
                        // An empty value leaves ackContentLength at 0. Then sdpString stays null
                        // and applySdp is still called with null.
                        if (StringUtils.isNotEmpty(sContentLength)) {
                            ackContentLength = Integer.parseInt(sContentLength);
                        }
                        String sdpString = null;
                        if (ackContentLength > 0) {
                            InputStream inputStream = null;
                            try {
                                inputStream = request.m();
                                final byte[] bytesIn = readContent(inputStream, ackContentLength);
                                sdpString = new String(bytesIn);
                                if (com.jalreto.stack.gov.nist.a.c.a) {
                                    if (com.jalreto.stack.gov.nist.a.c.a) {
                                        StringUtils.getLogger().log(1,
                                                "sdpString " + sdpString);
                                    }
                                }
                            } catch (final IOException e) {
                                if (com.jalreto.stack.gov.nist.a.c.a) {
                                    StringUtils.getLogger().log(4,
                                            "Exception while reading SDP data from ACK: "
                                                    + e.toString());
                                }
                            } finally {
                                // The stream is closed whether or not the read succeeded. A failed
                                // read also leaves sdpString null.
                                if (null != inputStream) {
                                    try {
                                        inputStream.close();
                                    } catch (final IOException e) {
                                        if (com.jalreto.stack.gov.nist.a.c.a) {
                                            StringUtils.getLogger().log(4,
                                                    "Exception while closing input stream: "
                                                            + e.toString());
                                        }
                                    }
                                }
                            }
                        }
        
                        applySdp(sdpString);
                    } else {
                        if (com.jalreto.stack.gov.nist.a.c.a)
                            StringUtils.getLogger().log(3, "Error: Incoming ACK with SDP data does not belong to a re-INVITE transaction, ignoring");
                    }
                }
            } else if (contentType.equals("text/html")) {
                // text/html is handled only for MESSAGE. Other methods with this type get no reply
                // from this branch.
                if (request.g().equalsIgnoreCase("MESSAGE")) {
                    // Read Content of MESSAGE
                    if (com.jalreto.stack.gov.nist.a.c.a) StringUtils.getLogger().log(1, "FmcSipStackHelper.handleIncomingMessage() invoked");

                    // Read caller
                    String from = request.d("From");
                    // Takes the text between the first ':' and the next '>'. Example: "\"User\"
                    // <sip:123@host>;tag=x" gives "123@host". A From value without a '>' after the
                    // colon makes substring throw out of this method.
                    int index = from.indexOf(':');
                    int index3 = from.indexOf('>', index);
                    from = from.substring(index + 1, index3);

                    Contact contact = ContactsHandler.findContact(from);

                    // Read Content
                    InputStream inputStream = request.m();
                    final byte[] bytesIn = readContent(inputStream, contentLength);
                    String messageText = null;
                    try {
                        // UTF-8 is a charset every Java platform must support. If decoding did
                        // fail, messageText would stay null and be passed into the InstantMessage
                        // as is.
                        messageText = new String(bytesIn, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        if (com.jalreto.stack.gov.nist.a.c.a)
                            StringUtils.getLogger().log(4, "UnsupportedEncodingException in FmcSipStackHelper.handleIncomingMessage(), " +
                                    "Exception: " + e.toString());
                    }

                    if (com.jalreto.stack.gov.nist.a.c.a) StringUtils.getLogger().log(1, "@" + from + " says: " + messageText);

                    // Notify the listeners about the received message
                    InstantMessage instantMessage = new InstantMessage(from, contact, messageText);
                    if (com.jalreto.stack.gov.nist.a.c.a) StringUtils.getLogger().log(1, "FmcInstantMessage.notifyListeners() invoked");
                    // Listeners run before sendOkResponse, so an exception thrown by a listener
                    // propagates before any reply is sent.
                    SipService.getInstance().chatController.notifyListeners(instantMessage);

                    // Send the "OK" response
                    sendOkResponse(request, true);
                }
            } else if (contentType.equals("application/b2bua-group-call")) {
                // The already parsed contentLength is passed on, so the group pickup handler reads
                // exactly that many body bytes.
                handleGroupPickupNotify(request, contentLength);
            } else {
                if (com.jalreto.stack.gov.nist.a.c.a) StringUtils.getLogger().log(2, "Response with unsupported media type received");
                // Any unmatched content type, including one with extra parameters or different
                // case, gets code 415 with a Contact value.
                request.a(415);
                request.b("Contact");
                request.a("Contact", buildContactHeader());
                request.e();
            }
        }
	}
}
