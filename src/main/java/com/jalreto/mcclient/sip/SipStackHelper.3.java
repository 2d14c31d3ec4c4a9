/*
 * Builds and sends the client's SIP signalling: an outgoing INVITE with a generated SDP offer,
 * re-INVITEs and INFO requests inside the active call, out-of-dialog INFO, NOTIFY, SUBSCRIBE and
 * PUBLISH requests, 200 OK replies, and the opening of the local SIP connection. openSipConnection
 * has to run first, because it sets sipConnection and stackConnector, and the out-of-dialog
 * senders throw IllegalStateException while either is null. initiateInvite sets inviteConnection,
 * which moves INFO into the call dialog and is required by sendReInvite and isCurrentInvite.
 * Identity and server values come from Settings2 once, when the class loads. Each request sender
 * sets the same User-Agent and appends headers from callListener through addCustomSipHeaders.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.customization.CustomHeaderProvider;
import com.jalreto.mcclient.service.ClipLogger;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.stack.api.sip.core.connection.SipCallSession;
import com.jalreto.stack.api.sip.core.connection.SipConnection;
import com.jalreto.stack.api.sip.core.connection.SipDialog;
import com.jalreto.stack.api.sip.core.connection.SipInvite;
import com.jalreto.stack.api.sip.core.connection.SipRequest;
import com.jalreto.stack.api.sip.core.connection.SipResponseListener;
import com.jalreto.stack.api.sip.core.connection.SipStackListener;
import com.jalreto.stack.gov.nist.siplite.c_2;
import com.jalreto.util.PhoneNumberEntry;
import com.jalreto.util.StringUtils;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;

/**
 * Runs as its own thread and registers itself as the stack listener of the connection opened in
 * openSipConnection, so stack events for that connection arrive at this instance.
 */
public final class SipStackHelper extends Thread implements SipStackListener {

    /**
     * Content type for SDP (session description protocol)
     */
    public static final String SDP_CONTENT_TYPE = "application/sdp";

    private static final String ALLOWED_METHODS = "ACK,BYE,CANCEL,OPTIONS,NOTIFY,INFO,MESSAGE";

    public static final int ACTION_DEREGISTER = 1;

    public static final int ACTION_CANCEL_INVITE = 9;

    public static final String ACTION_PARAM_MESSAGE_BODY = "ACTION_PARAM_MESSAGE_BODY";

    public static final String ACTION_PARAM_PUBLISH_BASIC_STATUS = "ACTION_PARAM_PUBLISH_BASIC_STATUS";

    /**
     * These settings are read once during class initialisation; later changes in Settings2 are not
     * seen by the From header, request URIs, credentials realm or PUBLISH body built below.
     */
    private static String userName = Settings2.getSipUsername();

    private static String localDomain = Settings2.getSipRegistrar();
    private static String serverHost = Settings2.getRegistrarAddress();
    /**
     * An empty port setting gives 0; a non-numeric one makes Integer.parseInt throw during class
     * initialisation, so the class fails to load. serverPort goes into the From header and the
     * INVITE request URI.
     */
    private static int serverPort = StringUtils.isEmpty(Settings2.getSipPortValue()) ? 0 : Integer.parseInt(Settings2.getSipPortValue());
    /**
     * The literal contains no '@', so the condition is false and the value is "Android MC Client
     * #3.1.2 (3102)".
     */
    private static String userAgent = "Android MC Client #" +
            ("3.1.2".contains("@") ?
                    " Manual Build" : "3.1.2 (3102)");

    /**
     * Has to be set before buildFromHeader or openSipConnection run: both call
     * transport.toUpperCase(), so a null value throws NullPointerException. The upper-cased value
     * becomes the transport parameter, e.g. "tcp" becomes TCP.
     */
    public static String transport;

    /**
     * Supplies the extra headers appended by addCustomSipHeaders; while it is null, no custom
     * headers are added to any request.
     */
    private CustomHeaderProvider callListener;

    private SipConnection sipConnection;
    private com.jalreto.stack.gov.nist.microedition.a.k stackConnector;

    /**
     * currentConnection and inviteConnection are set to the same new INVITE by initiateInvite and
     * both cleared if that method fails. inviteConnection is the one read elsewhere: sendReInvite
     * requires it, sendInfoWithType sends inside its current session when it is set, and
     * isCurrentInvite compares Call-IDs against it.
     */
    private SipInvite currentConnection;
    private SipDialog inviteConnection;

    private volatile boolean running;
    protected int rtpPort;

    private final MessageQueue actionQueue;

    private DocumentBuilder documentBuilder;


    /**
     * Send a 200 OK (success) response for the specified request
     *
     * @param request The request
     */
    private void sendOkResponse(SipRequest request, boolean dontSetContact) {
        try {
            request.initResponse(200);
            // Both branches first remove any Contact header, and only when dontSetContact is false
            // is a fresh one from buildContactHeader set, so the reply never carries two Contact
            // values.
            if (dontSetContact) {
                request.removeHeader("Contact");
            } else {
                request.removeHeader("Contact");
                request.setHeader("Contact", buildContactHeader());
            }
            // Any failure while preparing or sending is logged and swallowed, so the caller gets
            // no signal that no reply went out.
            request.send();
        } catch (Exception ex) {
            if (com.jalreto.stack.gov.nist.a.c.a)
                StringUtils.getLogger().log(4, "Error initializing or sending OK response: " + ex.toString());
        }
    }

