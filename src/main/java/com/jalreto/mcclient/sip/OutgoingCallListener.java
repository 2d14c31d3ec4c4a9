/*
 * Handles the responses and failures for one outgoing SIP INVITE and drives call state, media
 * start and user messages from them. notifyResponse2 reads each response and branches on its
 * status code: 200 goes to handleResponseOk, which sends ACK and starts RTP, or sends ACK and then
 * a teardown if the call was already cancelled. A 100, 180 or 183 that carries an SDP body starts
 * RTP early through handleResponseWithSdp2. Most 4xx to 6xx codes, and an INVITE timeout, tear the
 * call down through handlePeerRejectedCall2 and show a toast. The instance flag rtpStarted keeps
 * media from starting twice; it is copied from the static rtpTrafficStarted right after each
 * startRtpTraffic call.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.MediaSetup;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.stack.api.sip.core.connection.SipInvite;
import com.jalreto.stack.api.sip.core.connection.DebugFlags;
import com.jalreto.stack.api.sip.core.connection.TimeoutEvent;
import com.jalreto.util.PhoneNumberEntry;
import com.jalreto.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The SIP Invitation Listener
 */
public class OutgoingCallListener implements SipFailureListener {

    /**
     * Per-call guard that handleResponseWithSdp2 and handleResponseOk check, so once media is
     * running, later responses with SDP do not start it again; it only becomes true when
     * startRtpTraffic reports success.
     */
    protected boolean rtpStarted = false;

    /**
     * Result of the most recent startRtpTraffic call, shared by all instances because it is
     * static. It is set to false on entry and to true only after the stack accepted the media, so
     * callers must read it immediately after the call.
     */
    private static boolean rtpTrafficStarted;

    private PhoneNumberEntry callInfo;
    private boolean outgoingFlag;
    private boolean incomingFlag;
    private String callId;
    private boolean finished = false;
    private boolean cancelled;

    /**
     * A null entry leaves every field at its default. Direction 0 marks the call as incoming and
     * any other value as outgoing; for example, direction 2 gives outgoingFlag true and
     * incomingFlag false.
     */
    public OutgoingCallListener(PhoneNumberEntry phoneNumberEntry) {
        if (phoneNumberEntry != null) {
            this.callId = phoneNumberEntry.number;
            this.outgoingFlag = phoneNumberEntry.direction != 0;
            this.incomingFlag = phoneNumberEntry.direction == 0;
            this.callInfo = phoneNumberEntry;
        }
    }

    private OutgoingCallListener(boolean bool, PhoneNumberEntry phoneNumberEntry) {
        this(phoneNumberEntry);
        this.cancelled = bool;
    }

    /**
     * Only logs when status is 1 and debug output is on; the method takes no other action.
     */
    @Override
    public final void onStatusFailure(final int status) {
        if (status == 1) {
            if (DebugFlags.enabled) {
                StringUtils.getLogger().log(1,
                        "Signal too weak for voip call, falling back to enterprise call");
            }
        }
    }

