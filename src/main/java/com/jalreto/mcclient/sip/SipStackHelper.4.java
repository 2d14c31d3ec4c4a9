/*
 * Handles the SIP signalling side of calls, instant messages and presence for the client, running
 * as a thread that listens to the SIP stack. Incoming CANCEL, BYE, re-INVITE and ACK requests are
 * answered through the shared stackConnector and sipConnection, with SDP answers built around the
 * local RTP port kept in rtpPort. Message-waiting, presence-notify and presence-invitation bodies
 * are parsed here and handed on to SipService, ContactsHandler or StringUtils. Outgoing MESSAGE,
 * INFO and NOTIFY requests for chat and DTMF are assembled here too. The two XML handlers share
 * one DocumentBuilder and are synchronized so its parse and reset calls do not interleave.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.contacts.Contact;
import com.jalreto.mcclient.contacts.ContactsHandler;
import com.jalreto.mcclient.im.ChatController;
import com.jalreto.mcclient.im.InstantMessage;
import com.jalreto.mcclient.media.RtpManager;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.stack.api.sip.core.connection.SipConnection;
import com.jalreto.stack.api.sip.core.connection.SipInvite;
import com.jalreto.stack.api.sip.core.connection.SipRequest;
import com.jalreto.stack.api.sip.core.connection.SipResponseListener;
import com.jalreto.stack.api.sip.core.connection.SipStackListener;
import com.jalreto.stack.gov.nist.core.DebugFlags;
import com.jalreto.stack.gov.nist.core.SipParseException;
import com.jalreto.stack.gov.nist.microedition.connector.SipConnector;
import com.jalreto.stack.gov.nist.microedition.connector.StackConnector;
import com.jalreto.stack.gov.nist.siplite.SessionParams;
import com.jalreto.stack.gov.nist.siplite.header.HeaderFactory;
import com.jalreto.stack.gov.nist.siplite.header.SipHeader;
import com.jalreto.stack.gov.nist.siplite.message.SipMessage;
import com.jalreto.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class SipStackHelper extends Thread implements SipStackListener {
    public static final String SDP_CONTENT_TYPE = "application/sdp";
    private static final String ALLOWED_METHODS = "ACK,BYE,CANCEL,OPTIONS,NOTIFY,INFO,MESSAGE";
    public static final int ACTION_DEREGISTER = 1;
    public static final int ACTION_SEND_DTMF = 3;
    public static final int ACTION_SHUT_DOWN_STACK = 5;
    public static final int ACTION_CANCEL_INVITE = 9;
    public static final int ACTION_CODE_11 = 11;
    public static final int ACTION_SIP_PRESENCE_INVITATION_RESPONSE = 14;
    public static final int ACTION_CODE_17 = 17;
    public static final String ACTION_PARAM_MESSAGE_BODY = "ACTION_PARAM_MESSAGE_BODY";
    /**
     * Read once from Settings2 when the class is initialized, so a later change to the settings
     * does not reach these fields; both are used to build the Request-URI of outgoing MESSAGE and
     * DTMF requests.
     */
    private static String userName = Settings2.getSipUsername();
    private static String serverHost = Settings2.getRegistrarAddress();
    /**
     * Value of the User-Agent header on outgoing MESSAGE requests; the test runs on a fixed
     * literal, so the text is fixed when the class loads.
     */
    private static String userAgent = new StringBuilder("Android MC Client #")
            .append("3.1.2".contains("@") ? " Manual Build" : "3.1.2 (3102)").toString();
    public RtpManager rtpManager;
    private SipConnection sipConnection;
    private StackConnector stackConnector;
    /**
     * Transaction id of the most recent incoming re-INVITE, stored before that re-INVITE is
     * answered.
     */
    private int reInviteId;
    /**
     * Local RTP port advertised in SDP answers; respond200ToPeerInvite stores it and re-INVITEs
     * reuse it, so media stays on the same port for the whole call.
     */
    protected int rtpPort;

    /**
     * Shared by both synchronized presence handlers; each parse is followed by reset() so the next
     * parse starts from a clean builder.
     */
    private DocumentBuilder documentBuilder;

    /**
     * The call manager is told about the CANCEL first, so the call is torn down locally even if
     * the 200 OK cannot be sent; send failures are only logged.
     */
    private void respondToCancel(SipRequest request) {
        SipService.getInstance().callManager.onCancelReceived();
        try {
            request.initResponse(200);
            // Any Contact header is removed before ours is added, so the response carries exactly
            // one Contact pointing at this client.
            request.removeHeader("Contact");
            request.addHeader("Contact", buildContactHeader());
            request.send();
        } catch (Exception e) {
            if (DebugFlags.enabled)
                StringUtils.getLogger().log(4, "Error sending OK response to cancel: " + e.toString());
        }
    }

    /**
     * The caller supplies contentLength, and that many bytes at most are read as the message body
     * before listeners are notified.
     */
    private static void handleIncomingMessage(SipRequest request, int contentLength) throws IOException {
        if (DebugFlags.enabled)
            StringUtils.getLogger().log(1, "FmcSipStackHelper.handleIncomingMessage() invoked");
        String from = request.getHeader("From");
        // The sender URI is the text after the first ':' up to the next '>', or else up to ';', or
        // else to the end. Example: "Bob" <sip:bob@host>;tag=1 gives bob@host, and
        // sip:bob@host;tag=1 gives bob@host. With no ':' at all, start is -1 and the whole header
        // is taken.
        int start = from.indexOf(':');
        int end = from.indexOf('>', start);
        if (end < 0) {
            end = from.indexOf(';', start);
            if (end < 0) {
                end = from.length();
            }
        }
        String senderUri = from.substring(start + 1, end);
        Contact contact = ContactsHandler.findContact(senderUri);

        InputStream in = request.openContentInputStream();
        byte[] bytes;
        try {
            bytes = readContent(in, contentLength);
        } finally {
            in.close();
        }
        String messageBody;
        try {
            // On the rare UnsupportedEncodingException the body becomes null, and the
            // InstantMessage is still created and delivered with a null text.
            messageBody = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            if (DebugFlags.enabled)
                StringUtils.getLogger().log(4, new StringBuilder(
                        "UnsupportedEncodingException in FmcSipStackHelper.handleIncomingMessage(), Exception: ")
                        .append(e.toString()).toString());
            messageBody = null;
        }
        if (DebugFlags.enabled)
            StringUtils.getLogger().log(1, new StringBuilder("@").append(senderUri).append(" says: ")
                    .append(messageBody).toString());
        InstantMessage instantMsg = new InstantMessage(senderUri, contact, messageBody);
        if (DebugFlags.enabled)
            StringUtils.getLogger().log(1, "FmcInstantMessage.notifyListeners() invoked");
        ChatController controller = SipService.getInstance().chatController;
        new Object();
        ChatController.notifyIncomingMessage(instantMsg);
    }

    /**
     * Reads at most length bytes in chunks of up to 4096 and stops early at end of stream, so the
     * result can be shorter than length. Example: length 5000 reads 4096 bytes, then asks for at
     * most 904. Zero or negative length returns an empty array without touching the stream.
     */
    private static byte[] readContent(InputStream in, int length) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int remaining = length;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n < 0) {
                break;
            }
            buffer.write(chunk, 0, n);
            remaining -= n;
        }
        return buffer.toByteArray();
    }

    // Adds the license header when it is needed and missing, removes it when it is not needed.
    private static void addLicenseHeader(SipMessage msg) {
        boolean hasLicenseHeader = msg.hasHeader("X-Jalreto-License");
        // The hasLicenseHeader check keeps repeated calls from adding a second copy of the header.
        if (isLicenseHeaderNeeded()) {
            if (!hasLicenseHeader) {
                String licenseKey = StringUtils.getLicenseKey();
                SipHeader licenseHeader;
                try {
                    HeaderFactory headerFactory = StackConnector.headerFactory;
                    // A parse failure is turned into an unchecked IllegalArgumentException that
                    // names both the header and the rejected value.
                    licenseHeader = HeaderFactory.createHeader("X-Jalreto-License", licenseKey);
                } catch (SipParseException e) {
                    throw new IllegalArgumentException(
                            "The header cannot be created, check if it is correct.  Detailed error: ["
                                    + e.toString() + "] header name: [X-Jalreto-License] value: ["
                                    + licenseKey + "]");
                }
                msg.addHeader(licenseHeader);
            }
        } else if (hasLicenseHeader) {
            msg.removeHeader("X-Jalreto-License");
        }
    }

    /**
     * The DTMF transport is picked in order: NOTIFY when the listener is a NotifyRequest or a
     * ResponseListener for NOTIFY, otherwise one dtmf-relay INFO per digit when
     * CallUtils.useDtmfRelay() holds, otherwise a single INFO with all tones. The destination is
     * always this user's own address at the registrar, not the peer.
     */
    private void sendDtmf2(String dtmfTones, CallSession session, SipResponseListener listener)
            throws IOException {
        String dest = "sip:" + userName + "@" + serverHost;
        if ((listener instanceof NotifyRequest)
                || ((listener instanceof ResponseListener)
                && "NOTIFY".equalsIgnoreCase(((ResponseListener) listener).getMethod()))) {
            sendNotify(dest, "FDial:DTMF =" + dtmfTones, "FDial", session, listener);
        } else if (CallUtils.useDtmfRelay()) {
            // Each digit goes in its own INFO. Example: tones "12" send two requests with the
            // bodies "Signal= 1\r\nDuration= 160\r\n" and "Signal= 2\r\nDuration= 160\r\n".
            char[] digits = dtmfTones.toCharArray();
            for (int digit = 0; digit < digits.length; digit++) {
                sendInfoWithType(dest, new StringBuffer(27)
                        .append("Signal= ")
                        .append(digits[digit])
                        .append("\r\nDuration= 160\r\n").toString(), session, listener, "application/dtmf-relay");
            }
        } else {
            sendInfo(dest, "FDial:DTMF =" + dtmfTones, session, listener);
        }
    }

    /**
     * The Request-URI is this user's own address at the registrar, while the To header carries
     * destUri; a Route header built by buildSipUri is added as well. Missing connector or
     * connection raises IllegalStateException, which the catch below logs and rethrows like any
     * other failure.
     */
    private void sendInstantMessage(String destUri, String messageBody, CallSession session,
                                    SipResponseListener listener) throws IOException {
        try {
            String requestUri = "sip:" + userName + "@" + serverHost;
            SessionParams sessionParams = session.sipStack;
            if (stackConnector == null) {
                throw new IllegalStateException("No valid stack connector.");
            }
            if (sipConnection == null) {
                throw new IllegalStateException("No sip connection");
            }
            SipInvite invite = (SipInvite) SipConnector.open(requestUri, sessionParams, stackConnector);
            // With no listener given, a new MessageRequest receives the responses.
            invite.setListener(listener == null ? new MessageRequest() : listener);
            invite.initRequest("MESSAGE", sipConnection);
            invite.addHeader("Route", buildSipUri());
            invite.setHeader("From", buildFromHeader(invite.getLocalUri()));
            invite.addHeader("Contact", buildContactHeader());
            invite.setHeader("To", buildSipUri(destUri));
            invite.addHeader("User-Agent", userAgent);
            invite.addHeader("Supported", "100rel, timer");
            // Content-Length is computed from the same byte array that is written, so header and
            // body always agree, whatever the platform charset.
            byte[] bodyBytes = messageBody.getBytes();
            invite.addHeader("Content-Length", "" + bodyBytes.length);
            invite.addHeader("Content-Type", "application/message");
            // Custom headers must be added before the content stream is opened; unlike the BYE and
            // CANCEL responses there is no explicit send() here, and the request is finished by
            // closing that stream.
            addCustomSipHeaders("MESSAGE", invite);
            OutputStream out = invite.openContentOutputStream();
            out.write(bodyBytes);
            out.close();
        } catch (Exception e) {
            if (DebugFlags.enabled)
                StringUtils.getLogger().log(4, new StringBuilder("Error sending Instant Message: ")
                        .append(e.toString()).toString());
            throw e;
        }
    }

    // Returns the peer's SDP, null if it sent none, or "error" if the stack is not initialized.
    private String respond200ToPeerInvite(SipRequest request, int localRtp)
            throws IOException {
        if (DebugFlags.enabled)
            StringUtils.getLogger().log(1, "respond200ToPeerInvite");
        String sdpString;
        String peerSdpBody = null;
        // With no stack connector no response is sent at all; the caller only gets the "error"
        // marker.
        if (stackConnector == null) {
            if (DebugFlags.enabled)
                StringUtils.getLogger().log(3, "sip stack not initialized, cannot respond200ToPeerInvite");
            peerSdpBody = "error";
        } else {
            String contentLength = request.getHeader("Content-Length");
            int clen = 0;
            if (StringUtils.isNotEmpty(contentLength)) {
                // A non-numeric Content-Length throws NumberFormatException, which is unchecked
                // and leaves this method without sending a response.
                clen = Integer.parseInt(contentLength);
            }
            String localIp = stackConnector.getLocalAddress();
            // rtpPort is stored before any SDP is built, so later re-INVITEs answer with the same
            // port.
            rtpPort = localRtp;
            // An INVITE without a body carries no offer, so an offer is built from the configured
            // codec and packet time, and the peer's answer is expected later in the ACK.
            if (clen <= 0) {
                int ptime = Settings2.getPacketTime();
                if (Settings2.isUlawCodec()) {
                    sdpString = SdpParser.buildPcmuSdp(localIp, rtpPort, ptime, CallUtils.getMediaOptions());
                } else {
                    sdpString = SdpParser.buildIlbcSdp(localIp, rtpPort, ptime, CallUtils.getMediaOptions());
                }
            } else {
                InputStream messageStream = request.openContentInputStream();
                byte[] sdpBytes;
                try {
                    sdpBytes = readContent(messageStream, clen);
                } finally {
                    messageStream.close();
                }
                peerSdpBody = new String(sdpBytes);
                if (DebugFlags.enabled)
                    StringUtils.getLogger().log(0, new StringBuilder(
                            "sdpString ").append(peerSdpBody).toString());
                SdpParser sdpParser = new SdpParser(peerSdpBody);
                int ptime = sdpParser.getPtime();
                boolean tcpRtp = sdpParser.isTcpTransport();
                // An unsupported ptime in the peer's offer is replaced by the configured packet
                // time rather than rejected.
                if (!CallUtils.isPtimeSupported(ptime)) {
                    if (DebugFlags.enabled)
                        StringUtils.getLogger().log(0, new StringBuilder("other side sent ptime ")
                                .append(ptime).append(" but we can't handle it").toString());
                    ptime = Settings2.getPacketTime();
                    if (DebugFlags.enabled)
                        StringUtils.getLogger().log(0, new StringBuilder("using ptime ")
                                .append(ptime).append(" instead").toString());
                } else if (DebugFlags.enabled) {
                    StringUtils.getLogger().log(0, new StringBuilder("other side sent ptime ")
                            .append(ptime).append(" which we can handle, using that").toString());
                }
                // When the peer puts the call on hold (sendonly or inactive), the answer is
                // recvonly on the same port, keeps TCP/RTP/AVP if the peer offered RTP over TCP,
                // and still offers payload 101 for DTMF events 0-15. Example: a peer offer with
                // a=sendonly is answered with a=recvonly.
                if (sdpParser.isSendOnly() || sdpParser.isInactive()) {
                    if (Settings2.isUlawCodec()) {
                        sdpString = "v=0\no=MxSIP 0 0 IN IP4 " + localIp + "\n"
                                + "s=SIP Call\n"
                                + "c=IN IP4 " + localIp + "\n"
                                + "t=0 0\n"
                                + "m=audio " + rtpPort + " " + (tcpRtp ? "TCP/RTP/AVP" : "RTP/AVP") + " 0 101\n"
                                + "a=rtpmap:0 PCMU/8000\n"
                                + "a=rtpmap:101 telephone-event/8000\n"
                                + "a=fmtp:101 0-15\n"
                                + "a=ptime:" + ptime + "\n"
                                + "a=maxptime:" + ptime + "\n"
                                + "a=recvonly\n";
                    } else {
                        sdpString = "v=0\no=MxSIP 0 0 IN IP4 " + localIp + "\n"
                                + "s=SIP Call\n"
                                + "c=IN IP4 " + localIp + "\n"
                                + "t=0 0\n" +
                                "m=audio " + rtpPort + " " + (tcpRtp ? "TCP/RTP/AVP" : "RTP/AVP") + " 97 101\n"
                                + "a=rtpmap:97 iLBC/8000\n"
                                + "a=rtpmap:101 telephone-event/8000\n"
                                + "a=fmtp:97 mode=30\n"
                                + "a=fmtp:101 0-15\n"
                                + "a=ptime:" + ptime + "\n"
                                + "a=maxptime:" + ptime + "\n"
                                + "a=recvonly\n";
                    }
                } else if (Settings2.isUlawCodec()) {
                    sdpString = SdpParser.buildPcmuSdp(localIp, rtpPort, ptime, CallUtils.getMediaOptions());
                } else {
                    sdpString = SdpParser.buildIlbcSdp(localIp, rtpPort, ptime, CallUtils.getMediaOptions());
                }
            }
            if (DebugFlags.enabled)
                StringUtils.getLogger().log(1, new StringBuilder("Going to send 200 OK with SDP: ")
                        .append(sdpString).toString());
            request.initResponse(200);
            request.addHeader("Content-Type", "application/sdp");
            // Content-Length is the character count of sdpString; it matches the bytes written
            // below only while the SDP text stays ASCII.
            request.addHeader("Content-Length", "" + sdpString.length());
            request.removeHeader("Contact");
            request.addHeader("Contact", buildContactHeader());
            OutputStream out = request.openContentOutputStream();
            out.write(sdpString.getBytes());
            out.close();
        }
        return peerSdpBody;
    }

    /**
     * The steps are kept in separate try blocks so a failure while stopping RTP does not stop the
     * 200 OK from going out; the call manager is told before either step.
     */
    private void handleIncomingByeRequest(SipRequest request) {
        if (DebugFlags.enabled)
            StringUtils.getLogger().log(0, "handleIncomingByeRequest");
        SipService.getInstance().callManager.onByeReceived();
        try {
            if (DebugFlags.enabled)
                StringUtils.getLogger().log(0, "calling stopRtp");
            stopRtp2();
        } catch (Exception e) {
            if (DebugFlags.enabled)
                StringUtils.getLogger().log(4, new StringBuilder(
                        "Error stopping RTP in response to BYE request: ").append(e.toString()).toString());
        }
        try {
            request.initResponse(200);
            request.removeHeader("Contact");
            request.addHeader("Contact", buildContactHeader());
            request.send();
        } catch (Exception e) {
            if (DebugFlags.enabled)
                StringUtils.getLogger().log(4, new StringBuilder(
                        "Error initializing or sending OK response to BYE request: ").append(e.toString()).toString());
        }
        if (DebugFlags.enabled)
            StringUtils.getLogger().log(1, "sent OK to bye");
        if (DebugFlags.enabled)
            StringUtils.getLogger().log(0, "handleIncomingByeRequest finished");
    }

    /**
     * Parses a message-summary body. Example: "Messages-Waiting: yes\r\nVoice-Message: 2/0
     * (0/0)\r\n" cuts the waiting part at the '\n', its second token trims to "yes", and the
     * second token after "Voice-Message" is "2/0", so SipService gets ("2/0", true). A missing
     * "Voice-Message" makes substring(-1) throw, which is caught and logged, and the waiting state
     * is left unchanged.
     */
    private static void handleMwiNotify(String notifyBody) {
        try {
            String voicemailMsg = notifyBody.substring(notifyBody.indexOf("Voice-Message"));
            int waitingStart = notifyBody.indexOf("Messages-Waiting");
            int waitingEnd = notifyBody.indexOf("Message-Account");
            // Without "Message-Account" the waiting segment ends at the next newline, or at the
            // end of the body when there is none.
            if (waitingEnd < 0) {
                waitingEnd = notifyBody.indexOf('\n', waitingStart);
                if (waitingEnd < 0) {
                    waitingEnd = notifyBody.length();
                }
            }
            String messageWaiting = notifyBody.substring(waitingStart, waitingEnd);
            String[] voicemailParts = voicemailMsg.split(" ");
            String messageWaitingStr = messageWaiting.split(" ")[1].trim();
            boolean isMessageWaiting = messageWaitingStr.equalsIgnoreCase("yes");
            SipService.getInstance().setMessagesWaiting(voicemailParts[1], isMessageWaiting);
        } catch (Exception e) {
            if (DebugFlags.enabled)
                StringUtils.getLogger().log(4, new StringBuilder(
                        "Error processing MWI Notify: ").append(e.toString()).toString());
        }
    }

    private void setSubstituteSourceUsage(boolean substitute) {
        // With no RTP manager the request is only logged and ignored, so this can be called before
        // media is set up.
        if (rtpManager == null) {
            if (DebugFlags.enabled)
                StringUtils.getLogger().log(3, "rtpManager is null, not changing RTP media substitute source usage");
            return;
        }
        rtpManager.setUseSubstituteSource(substitute);
    }

    public static void noop() {
    }

    private void handleIncomingRequest(SipRequest request) {
        sendOkResponse(request, false);
    }

    /**
     * The "invitation" element only proves that the payload is a presence invitation; the id
     * handed on is the first "id" element anywhere in the document, not necessarily one inside the
     * invitation. Parse errors and any other exception are logged and swallowed.
     */
    private synchronized void handleIncomingPresenceInvitation2(String xmlPayload) {
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(xmlPayload.getBytes());
            Document xmlDoc = documentBuilder.parse(bis);
            documentBuilder.reset();
            try {
                bis.close();
            } catch (Exception e) {
            }
            NodeList invitationList = xmlDoc.getElementsByTagName("invitation");
            if (invitationList.getLength() <= 0) {
                if (DebugFlags.enabled) {
                    StringUtils.getLogger().log(3, "handleIncomingPresenceInvitation() no \"invitation\" element found, this is no real presence invitation");
                    StringUtils.getLogger().log(3, new StringBuilder(
                            "xmlPayload: ").append(xmlPayload).toString());
                    return;
                }
                return;
            }
            NodeList idList = xmlDoc.getElementsByTagName("id");
            if (idList.getLength() <= 0) {
                if (DebugFlags.enabled) {
                    StringUtils.getLogger().log(3, "handleIncomingPresenceInvitation() no id element found, give up");
                    StringUtils.getLogger().log(3, new StringBuilder(
                            "xmlPayload: ").append(xmlPayload).toString());
                    return;
                }
                return;
            }
            Element idEntry = (Element) idList.item(0);
            StringUtils.handleIdElement(idEntry);
        } catch (Exception e2) {
            if (DebugFlags.enabled)
                StringUtils.getLogger().log(4, new StringBuilder(
                        "Exception in handleIncomingPresenceInvitation(): ").append(e2.toString()).toString());
        }
    }

    /**
     * The re-INVITE is answered on the current rtpPort, and whatever respond200ToPeerInvite
     * returns is passed on to applySdp: the peer's SDP, null for a re-INVITE without a body, or
     * "error" when the stack is not up.
     */
    private void handleIncomingReInvite(SipRequest request)
            throws IOException {
        if (DebugFlags.enabled)
            StringUtils.getLogger().log(1, "Handling incoming re-Invite.");
        reInviteId = request.getTransactionId();
        String responseSdp = respond200ToPeerInvite(request, rtpPort);
        applySdp(responseSdp);
    }

    /**
     * Reads the first presentity and status elements and maps them to a contact state for
     * ContactsHandler; any parse or lookup failure is logged and the contact state is left
     * untouched.
     */
    private synchronized void handleIncomingPresenceNotify2(String xmlPayload) {
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(xmlPayload.getBytes());
            Document xmlDoc = documentBuilder.parse(bis);
            documentBuilder.reset();
            try {
                bis.close();
            } catch (Exception e) {
            }
            NodeList presentityList = xmlDoc.getElementsByTagName("presentity");
            if (presentityList.getLength() <= 0) {
                if (DebugFlags.enabled)
                    StringUtils.getLogger().log(3, "handleIncomingPresenceNotify() no presentity element found, give up");
                return;
            }
            Element presentityEntry = (Element) presentityList.item(0);
            String uri = presentityEntry.getAttribute("uri");
            if (DebugFlags.enabled)
                StringUtils.getLogger().log(0, new StringBuilder("presentityUri pre-extracted: ").append(uri).toString());
            // The flag value 2 is Pattern.CASE_INSENSITIVE. Example:
            // "sip:alice@host;transport=tcp" becomes "alice@host", while a URI with no sip: part,
            // such as "pres:alice@host", is kept whole.
            Matcher m = Pattern.compile("sip:([^;]*)", 2).matcher(uri);
            boolean find = m.find();
            if (DebugFlags.enabled)
                StringUtils.getLogger().log(0, new StringBuilder("presentityUri matched sip: regex: ").append(find).toString());
            if (find) {
                uri = m.group(1);
            }
            if (DebugFlags.enabled)
                StringUtils.getLogger().log(0, new StringBuilder("presentityUri extracted: ").append(uri).toString());
            NodeList statusList = xmlDoc.getElementsByTagName("status");
            if (statusList.getLength() <= 0) {
                if (DebugFlags.enabled)
                    StringUtils.getLogger().log(3, "handleIncomingPresenceNotify() no status element found, give up");
                return;
            }
            Element statusEntry = (Element) statusList.item(0);
            // When the attribute is missing, getAttribute returns an empty string, which is not
            // "open", so the contact is set to state 5.
            String statusStr = statusEntry.getAttribute("status");
            if (DebugFlags.enabled)
                StringUtils.getLogger().log(0, new StringBuilder("status attribute: ").append(statusStr).toString());
            // 1: available, 2: away, 3: busy, 4: extended away, 5: not open
            int contactState;
            // The rpid tags are tested in a fixed order (unknown, away, dnd, busy, xa), and the
            // first one present wins. Example: a body with both rpid:away and rpid:busy gives 2.
            // The match is on the literal "rpid:" prefix, so the same elements under another
            // prefix are not found, and the state falls back to 1.
            if (statusStr.equalsIgnoreCase("open")) {
                NodeList contactStateList = xmlDoc.getElementsByTagName("rpid:unknown");
                if (contactStateList.getLength() > 0) {
                    contactState = 1;
                } else {
                    contactStateList = xmlDoc.getElementsByTagName("rpid:away");
                    if (contactStateList.getLength() > 0) {
                        contactState = 2;
                    } else {
                        contactStateList = xmlDoc.getElementsByTagName("rpid:dnd");
                        if (contactStateList.getLength() > 0) {
                            contactState = 3;
                        } else {
                            contactStateList = xmlDoc.getElementsByTagName("rpid:busy");
                            if (contactStateList.getLength() > 0) {
                                contactState = 3;
                            } else {
                                contactStateList = xmlDoc.getElementsByTagName("rpid:xa");
                                if (contactStateList.getLength() > 0) {
                                    contactState = 4;
                                } else {
                                    contactState = 1;
                                }
                            }
                        }
                    }
                }
            } else {
                contactState = 5;
            }
            ContactsHandler.setContactState(uri, contactState);
        } catch (Exception e2) {
            if (DebugFlags.enabled)
                StringUtils.getLogger().log(4, new StringBuilder(
                        "Exception in handleIncomingPresenceNotify(): ").append(e2.toString()).toString());
        }
    }

    /**
     * An ACK may carry the SDP answer to an offer sent in our 200 OK. When reading it fails,
     * sdpString stays null and applySdp is still called, so ACK handling never throws.
     */
    private void handleAck(SipRequest request) {
        String contentLength = request.getHeader("Content-Length");
        int length = 0;
        if (StringUtils.isNotEmpty(contentLength)) {
            length = Integer.parseInt(contentLength);
        }
        String sdpString = null;
        if (length > 0) {
            InputStream sdpStream = null;
            try {
                sdpStream = request.openContentInputStream();
                byte[] sdpBytes = readContent(sdpStream, length);
                sdpString = new String(sdpBytes);
                if (DebugFlags.enabled && DebugFlags.enabled)
                    StringUtils.getLogger().log(1, new StringBuilder(
                            "sdpString ").append(sdpString).toString());
            } catch (IOException ioe) {
                if (DebugFlags.enabled)
                    StringUtils.getLogger().log(4, new StringBuilder(
                            "Exception while reading SDP data from ACK: ")
                            .append(ioe.toString()).toString());
            } finally {
                // The stream is closed even after a read error; a failure while closing is only
                // logged.
                if (sdpStream != null) {
                    try {
                        sdpStream.close();
                    } catch (IOException ioe) {
                        if (DebugFlags.enabled)
                            StringUtils.getLogger().log(4, new StringBuilder(
                                    "Exception while closing input stream: ").append(ioe.toString()).toString());
                    }
                }
            }
        }
        applySdp(sdpString);
    }
}
