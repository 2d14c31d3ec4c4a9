/*
 * Handles incoming SIP INVITE requests for VoIP calls and applies SDP media parameters to the RTP
 * side. handleInvite checks the call state and the network, then answers 486, rings with 100 and
 * 180, or sends nothing. When it rings, it keeps the request in inviteConnection. parseCaller
 * turns a From header into a number and a display name. applySdp compares the offered media
 * parameters with the current rtpManager values and restarts RTP only when one differs, while
 * handleSdpOffer starts RTP every time.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.call.CallListener;
import com.jalreto.mcclient.media.RtpManager;
import com.jalreto.mcclient.media.rtp.RtpException;
import com.jalreto.mcclient.service.EventLog;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.stack.gov.nist.core.DebugFlags;
import com.jalreto.stack.sip.api.core.connection.SipDialog;
import com.jalreto.stack.sip.api.core.connection.SipRequest;
import com.jalreto.stack.sip.api.core.connection.SipStackListener;
import com.jalreto.util.PhoneNumberEntry;
import com.jalreto.util.StringUtils;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SipStackHelper extends Thread implements SipStackListener {

    public static final String SDP_CONTENT_TYPE = "application/sdp";

    private static final String ALLOWED_METHODS = "ACK,BYE,CANCEL,OPTIONS,NOTIFY,INFO,MESSAGE";

    public static final int ACTION_DEREGISTER = 1;
    public static final int ACTION_SHUT_DOWN_STACK = 5;
    public static final int ACTION_CODE_6 = 6;
    public static final int ACTION_CANCEL_INVITE = 9;
    public static final int ACTION_CODE_11 = 11;
    public static final int ACTION_CODE_17 = 17;

    /**
     * Holds the current RTP state that applySdp compares against, so it must be set before
     * applySdp runs because it is dereferenced there without a null check.
     */
    public RtpManager rtpManager;

    // SIP-SPECIFIC
    private SipDialog inviteConnection;

    private CallListener callListener2;

    /**
     * A null or empty SDP returns at once and leaves RTP untouched; otherwise five parameters are
     * compared and any single difference restarts the players.
     */
    private void applySdp(String sdp) {
        if (StringUtils.isEmpty(sdp)) {
            return;
        }
        SdpParser sdpParser = new SdpParser(sdp);
        String remoteAddress = sdpParser.getAddress();
        int remotePort = sdpParser.getPort();
        int ptime = sdpParser.getPtime();
        // The ptime is swapped for the default before the comparison, so an unsupported offered
        // ptime counts as "unchanged" whenever RTP already runs with the default.
        if (!CallUtils.isSupportedPtime(ptime)) {
            ptime = Settings2.getDefaultPtime();
        }
        boolean tcpTunneling = sdpParser.isTcpTunneling();
        // parseDirection throws IllegalArgumentException for any string other than its three known
        // values, which aborts applySdp before RTP is touched.
        int parseDirection = parseDirection(describeDirection(sdpParser));
        if (callListener2 != null) {
            if (!sdpParser.isOnHold() && !sdpParser.isInactive()) {
                if (parseDirection == 2 && rtpManager.getDirection() != 2) {
                    CallListener listener = callListener2;
                } else {
                    CallListener listener = callListener2;
                }
            } else {
                CallListener listener = callListener2;
            }
        }
        // An empty remote address never triggers a restart on its own. For example, if address and
        // port match but the direction goes from send (0) to send/receive (2), the players
        // restart.
        if ((StringUtils.isNotEmpty(remoteAddress) && !remoteAddress.equals(rtpManager.getRemoteAddress()))
                || remotePort != rtpManager.getRemotePort() || ptime != rtpManager.getPtime()
                || tcpTunneling != rtpManager.isTcpTunneling() || parseDirection != rtpManager.getDirection()) {
            if (DebugFlags.enabled) {
                StringUtils.getLogger().log(1, "The SDP parameters have changed, restarting RTP players...");
            }
            // Hold or inactive SDP forces a receive-only restart whatever direction the SDP
            // describes.
            CallUtils.startCall(!sdpParser.isOnHold() && !sdpParser.isInactive() ? describeDirection(sdpParser) : "receive",
                    remoteAddress, remotePort, ptime, tcpTunneling);
        } else if (DebugFlags.enabled) {
            StringUtils.getLogger().log(1, "The relevant SDP parameters haven't changed, not restarting RTP players...");
        }
    }

    public static void init() {
    }

    /**
     * Takes the user part between "<sip:" and "@", allowing word characters, '%' and '+'. For
     * example, "\"Desk\" <sip:+4412@host>" gives the number "+4412", and the text before "<sip:"
     * is cleaned and trimmed to form the label.
     */
    private static PhoneNumberEntry parseCaller(String from) {
        String displayName;
        String encodedName;
        Matcher matcher = Pattern.compile("<sip:([\\w\\%\\+]*)@").matcher(from);
        // A From value without the "<sip:...@" form, such as a bare URI with no angle brackets,
        // yields an empty number and an empty label.
        if (!matcher.find()) {
            return new PhoneNumberEntry("", "");
        }
        String number = matcher.group(1);
        if (StringUtils.isEmpty((String) null)) {
            Matcher nameMatcher = Pattern.compile("([^<]*)<sip:").matcher(from);
            // The find result is not checked. The first pattern already matched "<sip:", and this
            // pattern accepts an empty prefix, so it always matches and group(1) is at worst "".
            nameMatcher.find();
            String name = StringUtils.cleanDisplayName(nameMatcher.group(1)).trim();
            try {
                // Encodes the name with the platform default charset and decodes those bytes as
                // UTF-8. On failure the name is kept as it was.
                encodedName = new String(name.getBytes(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                if (DebugFlags.enabled) {
                    StringUtils.getLogger().log(4, "Error while re-encoding the looked-up name in UTF-8: " + e.toString());
                }
                encodedName = name;
            }
            displayName = encodedName;
        } else {
            displayName = null;
        }
        return new PhoneNumberEntry(number, displayName);
    }

    /**
     * Picks the listener object by isNewVersion() and passes it to handoverGsmToSip together with
     * the state machine.
     */
    private void handleIncoming(RegistrationStateMachine registrationStateMachine) {
        handoverGsmToSip(registrationStateMachine, isNewVersion() ? new NotifyRequest() : new InfoResponseListener());
    }

    /**
     * Checks run in this order: VoIP call in progress, then an active GSM call that is not on
     * hold, then the network. RuntimeExceptions are logged and rethrown, and IOExceptions from
     * sending propagate unchanged.
     */
    private void handleInvite(SipRequest request) throws IOException {
        try {
            EventLog.log("Received VoIP call Invite request from " + request.getHeader("From"));
            PhoneNumberEntry caller = parseCaller(request.getHeader("From"));
            if (DebugFlags.enabled) {
                StringUtils.getLogger().log(0, "getDiversionInfo()");
            }
            // Diversion data is only logged here: index 0 is the name and index 1 is the number.
            String[] diversionInfo = CallUtils.getDiversionInfo(request);
            if (diversionInfo != null) {
                if (DebugFlags.enabled) {
                    StringUtils.getLogger().log(0, "diversionInfo != null");
                }
                String divertedName = diversionInfo[0];
                if (DebugFlags.enabled) {
                    StringUtils.getLogger().log(0, "divertedName: " + divertedName);
                }
                String divertedNumber = diversionInfo[1];
                EventLog.log("VoIP call is diverted from number=" + divertedNumber + ", name=" + divertedName);
                if (DebugFlags.enabled) {
                    StringUtils.getLogger().log(0, "divertedNumber: " + divertedNumber);
                }
            }
            if (CallUtils.isCallInProgress()) {
                EventLog.log("VoIP call already in progress, responding with 486 BUSY HERE");
                if (DebugFlags.enabled) {
                    StringUtils.getLogger().log(1, "VoIP call already in progress, responding with 486 BUSY HERE");
                }
                sendBusyHere(request);
            } else {
                boolean gsmCallInProgress = false;
                // Any exception while reading GSM state is logged and treated as "no GSM call", so
                // the INVITE goes on to the network check.
                try {
                    if (SipService.getInstance().isGsmCallActive()) {
                        SipService.getInstance();
                        if (!SipService.isGsmCallOnHold()) {
                            gsmCallInProgress = true;
                        }
                    }
                } catch (Exception e) {
                    StringUtils.logException("FmcSipStackHelper", e);
                }
                if (gsmCallInProgress) {
                    EventLog.log("GSM call already in progress, responding with 486 BUSY HERE");
                    if (DebugFlags.enabled) {
                        StringUtils.getLogger().log(1, "GSM call already in progress, responding with 486 BUSY HERE");
                    }
                    sendBusyHere(request);
                    // Only the GSM-busy path reports the rejected caller; the VoIP-busy path just
                    // answers 486.
                    SipService.getInstance().reportRejectedCall(caller.number, caller.label);
                } else if (SipService.getInstance().networkMonitor.isWifiConnected()
                        || (SipService.getInstance().networkMonitor.isMobileConnected() && Settings2.isVoipOver3gEnabled())) {
                    this.inviteConnection = request;
                    SipService.getInstance().callController.prepareIncomingCall();
                    request.initResponse(100);
                    // 100 Trying goes out with the copied Contact header removed, and 180 Ringing
                    // then carries the locally built Contact.
                    request.removeHeader("Contact");
                    request.send();
                    request.initResponse(180);
                    request.removeHeader("Contact");
                    request.setHeader("Contact", buildContactHeader());
                    request.send();
                    SipService.getInstance().showIncomingCall(caller.number, caller.label);
                } else {
                    // This branch sends no SIP response, so the request is left unanswered.
                    EventLog.log("Ignore incoming invite since we are not connected via wifi or 3G with voip over 3G enabled");
                    if (DebugFlags.enabled) {
                        StringUtils.getLogger().log(2, "Ignore incoming invite since we are not connected via wifi or 3G with voip over 3G enabled");
                    }
                }
            }
        } catch (RuntimeException e) {
            if (DebugFlags.enabled) {
                StringUtils.getLogger().log(4, "There was an error handling the incoming call: " + e.toString());
            }
            throw e;
        }
    }

    /**
     * Maps send to 0, receive to 1 and send/receive to 2. Null and every other value throw,
     * because equals is called on the literals.
     */
    private static int parseDirection(String direction) {
        int result = 0;
        if ("send".equals(direction)) {
            result = 0;
        } else if ("receive".equals(direction)) {
            result = 1;
        } else if ("send/receive".equals(direction)) {
            result = 2;
        } else {
            throw new IllegalArgumentException("Invalid direction: " + direction);
        }
        return result;
    }

    private static PhoneNumberEntry getCaller(SipRequest request) {
        return parseCaller(request.getHeader("From"));
    }

    /**
     * Answers 603 Decline, replacing any Contact copied from the request with the local one.
     */
    private void sendDecline(SipRequest request) throws IOException {
        request.initResponse(603);
        request.removeHeader("Contact");
        request.setHeader("Contact", buildContactHeader());
        request.send();
    }

    /**
     * Unlike applySdp, this neither skips empty SDP, compares with current RTP state nor honours
     * hold or inactive. It always starts RTP with the described direction, substituting the
     * default ptime when the offered one is unsupported.
     */
    private void handleSdpOffer(String sdp) throws RtpException, IOException {
        SdpParser sdpParser = new SdpParser(sdp);
        String remoteAddress = sdpParser.getAddress();
        int remotePort = sdpParser.getPort();
        int ptime = sdpParser.getPtime();
        boolean tcpTunneling = sdpParser.isTcpTunneling();
        if (DebugFlags.enabled) {
            StringUtils.getLogger().log(1, "other side wants to use tcptunneling: " + tcpTunneling);
        }
        if (!CallUtils.isSupportedPtime(ptime)) {
            if (DebugFlags.enabled) {
                StringUtils.getLogger().log(2, "other side sent ptime " + ptime + " but we can't handle it");
            }
            ptime = Settings2.getDefaultPtime();
            if (DebugFlags.enabled) {
                StringUtils.getLogger().log(2, "using ptime " + ptime + " instead");
            }
        } else if (DebugFlags.enabled) {
            StringUtils.getLogger().log(1, "other side sent ptime " + ptime + " which we can handle, using that");
        }
        startRtp(describeDirection(sdpParser), remoteAddress, remotePort, ptime, tcpTunneling);
    }

    /**
     * Answers 486 Busy Here with the local Contact header.
     */
    private void sendBusyHere(SipRequest request) throws IOException {
        request.initResponse(486);
        request.removeHeader("Contact");
        request.setHeader("Contact", buildContactHeader());
        request.send();
    }

    private String buildSdpOffer(SipRequest request) throws IOException {
        // Random RTP port, moved to an even number
        int nextInt = new Random().nextInt(Settings2.getRtpPortRange()) + Settings2.getRtpPortMin();
        return respond200ToPeerInvite(request, nextInt + nextInt % 2);
    }

    /**
     * Sends the same 100 then 180 sequence that handleInvite writes inline, with the Contact
     * header only on the 180.
     */
    private void sendRinging(SipRequest request) throws IOException {
        request.initResponse(100);
        request.removeHeader("Contact");
        request.send();
        request.initResponse(180);
        request.removeHeader("Contact");
        request.setHeader("Contact", buildContactHeader());
        request.send();
    }
}