    /**
     * Entry point for every response to the INVITE; provisional and final responses both arrive
     * here and are told apart only by their status code.
     */
    @Override
    public void notifyResponse2(SipInvite response) {
        if (DebugFlags.enabled) {
            StringUtils.getLogger().log(0, "FmcOutgoingCallInviteListener notifyResponse() called");
        }

        // read the response from the connection
        try {
            // A failed receive is logged but not rethrown, so the method still goes on to read the
            // status code from the response object.
            response.receive();
        } catch (IOException e2) {
            if (DebugFlags.enabled) {
                StringUtils.getLogger().log(4,
                        "Error in notifyResponse calling sipClientConnection.receive: " + e2.toString());
            }
        }

        int statusCode = response.getStatusCode();
        if (DebugFlags.enabled) {
            StringUtils.getLogger().log(0, "Response status code: " + statusCode);
        }

        // The 487 branch comes before the 400 to 699 range, so a locally cancelled call is torn
        // down without a failure toast. For example, 486 takes the range branch, gets its reason
        // from CallUtils and shows "The subscriber is busy." followed by the reason.
        if (statusCode == 200) {
            // success!
            handleResponseOk(response);
        } else if (statusCode == 100) {

            // start rtp if the response carries SDP and rtp is not running yet
            String contentTypeHeader = response.getHeader("Content-Type");

            // Only a Content-Type equal to application/sdp, ignoring case, counts as SDP; without
            // it a provisional response is only logged and media is not started.
            if (contentTypeHeader != null && contentTypeHeader.equalsIgnoreCase("application/sdp")) {
                // yes - SDP
                handleResponseWithSdp2(response);
            } else {
                if (DebugFlags.enabled) {
                    StringUtils.getLogger().log(1,
                            "handleResponseTrying() got 100 without SDP content, not starting rtp");
                }
            }
        } else if (statusCode == 180) {

            // start rtp if the response carries SDP and rtp is not running yet
            String contentTypeHeader = response.getHeader("Content-Type");

            if (contentTypeHeader != null && contentTypeHeader.equalsIgnoreCase("application/sdp")) {
                // yes - SDP
                handleResponseWithSdp2(response);
            } else {
                if (DebugFlags.enabled) {
                    StringUtils.getLogger().log(1,
                            "handleResponseRinging() got 180 without SDP content, not starting rtp");
                }
            }
        } else if (statusCode == 183) {

            String contentTypeHeader = response.getHeader("Content-Type");

            if (contentTypeHeader != null && contentTypeHeader.equalsIgnoreCase("application/sdp")) {
                // yes - SDP
                handleResponseWithSdp2(response);
            } else {
                if (DebugFlags.enabled) {
                    StringUtils.getLogger().log(1,
                            "handleResponseSessionProgress() got 183 without SDP content, not starting rtp");
                }
            }
        } else if (statusCode == 487) {
            // this is a call that was cancelled by the local user
            handlePeerRejectedCall2(statusCode);
            CallUtils.getReasonText(response);
            if (DebugFlags.enabled) {
                StringUtils.getLogger().log(1, "Call cancelled, received response: 487");
            }
        } else if (statusCode >= 400 && statusCode <= 699) {
            // error!
            String reason;

            // 401 and 407 return at once, so neither teardown, toast nor any log after this branch
            // happens for authentication challenges.
            if (statusCode != 401 && statusCode != 407) {
                // not an authentication error
                handlePeerRejectedCall2(statusCode);

                // For 404 and 480 the raw reason phrase is used. Because showFailureReason drops
                // its default text when a reason is present, a 404 with phrase "Not Found"
                // produces the toast " Reason: Not Found".
                if (statusCode == 404 || statusCode == 480) {
                    reason = response.getReasonPhrase();
                } else {
                    reason = CallUtils.getReasonText(response);
                }
                showFailureReason(statusCode, reason);

            } else {
                // authentication error, the stack handles it
                if (DebugFlags.enabled) {
                    StringUtils.getLogger().log(0,
                            "FmcOutgoingCallInviteListener notifyResponse() status code is 401 or 407, "
                                    + "ignoring this and letting stack handle it");
                }
                return;
            }
        } else {
            // we do not know how to handle this response
            if (DebugFlags.enabled) {
                StringUtils.getLogger().log(1, "Ignoring SIP INVITE response: " + statusCode);
            }
        }
    }

    private static void noop() {

    }

    /**
     * Shared teardown for rejected, cancelled and timed-out calls. It tells the call object the
     * peer rejected, tries to stop RTP, and closes the call progress screen except for 487.
     */
    private static void handlePeerRejectedCall2(int statusCode) {
        if (DebugFlags.enabled) {
            StringUtils.getLogger().log(1, "handlePeerRejectedCall() calling "
                    + "onPeerRejected");
        }

        SipService.getInstance().call.onPeerRejected();

        try {
            // try and stop the audio if it is running
            if (DebugFlags.enabled) {
                StringUtils.getLogger().log(1, "handlePeerRejectedCall() stopping rtp");
            }
            // Any exception from stopping RTP is caught and logged, so the progress screen is
            // still handled even if media was never started.
            SipService.getInstance().sipStackHelper.stopRtp2();
        } catch (Exception e) {
            if (DebugFlags.enabled) {
                StringUtils.getLogger().log(4,
                        "Error stopping RTP in response to 480 Temporarily Unavailable Response");
            }
        }

        // 487 = Request Terminated: the call was cancelled by the local user
        if (statusCode != 487) {
            SipStackHelper.popCallProgressScreen();
        }

        if (DebugFlags.enabled) {
            StringUtils.getLogger().log(0, "handlePeerRejectedCall() calling popCallProgressScreen()");
        }
    }