    /**
     * Adds the infoReg header to the sip message while the state machine should register,
     * and removes it otherwise.
     *
     * @param m            the message to check and update
     * @param stateMachine the registration state machine
     */
    private static void applyInfoRegHeader(com.jalreto.stack.gov.nist.siplite.c.d m, RegistrationStateMachine stateMachine) {
        // Acts only when the two booleans disagree: with shouldRegisterNow true and
        // infoHeaderHasBeenSet false, a new X-Jalreto-InfoREG header with value enabled is passed
        // to m.b; with shouldRegisterNow false and the flag true, m.b receives just the header
        // name; the two agreeing cases leave m unchanged.
        final boolean infoHeaderHasBeenSet = m.f("X-Jalreto-InfoREG");
        final boolean shouldBeRegisteringNow = stateMachine.shouldRegisterNow();
        if (shouldBeRegisteringNow) {
            //Set the header if needed
            if (infoHeaderHasBeenSet == false) {
                final com.jalreto.stack.gov.nist.siplite.b.p header;
                try {
                    // A failure to build the header is turned into an unchecked
                    // IllegalArgumentException carrying the header name and value, so callers need
                    // no checked-exception handling.
                    header = com.jalreto.stack.gov.nist.microedition.a.k.f.a("X-Jalreto-InfoREG", "enabled");
                } catch (com.jalreto.stack.gov.nist.a.m e) {
                    throw new IllegalArgumentException("The header can not be created, check if it is correct." +
                            "  Detailed error: [" + e.toString() + "]" +
                            " header name: [X-Jalreto-InfoREG]" +
                            " value: [enabled]");
                }
                m.b(header);
            }
        } else {
            //Remove the header if it was active before
            if (infoHeaderHasBeenSet) {
                m.b("X-Jalreto-InfoREG");
            }
        }
    }

    /**
     * Add any custom SIP headers
     *
     * @param methodName GET, PUBLISH, etc
     * @param sipInvite  the request to add the headers to
     */
    private void addCustomSipHeaders(String methodName, SipInvite sipInvite) {
        // methodName only labels the log line; the same provider headers are added whatever the
        // request type.
        if (com.jalreto.stack.gov.nist.a.c.a)
            StringUtils.getLogger().log(0, "addCustomSipHeaders called: methodName = " + methodName);

        try {
            if (callListener == null) {
                if (com.jalreto.stack.gov.nist.a.c.a)
                    StringUtils.getLogger().log(0, "addCustomSipHeaders called, but mSipHeaderCustomizer is null");
                return;
            }

            // The map is cast entry by entry to String names and values; a null map or a
            // non-String entry raises a RuntimeException that the outer catch logs, which ends the
            // loop and leaves any headers already added on the request.
            Hashtable headers = callListener.getHeaders();
            Enumeration enumKeys = headers.keys();
            if (com.jalreto.stack.gov.nist.a.c.a)
                StringUtils.getLogger().log(0, "addCustomSipHeaders got " + headers.size() + " extra headers");
            while (enumKeys.hasMoreElements()) {
                String key = (String) enumKeys.nextElement();
                String val = (String) headers.get(key);
                if (com.jalreto.stack.gov.nist.a.c.a)
                    StringUtils.getLogger().log(0, "adding custom sip header: " + key + " -> " + val);
                // Each header is added on its own, so one rejected name or value is logged and
                // skipped while the remaining headers are still added.
                try {
                    sipInvite.putHeader(key, val);
                } catch (Exception e) {
                    if (com.jalreto.stack.gov.nist.a.c.a)
                        StringUtils.getLogger().log(0, "Exception adding sip header: " + key + " -> " + val + " exception: " + e.toString());
                }
            }
        } catch (RuntimeException t) {
            if (com.jalreto.stack.gov.nist.a.c.a)
                StringUtils.getLogger().log(4, "Exception in addCustomSipHeaders: " + t.toString());
        }
    }

