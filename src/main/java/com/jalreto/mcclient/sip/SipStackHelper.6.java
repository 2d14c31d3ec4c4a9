/*
 * Handles each incoming SIP request and chooses its reply and follow-up by method and
 * Content-Type. INFO gets an immediate 200. Other requests without a Content-Type are answered by
 * method alone. Requests with a body are routed by media type: presence, message-waiting, XML
 * event notifications (including call-reverse), SDP for new calls, re-INVITEs and ACKs, text/html
 * instant messages, and group-call pickup notifies. The dispatcher shares two fields with the rest
 * of the class: it sets inviteConnection when a new call starts ringing, and it compares an ACK's
 * transaction id against reInviteId before applying the ACK's SDP. Every body is read through
 * readContent, which is bounded by the declared Content-Length.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.Settings;
import com.jalreto.mcclient.contacts.Contact;
import com.jalreto.mcclient.contacts.ContactsHandler;
import com.jalreto.mcclient.im.ChatController;
import com.jalreto.mcclient.im.InstantMessage;
import com.jalreto.mcclient.service.ClipLogger;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.alert.Alert;
import com.jalreto.mcclient.service.alert.AlertParser;
import com.jalreto.stack.sip.api.connection.core.SipDialog;
import com.jalreto.stack.sip.api.connection.core.SipRequest;
import com.jalreto.stack.sip.api.connection.core.SipStackListener;
import com.jalreto.util.LogLevel;
import com.jalreto.util.PhoneNumberEntry;
import com.jalreto.util.StringUtils;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Runs as a thread and receives callbacks from the SIP stack. Incoming requests pass through
 * handleIncomingRequest2, which replies on the request object itself with the sequence
 * initResponse, header edits, then send.
 */
public final class SipStackHelper extends Thread implements SipStackListener {
    /**
     * Comma-separated method names in the form of an Allow header value; INVITE is not among them.
     */
    private static final String ALLOWED_METHODS = "ACK,BYE,CANCEL,OPTIONS,NOTIFY,INFO,MESSAGE";
    /**
     * Compared with the Content-Type header to select the branch for new calls, re-INVITEs and
     * ACKs that carry a session description. The comparison is exact and case-sensitive, so a
     * value carrying parameters such as a charset does not match.
     */
    public static final String SDP_CONTENT_TYPE = "application/sdp";
    public static final int ACTION_CODE_12 = 12;
    public static final int ACTION_SHUT_DOWN_STACK = 5;
    public static final int ACTION_CODE_6 = 6;
    public static final int ACTION_CANCEL_INVITE = 9;

    /**
     * Assigned the incoming INVITE only after it has passed the busy and connectivity checks, just
     * before ringing starts. An INVITE answered with 486 or silently ignored leaves the previous
     * value in place.
     */
    private SipDialog inviteConnection;
    /**
     * Transaction id of the pending re-INVITE. An ACK carrying SDP is applied only when its
     * transaction id equals this value; any other such ACK is logged and dropped.
     */
    private int reInviteId;