    private void handleResponseRinging2(SipInvite response) {
        String contentTypeHeader = response.getHeader("Content-Type");

        if (contentTypeHeader != null && contentTypeHeader.equalsIgnoreCase("application/sdp")) {
            // yes - SDP
            handleResponseWithSdp2(response);
        } else {
            if (DebugFlags.enabled) {
                StringUtils.getLogger().log(1,
                        "handleResponseRinging() got 180 without SDP content, not starting rtp");
            }
        }

    }

    private void handleResponseTrying2(SipInvite response) {
        String contentTypeHeader = response.getHeader("Content-Type");

        if (contentTypeHeader != null && contentTypeHeader.equalsIgnoreCase("application/sdp")) {
            // yes - SDP
            handleResponseWithSdp2(response);
        } else {
            if (DebugFlags.enabled) {
                StringUtils.getLogger().log(1,
                        "handleResponseTrying() got 100 without SDP content, not starting rtp");
            }
        }

    }

    /**
     * Shared by the 100, 180 and 183 branches. If startRtpTraffic fails, rtpStarted stays false
     * and a later response with SDP tries again. For example, a 183 whose SDP has a negative port
     * leaves the flag false, so the following 200 starts media.
     */
    private void handleResponseWithSdp2(SipInvite response) {
        if (!rtpStarted) {
            if (DebugFlags.enabled) {
                StringUtils.getLogger().log(1,
                        "handleResponseWithSdp() - starting rtp, flag indicates it " + "has not been started yet");
            }
            // Runs before every start attempt, including retries after an earlier attempt failed.
            MediaSetup.beforeRtpStart();
            startRtpTraffic(response);
            // The flag is set only when startRtpTraffic actually handed the media to the stack,
            // since that method logs its exceptions and never rethrows them.
            rtpStarted = rtpTrafficStarted;
        } else {
            if (DebugFlags.enabled) {
                StringUtils.getLogger().log(1,
                        "handleResponseWithSdp() - not starting rtp, flag indicates " + "it was already started");
            }
        }

    }

    private static void logCancelled() {
        if (DebugFlags.enabled) {
            StringUtils.getLogger().log(1, "Call cancelled, received response: 487");
        }

    }

    private void handleResponseSessionProgress2(SipInvite response) {
        String contentTypeHeader = response.getHeader("Content-Type");

        if (contentTypeHeader != null && contentTypeHeader.equalsIgnoreCase("application/sdp")) {
            // yes - SDP
            handleResponseWithSdp2(response);
        } else {
            if (DebugFlags.enabled) {
                StringUtils.getLogger().log(1,
                        "handleResponseSessionProgress() got 183 without SDP content, not starting rtp");
            }
        }

    }

    /**
     * A timeout is handled as a 480 with no reason, so the call is torn down, the progress screen
     * is closed and the toast reads "The subscriber cannot be reached temporarily."
     */
    @Override
    public void onInviteTimeout(TimeoutEvent msg) {

        if (DebugFlags.enabled) {
            StringUtils.getLogger().log(1, "sip invite timeout!");
        }

        handlePeerRejectedCall2(480); // 480 = Temporary Unavailable
        showFailureReason(480, null);

    }

    /**
     * Builds the toast text from a fixed message per status code plus an optional reason. 486, 603
     * and 606 always get their fixed text; 404 and 480 get theirs only when the reason is empty.
     * Any other code shows only the reason part, or an empty string if there is no reason. For
     * example, 603 with reason "Decline" gives "The subscriber declined the call. Reason:
     * Decline".
     */
    private static void showFailureReason(int statusCode, String reason) {
        StringBuffer buffer = new StringBuffer();

        switch (statusCode) {
            case 486: // busy
                buffer.append("The subscriber is busy.");
                break;
            case 404: // not found
                if (StringUtils.isEmpty(reason)) {
                    buffer.append("The subscriber cannot be found.");
                }
                break;
            case 480: // not available
                if (StringUtils.isEmpty(reason)) {
                    buffer.append("The subscriber cannot be reached temporarily.");
                }
                break;
            case 606: // not acceptable
                buffer.append("Bandwith limit exceeded.");
                break;
            case 603: // decline
                buffer.append("The subscriber declined the call.");
                break;
            default:
        }

        // The reason is appended after any fixed text, with a leading space, whatever the status
        // code.
        if (StringUtils.isNotEmpty(reason)) {
            buffer.append(" Reason: ").append(reason);
        }

        StringUtils.showToast(buffer.toString());
        if (DebugFlags.enabled) {
            StringUtils.getLogger().log(1, "Call failed: " + buffer.toString());
        }
    }