    /**
     * Send an SDP message as a re-INVITE within the current invite dialog.
     *
     * @param sdpMsg the SDP message to send.
     * @throws IOException
     */
    private void sendReInvite(String sdpMsg, SipResponseListener respListener)
            throws IOException {
        // Re-INVITEs need an established call: both inviteConnection and its current session have
        // to exist, otherwise IllegalStateException reaches the caller, since this method has no
        // catch.
        if (inviteConnection == null) {
            throw new IllegalStateException("inviteConnection is null");
        }
        SipCallSession curSipDialog = inviteConnection.getCurrentSession();
        if (curSipDialog == null) {
            throw new IllegalStateException("curSipDialog is null");
        }
        if (com.jalreto.stack.gov.nist.a.c.a)
            StringUtils.getLogger().log(0, "calling curSipDialog.getNewClientConnection ");
        // Created from the current session rather than from a URI, so no destination is given
        // here; a null result is reported by the else branch as IllegalStateException.
        SipInvite clientConnection = curSipDialog.createInvite("REINVITE");
        if (com.jalreto.stack.gov.nist.a.c.a)
            StringUtils.getLogger().log(0, "called curSipDialog.getNewClientConnection");
        if (clientConnection != null) {
            // respListener may be null; unlike the INFO and NOTIFY senders, no default listener is
            // substituted here.
            clientConnection.setResponseListener(respListener);
            clientConnection.setCredentials(Settings2.getUserName(), Settings2.getPassword(), localDomain);
            clientConnection.putHeader("User-Agent", userAgent);
            clientConnection.addHeader("Contact", buildContactHeader());
            // Content-Length is the char count of sdpMsg, while the body written below is
            // sdpMsg.getBytes() in the platform default charset; the two agree for ASCII SDP text.
            clientConnection.setHeader("Content-Length", "" + sdpMsg.length());
            clientConnection.setHeader("Content-Type", SDP_CONTENT_TYPE);
            addCustomSipHeaders("REINVITE", clientConnection);
            // All headers are set before openOutputStream, and the stream is closed right after
            // the single write; every body-carrying sender in this class follows this order.
            OutputStream os = clientConnection.openOutputStream();
            os.write( sdpMsg.getBytes() );
            os.close();
        } else {
            throw new IllegalStateException("Can't send Re-INVITE, sipDialog.getNewClientConnection returned null");
        }
    }

    /**
     * Send a SIP INFO request
     *
     * @param infoDestUri       the destination uri
     * @param infoMessage       the message to send
     * @param stateMachine      the registration state machine that supplies the SIP stack
     * @param infoResponseWatch the response listener, or null for a default one
     * @throws IOException
     */
    private void sendInfo(String infoDestUri, String infoMessage, RegistrationStateMachine stateMachine,
                          SipResponseListener infoResponseWatch
    ) throws IOException {
        sendInfoWithType(infoDestUri, infoMessage, stateMachine, infoResponseWatch, "application/x-jalreto");
    }

    /**
     * Send a SIP INFO request, within the current invite dialog if there is one
     *
     * @param infoDestUri       the destination uri
     * @param infoMessage       the message to send
     * @param stateMachine      the registration state machine that supplies the SIP stack
     * @param infoResponseWatch the response listener, or null for a default one
     * @param contentType       the content type of the message
     * @throws IOException
     */
    private void sendInfoWithType(
            String infoDestUri,
            String infoMessage,
            RegistrationStateMachine stateMachine,
            SipResponseListener infoResponseWatch,
            String contentType)
            throws IOException {
        try {
            // sipStack is read first, so a null stateMachine throws even on the in-dialog path,
            // which does not use it; the catch below logs and rethrows that.
            final c_2 sipStack = stateMachine.sipStack;
            // Both connection fields are checked even when the INFO will go inside the call
            // dialog.
            if (stackConnector == null) {
                throw new IllegalStateException("No valid stack connector");
            }
            if (sipConnection == null) {
                throw new IllegalStateException("No sip connection");
            }
            // With an active INVITE the INFO is created from its current session and stays in that
            // dialog, and infoDestUri is ignored; without one, a standalone request is built from
            // infoDestUri below.
            if (inviteConnection != null) {
                final SipCallSession curSipDialog = inviteConnection.getCurrentSession();
                if (curSipDialog == null) {
                    throw new IllegalStateException("curSipDialog is null");
                }
                SipInvite clientConnection = curSipDialog.createInvite("INFO");
                // Define your response listener
                if (infoResponseWatch == null) {
                    // A null listener is replaced by a fresh InfoResponseListener on both paths,
                    // so every INFO has a listener for its responses.
                    infoResponseWatch = new InfoResponseListener();
                }
                clientConnection.setResponseListener(infoResponseWatch);
                // Assign headers to request using HTTP-like headers
                clientConnection.putHeader("User-Agent", userAgent);
                clientConnection.putHeader("Supported", "100rel, timer");
                clientConnection.putHeader("Content-Length", "" + infoMessage.length());
                clientConnection.putHeader("Content-Type", contentType);
                clientConnection.addHeader("Contact", buildContactHeader());
                addCustomSipHeaders("INFO", clientConnection);
                OutputStream os = clientConnection.openOutputStream();
                os.write( infoMessage.getBytes() );
                os.close();
            } else {
                // Create Request
                SipInvite request =
                        (SipInvite) com.jalreto.stack.gov.nist.microedition.a.h.b
                        (infoDestUri, sipStack, stackConnector);
                // Define your response listener
                if (infoResponseWatch == null) {
                    // On the standalone path the request URI is infoDestUri, and initRequest with
                    // sipConnection comes before any header is set, matching the order of the
                    // other out-of-dialog senders.
                    infoResponseWatch = new InfoResponseListener();
                }
                request.setResponseListener(infoResponseWatch);
                // Initialize request using parameters
                request.initRequest("INFO", sipConnection);
                // Assign headers to request using HTTP-like headers
                request.putHeader("User-Agent", userAgent);
                request.putHeader("Supported", "100rel, timer");
                request.putHeader("Content-Length", "" + infoMessage.length());
                request.putHeader("Content-Type", contentType);
                request.addHeader("Contact", buildContactHeader());
                addCustomSipHeaders("INFO", request);
                OutputStream os = request.openOutputStream();
                os.write( infoMessage.getBytes() );
                os.close();
            }
        } catch (Exception e) {
            if (com.jalreto.stack.gov.nist.a.c.a)
                StringUtils.getLogger().log(4, "Error sending SIP INFO: " + e.toString());
            // Rethrowing the caught Exception compiles with only IOException declared because the
            // try block throws no other checked exception; every failure, including the
            // IllegalStateExceptions above, is logged and then passed to the caller unchanged.
            throw e;
        }
    }