    /**
     * Routes one request and sends at most one final reply for it, except for new INVITEs, which
     * get 100 and 180. An exception not handled inside a branch reaches the outer catch, which
     * only logs it, so that request then gets no reply from this method.
     */
    private void handleIncomingRequest2(SipRequest inviteRequest) {
        // Declared before the try so several branches can share them; inStream is the only one
        // closed explicitly, in the ACK branch's finally block.
        String contentType = null;
        String contentLengthHeader = null;
        String incomingBody = null;
        InputStream inStream = null;
        try {
            if (com.jalreto.stack.gov.nist.a.c.a) {
                StringUtils.getLogger().log(0, "notifyRequest");
            }
            // This comparison is case-sensitive, unlike the equalsIgnoreCase checks below, so only
            // an exact "INFO" takes the short path at the end.
            if (!inviteRequest.getMethod().equals("INFO")) { //$NON-NLS-1$
                contentType = inviteRequest.getHeader("Content-Type");

                // A missing or empty Content-Type means no body is read: each method gets a fixed
                // reply chosen by name alone.
                if (StringUtils.isEmpty(contentType)) {
                    if (com.jalreto.stack.gov.nist.a.c.a) {
                        StringUtils.getLogger()
                                .log(0, "calling handleIncomingRequestNoContentBody, request type = " + inviteRequest.getMethod());
                    }
                    // BYE goes to the same handler whether or not a body is present; any body is
                    // never read.
                    if ("BYE".equalsIgnoreCase(inviteRequest.getMethod())) {
                        handleIncomingByeRequest(inviteRequest);
                    } else if ("CANCEL".equalsIgnoreCase(inviteRequest.getMethod())) {
                        // Ringing is stopped before the 200 is attempted; a failed send is only
                        // logged, so the notifier still stops.
                        SipService.getInstance().callNotifier.stop();

                        try {
                            // The 200 answers the CANCEL itself. The Contact header echoed from
                            // the request is removed and replaced with buildContactHeader(), the
                            // same remove-then-set step used for most replies below.
                            inviteRequest.initResponse(200);
                            inviteRequest.removeHeader("Contact");
                            inviteRequest.setHeader("Contact", buildContactHeader());
                            inviteRequest.send();
                        } catch (Exception e) {
                            if (com.jalreto.stack.gov.nist.a.c.a) {
                                StringUtils.getLogger().log(4, "Error sending OK response to cancel: " + e.toString());
                            }
                        }

                    } else if ("NOTIFY".equalsIgnoreCase(inviteRequest.getMethod())) {
                        // The second argument is true here, as for presence and MESSAGE, and false
                        // for other bodiless methods and the message-waiting notify.
                        sendOkResponse(inviteRequest, true);

                    } else if ("INVITE".equalsIgnoreCase(inviteRequest.getMethod())) {
                        // Only an INVITE matching the current call is treated as a re-INVITE; any
                        // other bodiless INVITE is refused with 415 Unsupported Media Type instead
                        // of ringing.
                        if (isCurrentInvite(inviteRequest)) {
                            handleIncomingReInvite(inviteRequest);
                        } else {
                            if (com.jalreto.stack.gov.nist.a.c.a) {
                                StringUtils.getLogger()
                                        .log(3, "Error: Incoming INVITE without SDP data is no re-INVITE, ignoring");
                            }
                            // Not a re-INVITE, we do not support an incoming
                            // call without SDP data here!
                            inviteRequest.initResponse(415);
                            inviteRequest.removeHeader("Contact");
                            inviteRequest.setHeader("Contact", buildContactHeader());
                            inviteRequest.send();
                        }
                    } else if (!"ACK".equalsIgnoreCase(inviteRequest.getMethod())) {
                        sendOkResponse(inviteRequest, false);
                    }
                } else { // content type specified, content body expected
                    if (com.jalreto.stack.gov.nist.a.c.a) {
                        StringUtils.getLogger().log(0,
                                "calling handleIncomingRequestWithContentBody, request type = " + inviteRequest.getMethod());
                    }

                    if (com.jalreto.stack.gov.nist.a.c.a) {
                        StringUtils.getLogger().log(1,
                                "SipStackHelper.handleIncomingRequestWithContentBody: contentType = " + contentType);
                    }

                    if ("BYE".equalsIgnoreCase(inviteRequest.getMethod())) {
                        handleIncomingByeRequest(inviteRequest);
                    } else {

                        // Content-Length is required for every non-BYE request with a body: a
                        // missing or non-numeric value makes parseInt throw, and the request then
                        // ends in the outer catch with no reply.
                        contentLengthHeader = inviteRequest.getHeader("Content-Length");
                        int len = Integer.parseInt(contentLengthHeader);

                        // Media types are matched exactly and case-sensitively, so
                        // "Application/XML" or "application/xml; charset=UTF-8" falls through to
                        // the final 415 branch.
                        if (contentType.equals("application/pidf+xml")) {
                            if (com.jalreto.stack.gov.nist.a.c.a) {
                                StringUtils.getLogger().log(0, "contentType: application/pidf+xml");
                            }
                            InputStream is3 = inviteRequest.openContentInputStream();

                            byte[] ob = readContent(is3, len);

                            // Decoded with the platform default charset, unlike instant messages,
                            // which are decoded as UTF-8.
                            String notifyPresence = new String(ob);
                            // The presence body is handled before the 200 is sent, so an exception
                            // while handling it skips the OK.
                            handleIncomingPresenceNotify2(notifyPresence);
                            sendOkResponse(inviteRequest, true);

                        }

                        else if (contentType.equals("application/simple-message-summary")) {
                            if (com.jalreto.stack.gov.nist.a.c.a) {
                                StringUtils.getLogger().log(0, "contentType: application/simple-message-summary");
                            }
                            // The message-waiting body is read in full and decoded as text before
                            // the header lines are picked out by plain substring search.
                            InputStream is4 = inviteRequest.openContentInputStream();
                            byte[] ob = readContent(is4, len);
                            String messages = new String(ob);

                            if (com.jalreto.stack.gov.nist.a.c.a) {
                                StringUtils.getLogger().log(0, "notifyMessage: " + messages);
                            }
                            // Parsing relies on exact header names, a single space after each
                            // colon, and Messages-Waiting appearing before Message-Account.
                            // Example: "Messages-Waiting: yes\r\nMessage-Account:
                            // x\r\nVoice-Message: 2/8 (0/2)" gives vmInfo "2/8". The slice between
                            // the two headers is split and trimmed to "yes", so bUnheardVms
                            // becomes true. If a header is absent, indexOf returns -1 and
                            // substring throws; the catch below swallows that.
                            try {
                                String vm_number = "Voice-Message";
                                int index1 = messages.indexOf(vm_number);
                                String voice_msg = messages.substring(index1);

                                String new_vm_number = "Messages-Waiting";
                                int index3 = messages.indexOf(new_vm_number);
                                String new_voice_msg = messages.substring(index3, messages.indexOf("Message-Account"));
                                String vm_split_message[] = voice_msg.split(" ");

                                String vmInfo = vm_split_message[1];
                                boolean bUnheardVms = false;
                                String new_vm_split_message[] = new_voice_msg.split(" ");
                                String new_vmInfo = new_vm_split_message[1].trim();
                                if (new_vmInfo.equalsIgnoreCase("yes")) {
                                    bUnheardVms = true;
                                }
                                // vmInfo is passed on unparsed, as the second space-separated
                                // token after "Voice-Message".
                                SipService.getInstance().updateVoiceMailStatus(vmInfo, bUnheardVms);
                            } catch (Exception ex) {
                                if (com.jalreto.stack.gov.nist.a.c.a) {
                                    StringUtils.getLogger().log(4, "Error processing MWI Notify: " + ex.toString());
                                }
                            }
                            // The 200 is sent whether or not parsing succeeded, because the catch
                            // above does not rethrow.
                            sendOkResponse(inviteRequest, false);

                        } else if (contentType.equals("application/xml")) {
                            if (com.jalreto.stack.gov.nist.a.c.a) {
                                StringUtils.getLogger().log(0, "contentType: application/xml");
                            }
                            // XML bodies are dispatched on the Event header rather than on the
                            // content; the text is kept for the handlers below.
                            InputStream inputStream5 = inviteRequest.openContentInputStream();
                            byte[] ob = readContent(inputStream5, len);
                            String message = new String(ob);
                            
                            // check notify event type
                            boolean isCallReverseNotify = false;
                            boolean processCallReversePhase2 = false;
                            // The Event value is trimmed only when non-empty and compared
                            // case-insensitively; a missing header leaves event null, which
                            // matches none of the names below.
                            String event = inviteRequest.getHeader("Event");
                            if (StringUtils.isNotEmpty(event)) {
                                event = event.trim();
                                // Call reverse is allowed only if all four checks pass, tested in
                                // order, with the first failure setting the message. A missing
                                // reverse number is logged at ERROR; the other refusals are
                                // informational.
                                if ("JalretoCallReverseNotify".equalsIgnoreCase(event)) {
                                    isCallReverseNotify = true;
                                    
                                    String errormsg = null;
                                    LogLevel errorLevel = LogLevel.INFO;
                                    if (!Settings.isCallReverseEnabled()) {
                                        errormsg = "Call reverse disabled, no call reverse";
                                    } else if (NetworkState.isRoaming()) {
                                        errormsg = "Phone is in roaming state, no call reverse";
                                    } else if (CallUtils.isCallActiveOrIncoming()) {
                                        errormsg = "VoIP call currently ongoing, no call reverse";
                                    } else if (StringUtils.isEmpty(Settings.getCallReverseNumber())) {
                                        errormsg = "No Reverse Call Number configured, cannot perform Call Reverse";
                                        errorLevel = LogLevel.ERROR;
                                    }
                                    
                                    // A null message means every precondition held, so phase two
                                    // (parsing the alert and starting the call) is enabled.
                                    if (errormsg != null) {
                                        StringUtils.logMessage("FmcCallReverseHandler", errormsg, errorLevel);
                                    } else {
                                        processCallReversePhase2 = true;
                                    }
                                }
                            }
                            
                            if (com.jalreto.stack.gov.nist.a.c.a) {
                                StringUtils.getLogger().log(0, "eventHeader: [" + event + "]");
                            }

                            // answer a CallReverseNotify with accepted or rejected
                            if (isCallReverseNotify) {
                                if (processCallReversePhase2) {
                                    inviteRequest.initResponse(200);
                                    inviteRequest.removeHeader("Contact");
                                    inviteRequest.setHeader("Contact", buildContactHeader());
                                    inviteRequest.addHeader("X-Jalreto-CallReverse", "accepted");
                                } else {
                                    inviteRequest.initResponse(406);
                                    inviteRequest.removeHeader("Contact");
                                    inviteRequest.setHeader("Contact", buildContactHeader());
                                    inviteRequest.addHeader("X-Jalreto-CallReverse", "rejected");
                                }
                                
                                inviteRequest.send();
                            } else {
                                // XML notifies of any other event are acknowledged with a plain
                                // 200 before their content is looked at.
                                inviteRequest.initResponse(200);
                                inviteRequest.removeHeader("Contact");
                                inviteRequest.setHeader("Contact", buildContactHeader());
                                inviteRequest.send();
                            }

                            if (isCallReverseNotify) {
                                if (com.jalreto.stack.gov.nist.a.c.a) {
                                    StringUtils.getLogger().log(0, "NOTIFY CallReverseNotify received: " + message);
                                }
                                
                                // Only accepted requests are parsed. The body must yield exactly
                                // one alert, and its type must be "CallReverse"; otherwise an
                                // error is logged and no call starts.
                                if (processCallReversePhase2) {
                                    try {
                                        AlertParser parser = new AlertParser(message);
                                        List alerts = parser.getAlerts();
                                        if (alerts.size() == 1) {
                                            Alert alert = (Alert) alerts.get(0);
                                            if ("CallReverse".equals(alert.getType())) {
                                                // The display name is chosen in this order: the
                                                // address-book name for the alert's number, then the
                                                // alert's name, then the number itself, then
                                                // "Unknown". Example: number "123", no address-book
                                                // match and an empty name give displayName "123".
                                                String displayName = null;
                                                if (StringUtils.isNotEmpty(alert.getNumber())) {
                                                    displayName = StringUtils.findNameInAddressBook(alert.getNumber());
                                                    StringUtils.logMessage("FmcCallReverseHandler", "name found in address book?: " + displayName, LogLevel.DEBUG);
                                                }
                                                    
                                                if (StringUtils.isEmpty(displayName)) {
                                                    if (StringUtils.isNotEmpty(alert.getName())) {
                                                        displayName = alert.getName();
                                                        StringUtils.logMessage("FmcCallReverseHandler", "using name from NOTIFY request: " + displayName, LogLevel.DEBUG);
                                                    } else if (StringUtils.isNotEmpty(alert.getNumber())) {
                                                        displayName = alert.getNumber();
                                                        StringUtils.logMessage("FmcCallReverseHandler", "using number from NOTIFY request as name: " + displayName, LogLevel.DEBUG);
                                                    } else {
                                                        displayName = "Unknown";
                                                        StringUtils.logMessage("FmcCallReverseHandler", "No name or number found", LogLevel.DEBUG);
                                                    }
                                                }
                                            
                                                // The number falls back to "Unknown" on its own.
                                                // With no number but a name present, the call starts
                                                // with that name and the number "Unknown".
                                                String phonenumber = alert.getNumber();
                                                if (StringUtils.isEmpty(phonenumber)) {
                                                    phonenumber = "Unknown";
                                                }
                                            
                                                SipService.getInstance().startCallReverse(phonenumber, displayName);
                                            } else {
                                                StringUtils.logMessage("FmcCallReverseHandler", "Request does not contain a \"CallReverse\" Alert, aborting...", LogLevel.ERROR);
                                            }
                                        } else {
                                            StringUtils.logMessage("FmcCallReverseHandler", "Number of alerts != 1, NOT processing call reverse request.", LogLevel.ERROR);
                                        }
                                    } catch (Exception e) {
                                        StringUtils.logException("FmcCallReverseHandler", "Exception while processing call reverse request", e);
                                    }
                                }
                            } else {
                                // this is not a CALL-REVERSE notify!
                                if ("PresenceInvitation".equalsIgnoreCase(event)) {
                                    // presence invitations need no further handling
                                } else if ("JalretoFeatureNotify".equalsIgnoreCase(event)) {
                                    ClipLogger.logIfEnabled("Feature Notify request received.");
                                    if (com.jalreto.stack.gov.nist.a.c.a) {
                                        StringUtils.getLogger().log(0, "NOTIFY application/xml received: " + message);
                                    }
                                    
                                    // The raw XML text is handed on unparsed.
                                    SipService.getInstance().handleFeatureNotify(message);
                                } else {
                                    if (com.jalreto.stack.gov.nist.a.c.a) {
                                        // Unknown event types are only logged; they have already
                                        // received a 200.
                                        StringUtils.getLogger().log(4, "Unknown notify event type: " + event);
                                    }
                                }
                            }
                        }

                        else if (contentType.equals(SDP_CONTENT_TYPE)) {
                            // An SDP INVITE for the current call is a re-INVITE. Any other SDP
                            // INVITE is a new incoming call and goes through the checks below.
                            if ("INVITE".equalsIgnoreCase(inviteRequest.getMethod())) {
                                if (isCurrentInvite(inviteRequest)) {
                                    handleIncomingReInvite(inviteRequest);
                                } else {
                                    try {
                                        ClipLogger.logIfEnabled("Received VoIP call Invite request from " + inviteRequest.getHeader("From"));
                                        // The caller is parsed from the From header before any
                                        // busy check, because the GSM-busy path needs it for the
                                        // missed-call notice.
                                        PhoneNumberEntry caller = parseCaller(inviteRequest.getHeader("From"));

                                        // Check if Call is diverted
                                        if (com.jalreto.stack.gov.nist.a.c.a) {
                                            StringUtils.getLogger().log(0, "getDiversionInfo()");
                                        }
                                        // Diversion data, with the name at index 0 and the number
                                        // at index 1, is only logged; it does not affect how the
                                        // call is handled.
                                        String diversionInfo[] = CallUtils.getDiversionInfo(inviteRequest);
                                        if (diversionInfo != null) {
                                            if (com.jalreto.stack.gov.nist.a.c.a) {
                                                StringUtils.getLogger().log(0, "diversionInfo != null");
                                            }
                                            String divertedName = diversionInfo[0];
                                            if (com.jalreto.stack.gov.nist.a.c.a) {
                                                StringUtils.getLogger().log(0, "divertedName: " + divertedName);
                                            }
                                            String divertedNumber = diversionInfo[1];
                                            ClipLogger.logIfEnabled("VoIP call is diverted from number=" + divertedNumber + ", name="
                                                + divertedName);
                                            if (com.jalreto.stack.gov.nist.a.c.a) {
                                                StringUtils.getLogger().log(0, "divertedNumber: " + divertedNumber);
                                            }
                                        }

                                        // A VoIP call already in progress is refused with 486 Busy
                                        // Here and no missed-call notice, unlike the GSM case
                                        // below.
                                        if (CallUtils.isCallInProgress()) {
                                            // send a 486 Busy Here response and return
                                            ClipLogger.logIfEnabled("VoIP call already in progress, responding with 486 BUSY HERE");
                                            if (com.jalreto.stack.gov.nist.a.c.a) {
                                                StringUtils.getLogger().log(1,
                                                    "VoIP call already in progress, responding with 486 BUSY HERE");
                                            }
                                            sendBusyHere(inviteRequest);

                                            return;
                                        }
                                        // The phone is treated as idle unless telephony is
                                        // available and reports not idle. An exception while
                                        // checking also counts as idle, so the call goes ahead.
                                        boolean phoneBusy = false;
                                        try {
                                            if (SipService.getInstance().isTelephonyAvailable()) {
                                                phoneBusy = !SipService.getInstance().isPhoneIdle();
                                            }
                                        } catch (Exception e) {
                                            StringUtils.logError("FmcSipStackHelper", e);
                                            phoneBusy = false;
                                        }

                                        if (phoneBusy) {
                                            ClipLogger.logIfEnabled("GSM call already in progress, responding with 486 BUSY HERE");
                                            if (com.jalreto.stack.gov.nist.a.c.a) {
                                                StringUtils.getLogger().log(1,
                                                    "GSM call already in progress, responding with 486 BUSY HERE");
                                            }
                                            // A GSM call is in progress, send BUSY here.
                                            sendBusyHere(inviteRequest);
                                            // A call refused because of GSM is also reported as
                                            // missed, using the caller parsed from From.
                                            SipService.getInstance().notifyMissedCall(caller.number, caller.label);
                                            return;
                                        }

                                        // We ignore an incoming invite when we
                                        // are not connected via wifi or voip
                                        // over
                                        // 3G has not been allowed.
                                        if (!SipService.getInstance().connectionState.isWifiOnly()
                                                && !(SipService.getInstance().connectionState.canRegister() && Settings.isVoipOver3gAllowed())) {
                                            ClipLogger
                                                .logIfEnabled("Ignore incoming invite since we are not connected via wifi or 3G with voip over 3G enabled");
                                            if (com.jalreto.stack.gov.nist.a.c.a) {
                                                StringUtils.getLogger()
                                                        .log(2,
                                                            "Ignore incoming invite since we are not connected via wifi or 3G with voip over 3G enabled");
                                            }
                                            return;
                                        }

                                        // Stored before any response is sent, so later requests
                                        // such as a CANCEL or re-INVITE can be matched against
                                        // this call.
                                        this.inviteConnection = inviteRequest;
                                        SipService.getInstance().callNotifier.start();
                                        // 100 Trying is sent with the Contact header removed and
                                        // not replaced; only the 180 Ringing carries this client's
                                        // contact.
                                        inviteRequest.initResponse(100);
                                        inviteRequest.removeHeader("Contact");
                                        inviteRequest.send();

                                        // Send a 180 Ringing response
                                        inviteRequest.initResponse(180);
                                        inviteRequest.removeHeader("Contact");
                                        inviteRequest.setHeader("Contact", buildContactHeader());
                                        inviteRequest.send();

                                        // The incoming-call screen is shown only after both
                                        // provisional responses have been sent.
                                        SipService.getInstance().showIncomingCall(caller.number, caller.label);

                                    } catch (RuntimeException e) {
                                        if (com.jalreto.stack.gov.nist.a.c.a) {
                                            StringUtils.getLogger().log(4,
                                                "There was an error handling the incoming call: " + e.toString());
                                        }
                                        throw e;
                                    }
                                }
                            } else if ("ACK".equalsIgnoreCase(inviteRequest.getMethod())) {
                                // Only the ACK completing the pending re-INVITE may change the
                                // session; other ACKs with SDP are dropped without any reply,
                                // which is correct since SIP does not answer ACK.
                                if (inviteRequest.getTransactionId() != reInviteId) {
                                    // Not part of the pending re-INVITE transaction
                                    if (com.jalreto.stack.gov.nist.a.c.a) {
                                        StringUtils.getLogger()
                                                .log(3,
                                                    "Error: Incoming ACK with SDP data does not belong to a re-INVITE transaction, ignoring");
                                    }
                                    return;
                                }

                                // Unlike the other body branches, a missing Content-Length is
                                // allowed here. It counts as 0, leaves sdpString null, and
                                // applySdp is still called, with null.
                                contentLengthHeader = inviteRequest.getHeader("Content-Length");
                                int contentLength = 0;
                                if (StringUtils.isNotEmpty(contentLengthHeader)) {
                                    contentLength = Integer.parseInt(contentLengthHeader);
                                }
                                String sdpString = null;
                                if (contentLength > 0) {
                                    try {
                                        inStream = inviteRequest.openContentInputStream();
                                        // A stream that ends early yields fewer bytes than
                                        // declared; the shorter text is used as it is.
                                        byte[] c = readContent(inStream, contentLength);
                                        sdpString = new String(c);

                                        if (com.jalreto.stack.gov.nist.a.c.a) {
                                            if (com.jalreto.stack.gov.nist.a.c.a) {
                                                StringUtils.getLogger().log(1, "sdpString " + sdpString);
                                            }
                                        }

                                    } catch (IOException e) {
                                        if (com.jalreto.stack.gov.nist.a.c.a) {
                                            StringUtils.getLogger().log(4,
                                                "Exception while reading SDP data from ACK: " + e.toString());
                                        }
                                    } finally {
                                        // The stream is closed even after a read failure; a close
                                        // error is only logged.
                                        if (inStream != null) {
                                            try {
                                                inStream.close();
                                            } catch (IOException e) {
                                                if (com.jalreto.stack.gov.nist.a.c.a) {
                                                    StringUtils.getLogger().log(4,
                                                        "Exception while closing input stream: " + e.toString());
                                                }
                                            }
                                        }
                                    }
                                }
                                // Reached with the decoded SDP, or with null when there was no
                                // body or it could not be read.
                                applySdp(sdpString);
                            }

                        } else {
                            // else: unsupported content type found, send
                            // a 415 Unsupported Media Type
                            if (contentType.equals("text/html")) {
                                // Only MESSAGE is handled for text/html; any other method with
                                // this type leaves the branch without a reply.
                                if (inviteRequest.getMethod().equalsIgnoreCase("MESSAGE")) {
                                    if (com.jalreto.stack.gov.nist.a.c.a) {
                                        StringUtils.getLogger().log(1, "FmcSipStackHelper.handleIncomingMessage() invoked");
                                    }

                                    // The sender URI is the text between the first ':' and the
                                    // next '>'. Example: From "<sip:user@host>;tag=1" gives
                                    // "user@host". A From header without '>' after its first ':'
                                    // makes substring throw, ending in the outer catch with no
                                    // reply.
                                    String fromTitleAddress = inviteRequest.getHeader("From");
                                    String firstSplitter = ":";
                                    int sp1 = fromTitleAddress.indexOf(firstSplitter);
                                    int start = sp1 + 1;
                                    int end = fromTitleAddress.indexOf(">", start);
                                    String uriinfo = fromTitleAddress.substring(start, end);

                                    // Sender of this IM found in local contacts?
                                    Contact senderContact = ContactsHandler.findContact(uriinfo);

                                    InputStream is3 = inviteRequest.openContentInputStream();
                                    byte[] ob = readContent(is3, len);
                                    try {
                                        // UTF-8 is a charset every Java platform must support, so
                                        // this decode does not fail on the encoding name;
                                        // incomingBody stays null only if it does.
                                        incomingBody = new String(ob, "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        if (com.jalreto.stack.gov.nist.a.c.a) {
                                            StringUtils.getLogger()
                                                    .log(4,
                                                        "UnsupportedEncodingException in FmcSipStackHelper.handleIncomingMessage(), Exception: "
                                                            + e.toString());
                                        }
                                    }

                                    if (com.jalreto.stack.gov.nist.a.c.a) {
                                        StringUtils.getLogger().log(1, "@" + uriinfo + " says: " + incomingBody);
                                    }

                                    // The message carries the raw URI, the looked-up contact and
                                    // the decoded text.
                                    InstantMessage imObj = new InstantMessage(uriinfo, senderContact, incomingBody);
                                    if (com.jalreto.stack.gov.nist.a.c.a) {
                                        StringUtils.getLogger().log(1, "FmcInstantMessage.notifyListeners() invoked");
                                    }

                                    ChatController chatController = SipService.getInstance().chatController;
                                    new Object();
                                    // Listeners are notified before the 200 is sent, so an
                                    // exception from them reaches the outer catch and the MESSAGE
                                    // gets no OK.
                                    ChatController.notifyIncomingMessage(imObj);

                                    sendOkResponse(inviteRequest, true);
                                }
                            }

                            else if (contentType.equals("application/b2bua-group-call")) {
                                // Ignore fmc group pickup, whenever voip call is dialing or in progress.
                                // Do not execute further statements.
                                if (CallUtils.isCallActiveOrIncoming()) {
                                    if (com.jalreto.stack.gov.nist.a.c.a) {
                                        StringUtils.getLogger().log(1, "voip call dialing or in progress, ignore pickup notify");
                                    }
                                    return;
                                }
                                // the payload is read but not evaluated
                                try {
                                    // The body is read and decoded only to consume it; its content
                                    // is discarded, and read errors are only logged.
                                    inStream = inviteRequest.openContentInputStream();
                                    byte[] c = readContent(inStream, len);
                                    new String(c);
                                } catch (Exception ex) {
                                    if (com.jalreto.stack.gov.nist.a.c.a) {
                                        StringUtils.getLogger().log(4, "Error reading incoming group pickup notify: " + ex.toString());
                                    }
                                }

                                // send OK response
                                try {
                                    // The 200 is sent even if reading the body failed; a send
                                    // failure is only logged.
                                    inviteRequest.initResponse(200);
                                    inviteRequest.removeHeader("Contact");
                                    inviteRequest.setHeader("Contact", buildContactHeader());
                                    inviteRequest.send();
                                } catch (Exception ex) {
                                    if (com.jalreto.stack.gov.nist.a.c.a) {
                                        StringUtils.getLogger().log(4,
                                            "Error sending OK response to incoming group pickup notify: " + ex.toString());
                                    }
                                }

                            }

                            else {
                                if (com.jalreto.stack.gov.nist.a.c.a) {
                                    StringUtils.getLogger().log(2, "Response with unsupported media type received");
                                }
                                // Any other media type is refused with 415 Unsupported Media Type,
                                // whatever the method.
                                inviteRequest.initResponse(415);
                                inviteRequest.removeHeader("Contact");
                                inviteRequest.setHeader("Contact", buildContactHeader());
                                inviteRequest.send();
                            }
                        }
                    }
                }
            }
            // INFO requests are answered with 200 OK
            else {
                // INFO is answered with 200 and its body is never read, whatever its Content-Type.
                inviteRequest.initResponse(200);
                inviteRequest.removeHeader("Contact");
                inviteRequest.setHeader("Contact", buildContactHeader());
                inviteRequest.send();
            }
        } catch (Exception ex) {
            // Covers the unchecked paths above, such as a bad Content-Length, a malformed From
            // header, failed sends and rethrown runtime errors; none of them produces a reply
            // here.
            if (com.jalreto.stack.gov.nist.a.c.a) {
                StringUtils.getLogger().log(4, "Error handling incoming request: " + ex.toString());
            }
        }
    }

    /**
     * Reads at most length bytes in chunks of up to 4096 bytes and returns what arrived. Example:
     * length 10000 on a stream that fills each read gives reads of 4096, 4096 and 1808 bytes. A
     * length of 0 returns an empty array without reading. The stream is left open for the caller.
     */
    private static byte[] readContent(InputStream in, int length) throws IOException {
        // A negative length (from a Content-Length such as "-1") is turned into an IOException
        // instead of a negative buffer size.
        if (length < 0) {
            throw new IOException("Invalid Content-Length: " + length);
        }
        byte[] buffer = new byte[4096];
        // The initial capacity is capped at the buffer size, so a large declared length does not
        // allocate all its memory up front.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, buffer.length));
        int remaining = length;
        while (remaining > 0) {
            int n = in.read(buffer, 0, Math.min(buffer.length, remaining));
            // End of stream before length bytes ends the loop early, and the shorter array is
            // returned as it is; callers use whatever arrived.
            if (n < 0) {
                break;
            }
            out.write(buffer, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

}