    /**
     * Only logs the given text at level 3; no call state changes.
     */
    @Override
    public void onReasonFailure(String html) {
        if (DebugFlags.enabled) {
            StringUtils.getLogger().log(3, "Call Failed: " + html);
        }
    }

    private static void startRtpFromSdp(SipInvite response, boolean flag) {
        String sdp = null;
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            int statusCode = response.getStatusCode();
            byteArrayOutputStream = new ByteArrayOutputStream();
            inputStream = response.openContentInputStream();
            if (inputStream == null) {
                if (DebugFlags.enabled) {
                    StringUtils.getLogger().log(3, "Could not open inputstream to read SDP content for SIP message with status "
                            + "code " + statusCode + " did not contain SDP, cannot start RTP");
                }
                return;
            }
            byte[] buffer = new byte[256];
            while (inputStream.available() > 0) {
                int bytesRead = inputStream.read(buffer);
                byteArrayOutputStream.write(buffer, 0, bytesRead);
            }

            sdp = byteArrayOutputStream.toString();
            if (StringUtils.isEmpty(sdp)) {
                if (DebugFlags.enabled) {
                    StringUtils.getLogger().log(3, "SIP message with status code " + statusCode
                            + " did not contain SDP, cannot start RTP");
                }
                return;
            }

            SdpParser sdpParser = new SdpParser(sdp);
            String address = sdpParser.getRemoteIp();
            int port = sdpParser.getRemotePort();
            int mediaFormat = sdpParser.getPtime();

            long startTime = System.currentTimeMillis();
            SipService.getInstance().sipStackHelper.startRtp3(SipStackHelper.describeDirection(sdpParser), address,
                    port, mediaFormat, flag);
            long elapsed = System.currentTimeMillis() - startTime;

            if (DebugFlags.enabled) {
                StringUtils.getLogger().log(0, "called mFmcSipStackHelper.startRtp, took " + elapsed
                        + " ms");
            }

            return;
        } catch (Exception exception) {
            if (DebugFlags.enabled) {
                StringUtils.getLogger().log(4, "Error starting rtp: " + exception.toString());
            }
            return;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException iOException) {
                    if (DebugFlags.enabled) {
                        StringUtils.getLogger().log(4,
                                "startRtp: Error closing InputStream: " + iOException.toString());
                    }
                }
            }
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException iOException) {
                    if (DebugFlags.enabled) {
                        StringUtils.getLogger().log(4,
                                "startRtp: Error closing ByteArrayOutputStream: " + iOException.toString());
                    }
                }
            }
        }
    }

    /**
     * Reads the response body as SDP and hands the remote address, port, ptime and direction to
     * the stack helper. The body is collected into memory in 256-byte chunks, converted with the
     * platform default charset and parsed with SdpParser. Every exception is logged and swallowed,
     * and the finally block closes both streams on every path, so success is only visible through
     * rtpTrafficStarted.
     */
    private static void startRtpTraffic(SipInvite response) {
        // Cleared first so that each early return and each caught exception leaves the flag false.
        rtpTrafficStarted = false;
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            String sdp;
            int statusCode;
            String address;
            int mediaFormat;
            int port;
            if (DebugFlags.enabled) {
                StringUtils.getLogger().log(1, "FmcOutgoingCallInviteListener.startRtpTraffic() called");
            }
            statusCode = response.getStatusCode();
            byteArrayOutputStream = new ByteArrayOutputStream();
            inputStream = response.openContentInputStream();
            // A null stream means the response has no readable body, so media cannot be described.
            if (inputStream == null) {
                if (DebugFlags.enabled) {
                    StringUtils.getLogger().log(3, "Could not open inputstream to read SDP content for SIP message with status "
                            + "code " + statusCode + " did not contain SDP, cannot start RTP");
                }
                return;
            }
            byte[] buffer = new byte[256];
            // The loop reads only while available() reports buffered bytes, so it collects
            // whatever body content the stream already holds.
            while (inputStream.available() > 0) {
                int bytesRead = inputStream.read(buffer);
                byteArrayOutputStream.write(buffer, 0, bytesRead);
            }

            sdp = byteArrayOutputStream.toString();
            if (StringUtils.isEmpty(sdp)) {
                if (DebugFlags.enabled) {
                    StringUtils.getLogger().log(3, "SIP message with status code " + statusCode
                            + " did not contain SDP, cannot start RTP");
                }
                return;
            }

            SdpParser sdpParser = new SdpParser(sdp);
            address = sdpParser.getRemoteIp();
            port = sdpParser.getRemotePort();
            // A negative port from the parser is treated as an SDP without usable audio; returning
            // here leaves the flag false so a later response can retry.
            if (port < 0) {
                if (DebugFlags.enabled) {
                    StringUtils.getLogger().log(3, "SDP has no usable audio port, cannot start RTP");
                }
                return;
            }
            // The parser's ptime value is what gets passed to the stack as the fourth argument.
            mediaFormat = sdpParser.getPtime();
            long startTime = System.currentTimeMillis();
            SipService.getInstance().sipStackHelper.startRtpTraffic2(SipStackHelper.describeDirection(sdpParser), address,
                    port, mediaFormat);
            // Reached only when startRtpTraffic2 returns normally; if it throws, the catch below
            // leaves the flag false.
            rtpTrafficStarted = true;
            long elapsed = System.currentTimeMillis() - startTime;

            if (DebugFlags.enabled) {
                StringUtils.getLogger().log(0, "called mFmcSipStackHelper.startRtpTraffic, took " + elapsed
                        + " ms");
            }
        } catch (Exception exception) {
            if (DebugFlags.enabled) {
                StringUtils.getLogger().log(4, "Error starting rtp traffic: " + exception.toString());
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException iOException) {
                    if (DebugFlags.enabled) {
                        StringUtils.getLogger().log(4,
                                "startRtpTraffic: Error closing InputStream: " + iOException.toString());
                    }
                }
            }
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException iOException) {
                    if (DebugFlags.enabled) {
                        StringUtils.getLogger().log(4,
                                "startRtpTraffic: Error closing ByteArrayOutputStream: " + iOException.toString());
                    }
                }
            }
        }
    }

    /**
     * Handles the final 200 OK. A call forward status header, when present and non-empty, is
     * passed to the service first. A cancelled call is acknowledged and then torn down; otherwise
     * the call is marked accepted, media is started if no earlier response started it, and the 200
     * is acknowledged.
     */
    public void handleResponseOk(SipInvite response) {
        // pass a reported call forward status on to the service
        String cfuValue = response.getHeader("X-HPMC-CFW-Status");
        if (StringUtils.isNotEmpty(cfuValue)) {
            SipService.getInstance().setCfwStatus(cfuValue);
        }

        // The user cancelled before the 200 arrived; SIP requires a 2xx to INVITE to be
        // acknowledged, so ACK is sent before the teardown request.
        if (response.isCanceled()) {
            if (DebugFlags.enabled) {
                StringUtils.getLogger().log(1,
                        "200 OK received for the Invite, but user has already canceled "
                                + "the call => send ACK and then BYE");
            }
            // send ack
            CallUtils.sendAck(response);
            // send bye
            try {
                // A RuntimeException from the teardown is only logged, so this method always
                // returns normally after the ACK.
                SipService.getInstance().sipStackHelper.requestCallTeardown(SipService.getInstance().registrationStateMachine);
            } catch (RuntimeException rtex) {
                String msg = "handleResponseOK(): WARNING: failed to send SIP BYE to other side: "
                        + rtex.toString();
                if (DebugFlags.enabled) {
                    StringUtils.getLogger().log(4, msg);
                }
            }
        } else {
            SipService.getInstance().call.onPeerAcceptedCall();

            // If a 183 or other provisional response already started media from its SDP, the 200
            // does not restart it.
            if (!rtpStarted) {
                if (DebugFlags.enabled) {
                    StringUtils.getLogger().log(1,
                            "call startRtp() handleResponseOK() got 200, flag indicates it "
                                    + "has not been started yet.");
                }
                MediaSetup.beforeRtpStart();
                startRtpTraffic(response);
                rtpStarted = rtpTrafficStarted;
            } else {
                if (DebugFlags.enabled) {
                    StringUtils.getLogger().log(1, "got 200 - not starting rtp, flag indicates it "
                            + "was already started");
                }
            }

            // ACK is sent after the media start attempt, and is sent even when that attempt
            // failed.
            CallUtils.sendAck(response);
        }
    }
}