    /**
     * Send a SIP NOTIFY request
     *
     * @param notifyDestUri
     * @param notifyMessage
     * @param stateMachine
     * @param notifyResponseWatch
     * @throws IOException
     */
    private void sendNotify(
            String notifyDestUri,
            String notifyMessage,
            String Event,
            RegistrationStateMachine stateMachine,
            SipResponseListener notifyResponseWatch
    ) throws IOException {
        try {
            // Unlike INFO, NOTIFY does not use the invite dialog here: it is built from
            // notifyDestUri as a new request initialised on sipConnection.
            final c_2 sipStack = stateMachine.sipStack;
            if (stackConnector == null) {
                throw new IllegalStateException("No valid stack connector");
            }
            if (sipConnection == null) {
                throw new IllegalStateException("No sip connection");
            }
            // Create Request
            SipInvite request =
                    (SipInvite) com.jalreto.stack.gov.nist.microedition.a.h.b
                    (notifyDestUri, sipStack, stackConnector);
            // Define your response listener
            if (notifyResponseWatch == null) {
                // A missing listener falls back to InfoResponseListener, the same default as INFO.
                notifyResponseWatch = new InfoResponseListener();
            }
            request.setResponseListener(notifyResponseWatch);
            // Initialize request using parameters
            request.initRequest("NOTIFY", sipConnection);
            // Assign headers to request using HTTP-like headers
            request.addHeader("From", buildFromHeader(request.getTag()));
            request.putHeader("User-Agent", userAgent);
            request.putHeader("Supported", "100rel, timer");
            // Event comes from the caller, e.g. FDial from handoverGsmToSip; the body type is
            // fixed here, whereas sendNotifyWithType lets the caller choose it.
            request.putHeader("Event", Event);
            request.putHeader("Content-Length", "" + notifyMessage.length());
            request.putHeader("Content-Type", "application/x-jalreto");
            addCustomSipHeaders("NOTIFY", request);
            OutputStream os = request.openOutputStream();
            os.write( notifyMessage.getBytes() );
            os.close();
        } catch (Exception e) {
            if (com.jalreto.stack.gov.nist.a.c.a)
                StringUtils.getLogger().log(4, "Error sending SIP NOTIFY: " + e.toString());
            // Logged and rethrown unchanged, as in the INFO sender.
            throw e;
        }
    }

    /**
     * Send a SIP NOTIFY request
     *
     * @param notifyDestUri
     * @param notifyMessage
     * @param stateMachine
     * @param notifyResponseWatch
     * @param contentType
     * @throws IOException
     */
    private void sendNotifyWithType(
            String notifyDestUri,
            String notifyMessage,
            String event,
            RegistrationStateMachine stateMachine,
            SipResponseListener notifyResponseWatch,
            String contentType)
            throws IOException {
        try {
            // Same steps and checks as sendNotify; only Content-Type comes from contentType
            // instead of being fixed.
            final c_2 sipStack = stateMachine.sipStack;
            if (stackConnector == null) {
                throw new IllegalStateException("No valid stack connector");
            }
            if (sipConnection == null) {
                throw new IllegalStateException("No sip connection");
            }
            // Create Request
            SipInvite request =
                    (SipInvite) com.jalreto.stack.gov.nist.microedition.a.h.b
                    (notifyDestUri, sipStack, stackConnector);
            // Define your response listener
            if (notifyResponseWatch == null) {
                notifyResponseWatch = new InfoResponseListener();
            }
            request.setResponseListener(notifyResponseWatch);
            // Initialize request using parameters
            request.initRequest("NOTIFY", sipConnection);
            // Assign headers to request using HTTP-like headers
            request.addHeader("From", buildFromHeader(request.getTag()));
            request.putHeader("User-Agent", userAgent);
            request.putHeader("Supported", "100rel, timer");
            request.putHeader("Event", event);
            request.putHeader("Content-Length", "" + notifyMessage.length());
            request.putHeader("Content-Type", contentType);
            addCustomSipHeaders("NOTIFY", request);
            OutputStream os = request.openOutputStream();
            os.write( notifyMessage.getBytes() );
            os.close();
        } catch (Exception e) {
            if (com.jalreto.stack.gov.nist.a.c.a)
                StringUtils.getLogger().log(4, "Error sending SIP NOTIFY: " + e.toString());
            throw e;
        }
    }

    /**
     * Check if the passed in session is the current invite session
     *
     * @param session
     * @return true if the passed in session is the current invite session
     */
    private boolean isCurrentInvite(SipDialog session) {
        boolean ret = false;

        // Only INVITE sessions can match; a null session, no active invite, or any other method
        // gives false.
        if (session != null &&
                inviteConnection != null &&
                "INVITE".equalsIgnoreCase(session.getMethod()) ) {

            String sessionCallID = session.getHeader("Call-ID");
            String curCallID = inviteConnection.getHeader("Call-ID");

            // Matching is by Call-ID alone and is case-sensitive: current "abc@h" matches only a
            // session whose Call-ID is exactly "abc@h". A blank current Call-ID never matches, so
            // two requests both lacking a Call-ID are not treated as the same call.
            if (StringUtils.isNotBlank(curCallID) && curCallID.equals(sessionCallID)) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Build an appropriate From header
     *
     * @param tag the tag for the From header
     * @return a From header suitable for use in a sip request
     */
    private static String buildFromHeader(String tag) {
        // Builds "display" <sip:user@host:port;transport=T>;tag=tag. For example display name D,
        // user 1001, host h, port 5060, transport udp and tag t give "D"
        // <sip:1001@h:5060;transport=UDP>;tag=t. The display name is read from Settings2 on each
        // call, while user, host and port are the values cached at class load.
        StringBuffer buffer = new StringBuffer(50);
        buffer.append('"');
        buffer.append(Settings2.getSipUser());
        buffer.append("\" <sip:");
        buffer.append(userName);
        buffer.append('@');
        buffer.append(serverHost);
        buffer.append(':');
        buffer.append(serverPort);
        buffer.append(";transport=");
        buffer.append(transport.toUpperCase());
        buffer.append(">;tag=");
        buffer.append(tag);
        return buffer.toString();
    }

    /**
     * Does nothing.
     */
    public static void noOp() {
    }

    /**
     * Send an invite request to the supplied destination
     *
     * @param stateMachine       the registration state machine that supplies the SIP stack
     * @param sipFailureListener the listener for the responses to the invite
     * @param destination        the number to call
     */
    private void initiateInvite(RegistrationStateMachine stateMachine,
                                SipFailureListener sipFailureListener,
                                PhoneNumberEntry destination) {
        // Failures are reported through sipFailureListener.onReasonFailure instead of being
        // thrown, so callers learn of them only through that listener.
        try {
            if (com.jalreto.stack.gov.nist.a.c.a)
                StringUtils.getLogger().log(0, "initiateInviteAction() destNum: " + destination.number + " responseListener: " + sipFailureListener);

            // A missing stack connector is reported without throwing and without touching the
            // invite fields.
            if (stackConnector == null) {
                if (com.jalreto.stack.gov.nist.a.c.a)
                    StringUtils.getLogger().log(3, "sip stack not initialized, cannot initiate invite");
                sipFailureListener.onReasonFailure("sip stack not initialized, cannot initiate invite");
            }
            else {
                // Build the SDP body
                String clientHost = stackConnector.b();

                // Picks a random RTP port in [getDefaultRtpPort(), getDefaultRtpPort() +
                // getDefaultRtpPortStart() - 1]. nextInt throws IllegalArgumentException when the
                // bound is zero or negative; the outer catch reports it, so no INVITE is sent.
                rtpPort = new Random().nextInt(Settings2.getDefaultRtpPortStart()) + Settings2.getDefaultRtpPort();
                // With a base of 10000, a draw of 7 gives 10007, and 10007 % 2 = 1 lifts it to
                // 10008; a draw of 8 gives 10008 and stays; an odd value at the top of the range
                // ends one past it.
                rtpPort +=  rtpPort % 2; // Make even.
                int packEntries = Settings2.getPacketTime();
                String mediaString;
                // The codec setting picks the SDP offer: buildG711Sdp when isUlawCodec() is true,
                // otherwise buildIlbcSdp; both get the same host, port, packet time and network
                // flag.
                if(Settings2.isUlawCodec()){
                    mediaString = SdpBuilder.buildG711Sdp(clientHost, rtpPort, packEntries, CallUtils.isNetworkAllowed());
                }
                else {
                    mediaString = SdpBuilder.buildIlbcSdp(clientHost, rtpPort, packEntries, CallUtils.isNetworkAllowed());
                }

                final c_2 sipStack = stateMachine.sipStack;
                if (com.jalreto.stack.gov.nist.a.c.a)
                    StringUtils.getLogger().log(1,
                        "Sending invite  message to: " + serverHost + ":" + serverPort);
                // The request URI dials the destination number on the configured server, e.g.
                // number 5551234 with host h and port 5060 gives sip:5551234@h:5060. A null
                // destination throws here at the latest and is reported through the catch.
                String sipUri = "sip:" + destination.number + "@" + serverHost + ":" + serverPort;

                ClipLogger.logIfEnabled("Starting outgoing VoIP call to destination "+sipUri);


                if (stackConnector == null) {
                    throw new IllegalStateException("No valid stack connector.");
                }
                currentConnection =
                        (SipInvite) com.jalreto.stack.gov.nist.microedition.a.h.b
                                (sipUri, sipStack, stackConnector);
                // Both fields point at the same request before any header is set. isCurrentInvite,
                // sendReInvite and sendInfoWithType then treat it as the active dialog; the catch
                // below clears both if a later step here throws.
                inviteConnection = currentConnection;
                // Throws ClassCastException if the listener is not a SipResponseListener. The
                // catch below logs it, clears both fields and tells the listener.
                currentConnection.setResponseListener((SipResponseListener) sipFailureListener);
                // initRequest with sipConnection comes before the headers, as in the other
                // senders; the credentials pair the Settings2 login with localDomain.
                currentConnection.initRequest("INVITE", sipConnection);
                currentConnection.setCredentials(Settings2.getUserName(), Settings2.getPassword(), localDomain);
                currentConnection.putHeader("User-Agent", userAgent);
                currentConnection.addHeader("From", buildFromHeader(currentConnection.getTag()));
                currentConnection.putHeader("Contact", buildContactHeader());
                currentConnection.setHeader("Content-Length", "" + mediaString.length());
                currentConnection.setHeader("Content-Type", SDP_CONTENT_TYPE);
                addCustomSipHeaders("INVITE", currentConnection);

                Settings2.isSrtpEnabled();

                (new PlayerStarter(this)).start();

                // PlayerStarter is started with this helper just before the SDP body is written,
                // so its thread runs alongside the sending of the INVITE.
                OutputStream os = currentConnection.openOutputStream();
                os.write( mediaString.getBytes() );
                os.close();

                // placeCall runs only after the body is written; if it throws, the catch still
                // clears both invite fields and reports failure, although the INVITE body was
                // already written.
                SipService.getInstance().callManager.placeCall(destination);
            }
        }
        catch (Exception ex) {
            if (com.jalreto.stack.gov.nist.a.c.a)
                StringUtils.getLogger().log(4, "Exception trying to send invite: " + ex.toString());
            // Clearing both fields makes isCurrentInvite return false and sendReInvite refuse
            // until a new invite succeeds, while sendInfoWithType falls back to standalone
            // requests.
            currentConnection = null;
            inviteConnection = null;
            sipFailureListener.onReasonFailure("Exception trying to send invite: " + ex.toString());
        }
    }

    /**
     * Send the appropriate SIP message to request the device switch from GSM to WLAN channels
     *
     * @param stateMachine
     * @param infoResponseWatch
     */
    private void handoverGsmToSip(RegistrationStateMachine stateMachine, ResponseListener infoResponseWatch) {
        try {
            // The target is the user's own address on the server, without a port, e.g. sip:1001@h.
            String dest = "sip:" + userName + "@" + serverHost;
            ClipLogger.logIfEnabled("HANDOVER from GSM to SIP to uri: " + dest);
            // isNewVersion chooses the carrier: a NOTIFY with Event FDial, or an INFO with the
            // default content type; the body text is the same either way.
            if (isNewVersion()) {
                sendNotify(dest, "FDial:Dial WLAN", "FDial", stateMachine, infoResponseWatch);
            } else {
                sendInfo(dest, "FDial:Dial WLAN", stateMachine, infoResponseWatch);
            }
        } catch (Exception ex) {
            // Any failure, including IllegalStateException when no connection is open, is turned
            // into onUnexpectedResponse(408) on the listener, so the caller sees it as a timeout
            // response rather than an exception.
            if (com.jalreto.stack.gov.nist.a.c.a)
                StringUtils.getLogger().log(4, "Failed requesting handover gsm->sip: " + ex.toString());
            // Couldn't send GSM->SIP handover message
            infoResponseWatch.onUnexpectedResponse(408);
        }
    }

    /**
     * Send a SUBSCRIBE packet
     *
     * @param stateMachine
     * @param responseListener
     * @param subscribeUser
     * @throws IOException
     */
    private void sendSubscribe(
            RegistrationStateMachine stateMachine,
            SipResponseListener responseListener,
            String subscribeUser
    ) throws IOException {
        try {
            // The request URI is the client's own address; the subscribed user appears only in the
            // To header built by buildSipUri(subscribeUser).
            String dest = "sip:" + userName + "@" + serverHost;
            final c_2 sipStack = stateMachine.sipStack;
            if (stackConnector == null) {
                throw new IllegalStateException("No valid stack connector");
            }
            if (sipConnection == null) {
                throw new IllegalStateException("No sip connection ");
            }
            // Create Request
            SipInvite request =
                    (SipInvite) com.jalreto.stack.gov.nist.microedition.a.h.b
                    (dest, sipStack, stackConnector);
            // Define your response listener
            if (responseListener == null) {
                // The default listener here is SubscribeResponseListener, not the
                // InfoResponseListener used by INFO and NOTIFY.
                responseListener = new SubscribeResponseListener();
            }
            request.setResponseListener(responseListener);
            // Initialize request using parameters
            request.initRequest("SUBSCRIBE", sipConnection);
            // Assign headers to request using HTTP-like headers
            request.putHeader("Event", "presence");
            request.addHeader("From", buildFromHeader(request.getTag()));
            request.putHeader("Contact", buildContactHeader());
            request.addHeader("To", buildSipUri(subscribeUser));
            request.putHeader("User-Agent", userAgent);
            request.putHeader("Supported", "100rel, timer");
            // SUBSCRIBE carries no body: Content-Length is 0 and send() is called instead of
            // writing to an output stream.
            request.putHeader("Content-Length", "0");
            addCustomSipHeaders("SUBSCRIBE", request);
            request.send();
        } catch (Exception e) {
            if (com.jalreto.stack.gov.nist.a.c.a)
                StringUtils.getLogger().log(4, "Error sending SIP SUBSCRIBE: " + e.toString());
            // Logged and rethrown unchanged to the caller.
            throw e;
        }
    }

    /**
     * Send a PUBLISH packet
     *
     * @param stateMachine
     * @param responseListener
     * @param newPresenceStatus
     * @param newPresenceActivity
     * @param newPresenceNote
     * @throws IOException
     */
    private void sendPublish(
            RegistrationStateMachine stateMachine,
            SipResponseListener responseListener,
            String newPresenceStatus,
            String newPresenceActivity,
            String newPresenceNote
    ) throws IOException {
        // The PIDF body is built by concatenation: status, activity and note are inserted
        // verbatim, so they have to be valid XML text already, and newPresenceActivity also
        // becomes an element name, e.g. "away" yields <rpid:away/>. The tuple id is a fixed string
        // and the person id is userName.
        String publishMessage =
                "<?xml version=\"1.0\" encoding=\"US-ASCII\" standalone=\"yes\"?>" +
                        "<presence xmlns=\"urn:ietf:params:xml:ns:pidf\"" +
                        " xmlns:dm=\"urn:ietf:params:xml:ns:pidf:data-model\" " +
                        "xmlns:rpid=\"urn:ietf:params:xml:ns:pidf:rpid\"" +
                        " xmlns:c=\"urn:ietf:params:xml:ns:pidf:cipid\"" +
                        " entity=\"sip:" + userName + "@" + serverHost + "\">" +
                        "<tuple id=\"e9f7a6f179d8e943\">" +
                        "<status> <basic>" + newPresenceStatus + "</basic></status></tuple>" +
                        "<dm:person id=\"" + userName + "\">" +
                        "<rpid:activities> <rpid:" + newPresenceActivity + "/></rpid:activities>" +
                        " <dm:note>" + newPresenceNote + "</dm:note>" +
                        "</dm:person></presence>";
        try {
            String dest = "sip:" + userName + "@" + serverHost;
            final c_2 sipStack = stateMachine.sipStack;
            if (stackConnector == null) {
                throw new IllegalStateException("No valid stack connector, not sending PUBLISH message");
            }
            if (sipConnection == null) {
                throw new IllegalStateException("No sip connection -- not sending PUBLISH message");
            }
            // Create Request
            SipInvite request =
                    (SipInvite) com.jalreto.stack.gov.nist.microedition.a.h.b
                    (dest, sipStack, stackConnector);
            // Define your response listener
            if (responseListener == null) {
                // A ResponseListener labelled PUBLISH is the default when none is given.
                responseListener = new ResponseListener("PUBLISH");
            }
            request.setResponseListener(responseListener);
            // Initialize request using parameters
            request.initRequest("PUBLISH", sipConnection);
            // Assign headers to request using HTTP-like headers
            request.putHeader("Event", "presence");
            // A Route header from buildSipUri() is set only on PUBLISH and on the
            // presence-invitation NOTIFY, not on the other requests in this class.
            request.putHeader("Route", buildSipUri());
            request.addHeader("From", buildFromHeader(request.getTag()));
            request.putHeader("Contact", buildContactHeader());
            request.putHeader("User-Agent", userAgent);
            request.putHeader("Supported", "100rel, timer");
            // The body is encoded once as US-ASCII and that byte count is the Content-Length, so
            // header and written bytes agree; String.getBytes replaces any non-ASCII char during
            // encoding.
            byte[] publishBytes = publishMessage.getBytes("US-ASCII");
            request.putHeader("Content-Length", "" + publishBytes.length);
            request.putHeader("Content-Type", "application/pidf+xml");
            addCustomSipHeaders("PUBLISH", request);
            OutputStream os = request.openOutputStream();
            os.write( publishBytes );
            os.close();
        } catch (Exception e) {
            if (com.jalreto.stack.gov.nist.a.c.a)
                StringUtils.getLogger().log(4, "Error sending SIP PUBLISH: " + e.toString());
            throw e;
        }
    }

    /**
     * Send a thumbs up or thumbs down message for a presence invitation.
     *
     * @param stateMachine
     * @param responseListener
     * @param invitationId
     * @param approved
     * @throws IOException
     */
    private void sendPresenceInvitation(
            RegistrationStateMachine stateMachine,
            SipResponseListener responseListener,
            String invitationId, boolean approved
    ) throws IOException {
        String user = userName;
        // approved picks <accept/> or <deny/>, and invitationId is inserted unescaped; e.g. id 42
        // with approved true gives <invitation><id>42</id><accept/></invitation> after the XML
        // declaration.
        String invitationMessage = "<?xml version='1.0' encoding='UTF-8'?>"
                + "<invitation><id>" + invitationId + "</id>"
                + (approved ? "<accept/>" : "<deny/>")
                + "</invitation>";
        try {
            String dest = "sip:" + user + "@" + serverHost;
            final c_2 sipStack = stateMachine.sipStack;

            if (stackConnector == null) {
                throw new IllegalStateException("No valid stack connector");
            }
            if (sipConnection == null) {
                throw new IllegalStateException("No sip connection");
            }
            // Create Request
            SipInvite request =
                    (SipInvite) com.jalreto.stack.gov.nist.microedition.a.h.b
                    (dest, sipStack, stackConnector);
            // Define your response listener
            if (responseListener == null) {
                // A ResponseListener labelled NOTIFY is the default when none is given.
                responseListener = new ResponseListener("NOTIFY");
            }
            request.setResponseListener(responseListener);
            // Initialize request using parameters
            request.initRequest("NOTIFY", sipConnection);
            // Assign headers to request using HTTP-like headers
            request.putHeader("Event", "PresenceInvitation");
            // Event PresenceInvitation and Content-Type application/xml set this NOTIFY apart from
            // those sent by sendNotify and sendNotifyWithType.
            request.putHeader("Route", buildSipUri());
            request.addHeader("From", buildFromHeader(request.getTag()));
            request.putHeader("Contact", buildContactHeader());
            request.putHeader("User-Agent", userAgent);
            request.putHeader("Supported", "100rel, timer");
            // The length is the char count, while the body is written with the default charset;
            // the two agree when invitationId is ASCII.
            request.putHeader("Content-Length", "" + invitationMessage.length());
            request.putHeader("Content-Type", "application/xml");
            addCustomSipHeaders("NOTIFY", request);
            OutputStream os = request.openOutputStream();
            os.write( invitationMessage.getBytes() );
            os.close();
        } catch (Exception e) {
            if (com.jalreto.stack.gov.nist.a.c.a)
                StringUtils.getLogger().log(4, "Error sending SIP NOTIFY: " + e.toString());
            throw e;
        }
    }

    /**
     * Open a SIP connection on a randomly chosen local port
     *
     * @param stateMachine
     * @param sipStack
     */
    private void openSipConnection(RegistrationStateMachine stateMachine, c_2 sipStack) {
        try {
            Random r = new Random();
            // The local port is getDefaultSipPort() plus a random offset in [0,
            // getDefaultTimeoutMs()); e.g. 5060 and a draw of 123 give 5183. A non-positive bound
            // makes nextInt throw, which the catch handles as a failed connection.
            int offset = r.nextInt(Settings2.getDefaultTimeoutMs());
            int localPort = Settings2.getDefaultSipPort() + offset;
            if (com.jalreto.stack.gov.nist.a.c.a)
                StringUtils.getLogger().log(1, "Opening sip connection on port: " + localPort +
                    " regStateMachine: " + stateMachine);
            // The connection URI carries only the port and transport, e.g. sip:5183;transport=UDP;
            // the current stackConnector, which may still be null, is passed along.
            SipConnection scn = (SipConnection) com.jalreto.stack.gov.nist.microedition.a.h.a("sip:" + localPort + ";transport=" + transport.toUpperCase(), sipStack, stackConnector);

            if (scn == null) {
                throw new Exception("SipConnector.open() returned a null object.");
            }
            // sipConnection is assigned before the stack connector is checked, so a failure on the
            // next lines leaves the new connection in the field while the catch reports failure.
            sipConnection = scn;
            // stackConnector is replaced by the one this connection returns, and initiateInvite
            // and the out-of-dialog senders use it from then on.
            stackConnector = scn.getStackConnector();
            if (stackConnector == null) {
                throw new Exception("SipConnectionNotifier.getStackConnector() " +
                        "returned a null object.");
            }
            // Registering this instance as stack listener routes the connection's events here.
            sipConnection.setStackListener(this);
            if (com.jalreto.stack.gov.nist.a.c.a)
                StringUtils.getLogger().log(1, "Opened sip connection on port: " + localPort);

            // The state machine is told of success only after every step above worked.
            stateMachine.onConnected2Proxy();
        } catch (Exception ex) {
            // On failure the state machine is told first, then stopStack2 runs, then the error is
            // logged.
            stateMachine.onConnection2ProxyFailed();
            stopStack2();
            if (com.jalreto.stack.gov.nist.a.c.a)
                StringUtils.getLogger().log(4, "Error opening sip connection: " + ex.toString());
        }
    }
}
