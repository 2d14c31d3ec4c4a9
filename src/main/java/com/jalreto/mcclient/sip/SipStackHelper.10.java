/*
 * Runs one worker thread that takes numbered actions from a queue and carries them out against the
 * SIP stack: registration, connection setup and teardown, DTMF, presence SUBSCRIBE, PUBLISH and
 * NOTIFY, instant MESSAGE, call INVITE and BYE. Each action is a ResponseHeaders whose statusCode
 * selects a switch case and whose headers carry the state machine, listener and other arguments
 * under the ACTION_PARAM_ keys. The outgoing-request cases share one pattern: check stackConnector
 * and sipConnection, create a connection for a URI built from the static settings, attach a
 * listener, set the method and headers, add custom headers, then write any body. The INVITE case
 * keeps its connection in inviteConnection, which a later BYE uses to reach the dialog, so a call
 * must be set up before it can be ended. Exceptions from an action are caught inside the loop, and
 * action 5 clears running to end it; the media methods at the end act only while rtpManager is
 * set.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.media.MediaController;
import com.jalreto.mcclient.media.RtpManager;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.stack.gov.nist.siplite.c_2;
import com.jalreto.util.PhoneNumberEntry;
import java.io.OutputStream;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;

/**
 * Fixed and global thread to process queued SIP stack requests.
 */
public final class SipStackHelper extends Thread implements
	com.jalreto.stack.a.a.a.a.n {

    private static final String ALLOWED_METHODS = "ACK,BYE,CANCEL,OPTIONS,NOTIFY,INFO,MESSAGE";

    /**
     * Action ids compared with ResponseHeaders.statusCode in run(); the other ids appear there as
     * bare literals.
     */
    public static final int ACTION_DEREGISTER = 1;

    public static final int ACTION_CANCEL_INVITE = 9;

    public static final int ACTION_SIP_MESSAGE = 11;

    public static final int ACTION_SIP_PRESENCE_INVITATION_RESPONSE = 14;

    /**
     * Keys under which callers put action arguments into the headers map; other keys, such as the
     * response listener key, are written as literals in run().
     */
    public static final String ACTION_PARAM_REG_STATE_MACHINE = "ACTION_PARAM_REG_STATE_MACHINE";

    public static final String ACTION_PARAM_DTMFS_TO_SEND = "ACTION_PARAM_DTMFS_TO_SEND";

    public static final String ACTION_PARAM_CONNECTION_PARAMETERS = "ACTION_PARAM_CONNECTION_PARAMETERS";

    public static final String ACTION_PARAM_MESSAGE_BODY = "ACTION_PARAM_MESSAGE_BODY";

    public static final String ACTION_PARAM_PUBLISH_BASIC_STATUS = "ACTION_PARAM_PUBLISH_BASIC_STATUS";

    /**
     * The account settings are read once, when the class loads, so later changes in Settings2 do
     * not reach the requests built here.
     */
    private static String userName = Settings2.getUserName();

    private static String localDomain = Settings2.getLocalDomain();

    private static String serverHost = Settings2.getServerHost();

    /**
     * An empty port setting gives 0, which then shows up in the INVITE request URI as ':0'; a
     * non-numeric setting makes Integer.parseInt throw during class initialization.
     */
    private static int serverPort = (!com.jalreto.util.StringUtils.isEmpty(Settings2.getServerPort())) ? Integer.parseInt(Settings2
	    .getServerPort()) : 0;

    /**
     * The literal holds no '@', so the condition is false and the header value becomes 'Android MC
     * Client #3.1.2 (3102)'.
     */
    private static String userAgent = "Android MC Client #" + ("3.1.2".contains("@") ? " Manual Build" : "3.1.2 (3102)");

    public static final String SDP_CONTENT_TYPE = "application/sdp";

    /**
     * run() takes one action at a time, so actions execute strictly in queue order on this thread.
     */
    private final MessageQueue actionQueue;

    /**
     * Public so other code can set it; stopMedia, pauseMedia and resumeMedia act only while it is
     * non-null.
     */
    public RtpManager rtpManager;

    /**
     * Assigned by the INVITE case; the other request cases declare their own local variable with
     * the same name instead of using this field.
     */
    private com.jalreto.stack.a.a.a.a.b currentConnection;

    /**
     * Holds the same connection as currentConnection after an INVITE; the BYE case reads its
     * dialog and throws an IllegalStateException, logged locally, while it is null.
     */
    private com.jalreto.stack.a.a.a.a.e inviteConnection;

    /**
     * Passed when setting each request's method; SUBSCRIBE, PUBLISH, MESSAGE and the presence
     * NOTIFY refuse to run while it is null.
     */
    private com.jalreto.stack.a.a.a.a.g sipConnection;

    /**
     * Even local RTP port chosen anew for each INVITE and placed in its SDP offer.
     */
    protected int rtpPort;

    /**
     * Needed to create each outgoing connection; the INVITE case reports its absence to the
     * listener, while the presence and message cases throw IllegalStateException.
     */
    private com.jalreto.stack.gov.nist.microedition.a.k stackConnector;

    /**
     * Volatile so the loop sees the change; action 5 clears it and the loop exits as soon as that
     * action's case finishes.
     */
    private volatile boolean running = true;

    private DocumentBuilder documentBuilder;

    /**
     * This is the method that runs as a service independently.
     */
    @Override
    public final void run() {

	if (com.jalreto.stack.gov.nist.a.c.a) {
            com.jalreto.util.StringUtils.getLogger().log(0,
		"Thread-Debug-Start-Runnable:: " + this.getClass().getName() + "@"
			+ Integer.toHexString(this.hashCode()));
        }

	// Each pass takes one action and dispatches on its statusCode; exceptions from any case land
	// in the catches at the bottom, so one failed action does not stop the thread.
	while (running) {
	    // to recover from Exception, stay inside while loop until the thread is stopped
	    try {
		// The cast assumes every queued item is a ResponseHeaders; anything else throws
		// ClassCastException, which the general catch logs before the next take.
		ResponseHeaders action = (ResponseHeaders) actionQueue.take();
		if (com.jalreto.stack.gov.nist.a.c.a) {
                    com.jalreto.util.StringUtils.getLogger().log(0,
			"SipStackHelper: mFmcBlockingQueue.pop(); action.actionId: " + action.statusCode);
                }
		switch (action.statusCode) {

		// Action 10: GSM-to-SIP handover, handed to handoverGsmToSip with the state machine and a
		// ResponseListener taken from the action.
		case 10: {
		    if (com.jalreto.stack.gov.nist.a.c.a) {
                        com.jalreto.util.StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Start Action: ACTION_HANDOVER_GSM2SIP");
                    }
		    final RegistrationStateMachine handoverRegSM = (RegistrationStateMachine) action.headers
			    .get(ACTION_PARAM_REG_STATE_MACHINE);
		    final ResponseListener handoverListener = (ResponseListener) action.headers
			    .get("ACTION_PARAM_RESPONSE_LISTENER");

		    handoverGsmToSip(handoverRegSM, handoverListener);

		    if (com.jalreto.stack.gov.nist.a.c.a) {
                        com.jalreto.util.StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Finish Action: ACTION_HANDOVER_GSM2SIP");
                    }

		    break;
		}
		// Action 5: the loop checks running right after this break and ends, so any actions still
		// queued are never taken.
		case 5: {
		    if (com.jalreto.stack.gov.nist.a.c.a) {
                        com.jalreto.util.StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Start Action: ACTION_SHUT_DOWN_STACK");
                    }
		    this.running = false;
		    break;
		}
		// Actions 0 and 1 share sendRegister and differ only in the expiry value they pass.
		case 0: {

		    if (com.jalreto.stack.gov.nist.a.c.a) {
                        com.jalreto.util.StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Start Action: ACTION_DO_REGISTER");
                    }

		    final RegistrationStateMachine realInstance = (RegistrationStateMachine) action.headers
			    .get(ACTION_PARAM_REG_STATE_MACHINE);

		    // send register request with the configured expire time
		    this.sendRegister(Settings2.getRegisterExpires(), realInstance);

		    if (com.jalreto.stack.gov.nist.a.c.a) {
                        com.jalreto.util.StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Finish Action: ACTION_DO_REGISTER");
                    }

		    break;
		}
		// Action 17 hands re-registration to SipService along with the current network mode from
		// RegistrationStateMachine.
		case 17: {

		    if (com.jalreto.stack.gov.nist.a.c.a) {
                        com.jalreto.util.StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Start Action: ACTION_DO_REREGISTER");
                    }

		    final RegistrationStateMachine realInstance = (RegistrationStateMachine) action.headers
			    .get(ACTION_PARAM_REG_STATE_MACHINE);

		    SipService.getInstance().reregister(RegistrationStateMachine.getNetMode(), realInstance);

		    if (com.jalreto.stack.gov.nist.a.c.a) {
                        com.jalreto.util.StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Finish Action: ACTION_DO_REREGISTER");
                    }

		    break;
		}
		case ACTION_DEREGISTER: {
		    if (com.jalreto.stack.gov.nist.a.c.a) {
                        com.jalreto.util.StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Start Action: ACTION_DO_DEREGISTER");
                    }
		    RegistrationStateMachine realInstance = (RegistrationStateMachine) action.headers
			    .get(ACTION_PARAM_REG_STATE_MACHINE);

		    // send register request with a zero expire time
		    this.sendRegister(0, realInstance);
		    if (com.jalreto.stack.gov.nist.a.c.a) {
                        com.jalreto.util.StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Finish Action: ACTION_DO_DEREGISTER");
                    }

		    break;
		}
		// Action 3 passes the DTMF string, state machine and listener to sendDtmf2; here the
		// listener key holds the stack's listener type rather than a ResponseListener as in action
		// 10.
		case 3: {
		    if (com.jalreto.stack.gov.nist.a.c.a) {
                        com.jalreto.util.StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Start Action: ACTION_DO_SEND_DTMFS");
                    }
		    final String dtmfString = (String) action.headers.get(ACTION_PARAM_DTMFS_TO_SEND);
		    final com.jalreto.stack.a.a.a.a.c responseListener = (com.jalreto.stack.a.a.a.a.c) action.headers
			    .get("ACTION_PARAM_RESPONSE_LISTENER");
		    RegistrationStateMachine regStateMachine = (RegistrationStateMachine) action.headers
			    .get(ACTION_PARAM_REG_STATE_MACHINE);

		    sendDtmf2(dtmfString, regStateMachine, responseListener);

		    if (com.jalreto.stack.gov.nist.a.c.a) {
                        com.jalreto.util.StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Finish Action: ACTION_DO_SEND_DTMFS");
                    }
		    break;
		}
		// Action 2 opens the SIP connection from the state machine and the connection parameters
		// stored under ACTION_PARAM_CONNECTION_PARAMETERS.
		case 2: {
		    if (com.jalreto.stack.gov.nist.a.c.a) {
                        com.jalreto.util.StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Start Action: ACTION_OPEN_SIP_CONNECTION");
                    }
		    this.openSipConnection((RegistrationStateMachine) action.headers
			    .get(ACTION_PARAM_REG_STATE_MACHINE), (c_2) action.headers
			    .get(ACTION_PARAM_CONNECTION_PARAMETERS));
		    if (com.jalreto.stack.gov.nist.a.c.a) {
                        com.jalreto.util.StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Finish Action: ACTION_OPEN_SIP_CONNECTION");
                    }
		    break;
		}
		// Action 4 delegates to stopStack2.
		case 4: {
		    if (com.jalreto.stack.gov.nist.a.c.a) {
                        com.jalreto.util.StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Start Action: ACTION_CLOSE_SIP_CONN_NOTIFIER");
                    }
		    action.headers.get(ACTION_PARAM_REG_STATE_MACHINE);
		    this.stopStack2();
		    if (com.jalreto.stack.gov.nist.a.c.a) {
                        com.jalreto.util.StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Finish Action: ACTION_CLOSE_SIP_CONN_NOTIFIER");
                    }
		    break;
		}

		// Action 12 builds a presence SUBSCRIBE: the request URI is the local user's own address
		// on serverHost, while the To header names the watched jabber id.
		case 12: {

		    if (com.jalreto.stack.gov.nist.a.c.a) {
                        com.jalreto.util.StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Start Action: ACTION_SIP_SUBSCRIBE");
                    }

		    RegistrationStateMachine regStateMachine = (RegistrationStateMachine) action.headers
			    .get(ACTION_PARAM_REG_STATE_MACHINE);
		    String subscribeJabberId = (String) action.headers.get("ACTION_PARAM_JABBER_ID");
		    com.jalreto.stack.a.a.a.a.c subscribeResponseListener = (com.jalreto.stack.a.a.a.a.c) action.headers
			    .get("ACTION_PARAM_RESPONSE_LISTENER");

		    try {
			// With userName 'u1' and serverHost 'h' this gives 'sip:u1@h'.
			String to = "sip:" + userName + "@" + serverHost;
			final c_2 sipStack = regStateMachine.sipStack;

			// Both checks run before any connection is created, so a missing connector or
			// connection aborts with nothing built; the exception is logged here and, after the
			// rethrow, again by the loop's catch.
			if (stackConnector == null)
			    throw new IllegalStateException("No valid stack connector");

			if (sipConnection == null)
			    throw new IllegalStateException("No sip connection ");

			// create a SipClientConnection

			com.jalreto.stack.a.a.a.a.b currentConnection = (com.jalreto.stack.a.a.a.a.b) com.jalreto.stack.gov.nist.microedition.a.h.b(
				to, sipStack, stackConnector);

			// Callers may leave out the listener; a new SubscribeResponseListener is attached in
			// that case.
			if (subscribeResponseListener == null) {
			    subscribeResponseListener = new SubscribeResponseListener();
			}
			currentConnection
				.a(subscribeResponseListener);
			currentConnection.a("SUBSCRIBE", sipConnection);
			currentConnection.c("Event", "presence");
			currentConnection.b("From", this.buildFromHeader(currentConnection.f()));
			currentConnection.c("Contact", this.buildContactHeader());
			// buildSipUri turns the jabber id into the To URI, while the request URI above stays
			// the local user's.
			currentConnection.b("To", buildSipUri(subscribeJabberId));
			currentConnection.c("User-Agent", userAgent);
			currentConnection.c("Supported", "100rel, timer");
			// No body follows, so the length is fixed at 0 and no output stream is opened, unlike
			// PUBLISH and MESSAGE.
			currentConnection.c("Content-Length", "0");
			// Custom headers are looked up by method name and added after all the fixed headers.
			addCustomSipHeaders("SUBSCRIBE", currentConnection);
			// Send the subscribe to our peer immediately.

			currentConnection.e();

		    } catch (Exception e) {
			if (com.jalreto.stack.gov.nist.a.c.a) {
                            com.jalreto.util.StringUtils.getLogger().log(4,
				"Error sending SIP SUBSCRIBE: " + e.toString());
                        }
			// Rethrowing hands the exception to the loop's general catch, which logs it again and
			// moves on to the next action; the Finish log below is skipped.
			throw e;
		    }

		    if (com.jalreto.stack.gov.nist.a.c.a) {
                        com.jalreto.util.StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Finish Action: ACTION_SIP_SUBSCRIBE");
                    }
		    break;
		}

		// Action 13 publishes presence as a PIDF XML document built from three string arguments
		// plus the user's own address.
		case 13: {

		    if (com.jalreto.stack.gov.nist.a.c.a) {
                        com.jalreto.util.StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Start Action: ACTION_SIP_PUBLISH");
                    }

		    RegistrationStateMachine regStateMachine = (RegistrationStateMachine) action.headers
			    .get(ACTION_PARAM_REG_STATE_MACHINE);
		    String publishBasicStatus = (String) action.headers
			    .get(ACTION_PARAM_PUBLISH_BASIC_STATUS);
		    String publisRpid = (String) action.headers.get("ACTION_PARAM_PUBLISH_RPID");
		    String publisDmNote = (String) action.headers.get("ACTION_PARAM_PUBLISH_DM_NOTE");
		    com.jalreto.stack.a.a.a.a.c publishResponseListener = (com.jalreto.stack.a.a.a.a.c) action.headers
			    .get("ACTION_PARAM_RESPONSE_LISTENER");

		    try {
			String entity = "sip:" + userName + "@" + serverHost;
			// Arguments are inserted as given; for example status 'open', rpid 'away' and note
			// 'lunch' give <basic>open</basic>, <rpid:away/> and <dm:note>lunch</dm:note>, and the
			// person id is userName.
			String publishBody = "<?xml version=\"1.0\" encoding=\"US-ASCII\" standalone=\"yes\"?><presence xmlns=\"urn:ietf:params:xml:ns:pidf\" xmlns:dm=\"urn:ietf:params:xml:ns:pidf:data-model\" xmlns:rpid=\"urn:ietf:params:xml:ns:pidf:rpid\" xmlns:c=\"urn:ietf:params:xml:ns:pidf:cipid\" entity=\""
				+ entity
				+ "\"><tuple id=\"e9f7a6f179d8e943\"><status> <basic>"
				+ publishBasicStatus
				+ "</basic></status></tuple><dm:person id=\""
				+ userName
				+ "\"><rpid:activities> <rpid:"
				+ publisRpid
				+ "/></rpid:activities> <dm:note>"
				+ publisDmNote
				+ "</dm:note></dm:person></presence>";

			final c_2 sipStack = regStateMachine.sipStack;

			if (stackConnector == null)
			    throw new IllegalStateException(
				    "No valid stack connector, not sending PUBLISH message");
			if (sipConnection == null)
			    throw new IllegalStateException(
				    "No sip connection -- not sending PUBLISH message");

			// create a SipClientConnection
			com.jalreto.stack.a.a.a.a.b currentConnection = (com.jalreto.stack.a.a.a.a.b) com.jalreto.stack.gov.nist.microedition.a.h.b(
				entity, sipStack, stackConnector);

			// With no listener supplied, a ResponseListener labelled "PUBLISH" is used.
			if (publishResponseListener == null) {
			    publishResponseListener = new ResponseListener("PUBLISH");
			}
			currentConnection.a(publishResponseListener);
			currentConnection.a("PUBLISH", sipConnection);
			currentConnection.c("Event", "presence");
			// PUBLISH, MESSAGE and the presence NOTIFY carry a Route header from buildSipUri()
			// with no argument; SUBSCRIBE and INVITE set none.
			currentConnection.c("Route", buildSipUri());
			currentConnection.b("From", this.buildFromHeader(currentConnection.f()));
			currentConnection.c("Contact", this.buildContactHeader());
			currentConnection.c("User-Agent", userAgent);
			currentConnection.c("Supported", "100rel, timer");
			// The header counts the bytes that are written. NOTIFY and the INVITE SDP still count
			// String characters, which agree only while the body holds single-byte characters.
			byte[] publishBytes = publishBody.getBytes("US-ASCII");
			currentConnection.c("Content-Length", "" + publishBytes.length);
			currentConnection.c("Content-Type", "application/pidf+xml");

			addCustomSipHeaders("PUBLISH", currentConnection);
			// The body is written last, to the OutputStream the connection returns once all
			// headers are in place, and that stream is closed right after.
			OutputStream publishOs = currentConnection.n();
			publishOs.write(publishBytes);
			publishOs.close();

		    } catch (Exception e) {
			if (com.jalreto.stack.gov.nist.a.c.a) {
                            com.jalreto.util.StringUtils.getLogger().log(4,
				"Error sending SIP PUBLISH: " + e.toString());
                        }
			throw e;
		    }

		    if (com.jalreto.stack.gov.nist.a.c.a) {
                        com.jalreto.util.StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Finish Action: ACTION_SIP_PUBLISH");
                    }
		    break;
		}

		// Action 11 sends an instant MESSAGE to a jabber id, again with the local user's address
		// as request URI and the jabber id only in the To header.
		case ACTION_SIP_MESSAGE: {

		    if (com.jalreto.stack.gov.nist.a.c.a) {
                        com.jalreto.util.StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Start Action: ACTION_SIP_MESSAGE");
                    }

		    RegistrationStateMachine regStateMachine = (RegistrationStateMachine) action.headers
			    .get(ACTION_PARAM_REG_STATE_MACHINE);
		    String messageJabberId = (String) action.headers.get("ACTION_PARAM_JABBER_ID");
		    String messageBody = (String) action.headers.get(ACTION_PARAM_MESSAGE_BODY);
		    com.jalreto.stack.a.a.a.a.c instantMessageResponseListener = (com.jalreto.stack.a.a.a.a.c) action.headers
			    .get("ACTION_PARAM_RESPONSE_LISTENER");

		    try {
			String to = "sip:" + userName + "@" + serverHost;
			final c_2 sipStack = regStateMachine.sipStack;

			if (stackConnector == null)
			    throw new IllegalStateException("No valid stack connector.");
			if (sipConnection == null)
			    throw new IllegalStateException("No sip connection");

			// create a SipClientConnection
			com.jalreto.stack.a.a.a.a.b currentConnection = (com.jalreto.stack.a.a.a.a.b) com.jalreto.stack.gov.nist.microedition.a.h.b(
				to, sipStack, stackConnector);

			// With no listener supplied, a new MessageRequest is attached.
			if (instantMessageResponseListener == null) {
			    instantMessageResponseListener = new MessageRequest();
			}
			currentConnection.a(instantMessageResponseListener);
			currentConnection.a("MESSAGE", sipConnection);
			currentConnection.c("Route", buildSipUri());
			currentConnection.b("From", buildFromHeader(currentConnection.f()));
			currentConnection.c("Contact", this.buildContactHeader());
			currentConnection.b("To", buildSipUri(messageJabberId));
			currentConnection.c("User-Agent", userAgent);
			currentConnection.c("Supported", "100rel, timer");
			// Length and body come from the same byte array in the platform default charset, so
			// the header matches what is written even for multi-byte text; a null body throws
			// NullPointerException here and the request stops.
			byte[] messageBytes = messageBody.getBytes();
			currentConnection.c("Content-Length", "" + messageBytes.length);
			currentConnection.c("Content-Type", "application/message");

			addCustomSipHeaders("MESSAGE", currentConnection);
			OutputStream messageOs = currentConnection.n();
			messageOs.write(messageBytes);
			messageOs.close();

		    } catch (Exception e) {
			if (com.jalreto.stack.gov.nist.a.c.a) {
                            com.jalreto.util.StringUtils.getLogger().log(4,
				"Error sending Instant Message: " + e.toString());
                        }
			throw e;
		    }

		    if (com.jalreto.stack.gov.nist.a.c.a) {
                        com.jalreto.util.StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Finish Action: ACTION_SIP_MESSAGE");
                    }
		    break;
		}

		// Action 8 ends the current call: a BYE built from the dialog of the last INVITE, followed
		// by RTP shutdown.
		case 8: {

		    if (com.jalreto.stack.gov.nist.a.c.a) {
                        com.jalreto.util.StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Start Action: ACTION_SIP_BYE");
                    }

		    action.headers.get(ACTION_PARAM_REG_STATE_MACHINE);

		    // without a BYE connection, stopping RTP is skipped as well
		    sendBye: {
		    try {
			// These throws are caught just below, so with no INVITE or no dialog the BYE is
			// skipped but stopRtp2 still runs.
			if (inviteConnection == null)
			    throw new IllegalStateException("inviteConnection is null");
			com.jalreto.stack.a.a.a.a.h curSipDialog = inviteConnection.l();
			if (curSipDialog == null)
			    throw new IllegalStateException("curSipDialog is null");

			if (com.jalreto.stack.gov.nist.a.c.a) {
                            com.jalreto.util.StringUtils.getLogger().log(0,
				"calling curSipDialog.getNewClientConnection ");
                        }

			// create a SipClientConnection
			final com.jalreto.stack.a.a.a.a.b byeConn = curSipDialog.a("BYE");

			if (com.jalreto.stack.gov.nist.a.c.a) {
                            com.jalreto.util.StringUtils.getLogger().log(0,
				"called curSipDialog.getNewClientConnection");
                        }

			// A null connection leaves the labelled block, while an exception thrown later in this
			// try only skips the rest of the BYE.
			if (byeConn == null) {
			    if (com.jalreto.stack.gov.nist.a.c.a) {
                                com.jalreto.util.StringUtils.getLogger()
					.log(
						3,
						"Cant send BYE, sipDialog.getNewClientConnection returned null");
                            }
			    break sendBye;
			} else {

			    if (com.jalreto.stack.gov.nist.a.c.a) {
                                com.jalreto.util.StringUtils.getLogger().log(0, "calling addHeader ");
                            }

			    // A failure while adding User-Agent is logged and ignored, so the BYE continues
			    // without that header.
			    try {
				byeConn.c("User-Agent", userAgent);
			    } catch (RuntimeException re) {
				if (com.jalreto.stack.gov.nist.a.c.a) {
                                    com.jalreto.util.StringUtils.getLogger()
					    .log(
						    4,
						    "Exception adding User-Agent header to BYE request: "
							    + re.toString());
                                }
			    }

			    byeConn.b("Contact",
				    this.buildContactHeader());

			    if (com.jalreto.stack.gov.nist.a.c.a) {
                                com.jalreto.util.StringUtils.getLogger().log(0,
				    "calling addCustomSipHeaders");
                            }

			    addCustomSipHeaders("BYE", byeConn);

			    if (com.jalreto.stack.gov.nist.a.c.a) {
                                com.jalreto.util.StringUtils.getLogger().log(0, "calling send()");
                            }

			    byeConn.e();

			}
		    } catch (Exception e) {
			if (com.jalreto.stack.gov.nist.a.c.a) {
                            com.jalreto.util.StringUtils.getLogger().log(4,
				"Exception trying to send bye: " + e.toString());
                        }
		    }

		    // In its own try, so a failure while building the BYE does not leave media running and
		    // an RTP error does not reach the loop's catch.
		    try {
			if (com.jalreto.stack.gov.nist.a.c.a) {
                            com.jalreto.util.StringUtils.getLogger().log(0, "sendByeAction calling stopRtp()");
                        }
			this.stopRtp2();
			if (com.jalreto.stack.gov.nist.a.c.a) {
                            com.jalreto.util.StringUtils.getLogger().log(0,
				"sendByeAction stopRtp() done");
                        }
		    } catch (Exception e) {
			if (com.jalreto.stack.gov.nist.a.c.a) {
			    com.jalreto.util.StringUtils.getLogger().log(4,
				    "Exception trying to stp rtp: " + e.toString());
			}
		    }
		    }
		    if (com.jalreto.stack.gov.nist.a.c.a) {
                        com.jalreto.util.StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Finish Action: ACTION_SIP_BYE");
                    }
		    break;
		}

		// Action 7 places an outgoing VoIP call: it builds an SDP offer, sets up the INVITE with
		// credentials, starts PlayerStarter, writes the body and tells the call manager.
		case 7: {
		    if (com.jalreto.stack.gov.nist.a.c.a) {
                        com.jalreto.util.StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Start Action: ACTION_SIP_INVITE");
                    }
		    PhoneNumberEntry destNum = (PhoneNumberEntry) action.headers
			    .get("ACTION_PARAM_FMC_PHONE_CALL");
		    RegistrationStateMachine regStateMachine = (RegistrationStateMachine) action.headers
			    .get(ACTION_PARAM_REG_STATE_MACHINE);
		    SipFailureListener inviteResponseListener = (SipFailureListener) action.headers
			    .get("ACTION_PARAM_RESPONSE_LISTENER");
		    try {
			if (com.jalreto.stack.gov.nist.a.c.a) {
                            com.jalreto.util.StringUtils.getLogger().log(0,
				"initiateInviteAction() destNum: " + destNum.number
					+ " responseListener: " + inviteResponseListener);
                        }

			// A missing connector is the only failure reported through onFailure; every later
			// failure in this case is just logged by the catch below.
			if (stackConnector == null) {
			    if (com.jalreto.stack.gov.nist.a.c.a) {
                                com.jalreto.util.StringUtils.getLogger().log(3,
				    "sip stack not initialized, cannot initiate invite");
                            }
			    inviteResponseListener
				    .onFailure("sip stack not initialized, cannot initiate invite");
			} else {
			    final String localIP = stackConnector.b();
			    // Draws from [min, min+range) and then rounds odd values up to even; for example
			    // min 10000, range 2000 and draw 1233 give 11233, plus 1 gives 11234. A range of 0
			    // makes nextInt throw IllegalArgumentException, which the catch logs.
			    rtpPort = new Random().nextInt(Settings2.getRtpPortRange()) + Settings2.getRtpPortMin();
			    rtpPort += (rtpPort % 2);
			    final int packetTime = Settings2.getPacketTime();
			    String sdp;

			    // isDefaultSdpEnabled picks between the two SdpParser builders; both receive the
			    // same address, port, packet time and media formats.
			    if (Settings2.isDefaultSdpEnabled())
				sdp = SdpParser.buildSdp(localIP, rtpPort,
					packetTime, CallUtils.getMediaFormats());
			    else
				sdp = SdpParser.buildFallbackSdp(localIP, rtpPort,
					packetTime, CallUtils.getMediaFormats());

			    final c_2 sipStack = regStateMachine.sipStack;

			    if (com.jalreto.stack.gov.nist.a.c.a) {
                                com.jalreto.util.StringUtils.getLogger().log(1,
				    "Sending invite  message to: " + serverHost + ":" + serverPort);
                            }
			    // The callee is addressed by number at serverHost:serverPort; for example number
			    // '100', host 'h' and port 5060 give 'sip:100@h:5060'.
			    String to = "sip:" + destNum.number + "@" + serverHost + ":"
				    + serverPort;
			    com.jalreto.mcclient.service.ServiceLog.log("Starting outgoing VoIP call to destination " +
				    to);

			    // create a SipClientConnection
			    if (stackConnector == null)
                                throw new IllegalStateException("No valid stack connector.");

			    // Stored in both fields: currentConnection for this call's setup and
			    // inviteConnection for a later BYE action.
			    currentConnection = (com.jalreto.stack.a.a.a.a.b) com.jalreto.stack.gov.nist.microedition.a.h
                                    .b(to, sipStack, stackConnector);
			    inviteConnection = currentConnection;
			    currentConnection.a((com.jalreto.stack.a.a.a.a.c) inviteResponseListener);
			    currentConnection.a("INVITE", sipConnection);

			    // Unlike the presence and message cases, the INVITE receives the auth user name,
			    // password and localDomain before its headers.
			    currentConnection.a(Settings2.getAuthUserName(),
				    Settings2.getAuthPassword(), localDomain);
			    currentConnection.c("User-Agent", userAgent);
			    currentConnection.b("From", buildFromHeader(currentConnection.f()));

			    currentConnection.c("Contact", this
				    .buildContactHeader());

			    currentConnection.a("Content-Length", ""
				    + sdp.length());

			    currentConnection.a("Content-Type",
				    SDP_CONTENT_TYPE);

			    addCustomSipHeaders("INVITE", currentConnection);

			    // prepareCall and the PlayerStarter thread run before the SDP body is written, so
			    // both happen even if writing the body then fails.
			    Settings2.prepareCall();
			    (new PlayerStarter(this)).start();
			    OutputStream invitiatedOs = currentConnection.n();
			    invitiatedOs.write(sdp.getBytes());
			    invitiatedOs.close();

			    // Reached only when the body was written without an exception; any failure above
			    // skips it and is logged by the catch, not rethrown.
			    SipService.getInstance().callManager.onOutgoingCall(destNum);
			}
		    } catch (Exception e) {
			if (com.jalreto.stack.gov.nist.a.c.a) {
                            com.jalreto.util.StringUtils.getLogger().log(4,
				"Exception trying to send invite: " + e.toString());
                        }
		    }

		    if (com.jalreto.stack.gov.nist.a.c.a) {
                        com.jalreto.util.StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Finish Action: ACTION_SIP_INVITE");
                    }
		    break;
		}

		// Action 14 answers a presence invitation with a NOTIFY whose XML body accepts or denies
		// the inviting party.
		case ACTION_SIP_PRESENCE_INVITATION_RESPONSE: {

		    if (com.jalreto.stack.gov.nist.a.c.a) {
                        com.jalreto.util.StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Start Action: ACTION_SIP_PRESENCE_INVITATION_RESPONSE");
                    }

		    RegistrationStateMachine regStateMachine = (RegistrationStateMachine) action.headers
			    .get(ACTION_PARAM_REG_STATE_MACHINE);
		    String invitingParty = (String) action.headers.get("ACTION_PARAM_INVITING_PARTY");
		    String userResponse = (String) action.headers
			    .get("ACTION_PARAM_ACCEPT_INVITATION");
		    com.jalreto.stack.a.a.a.a.c inviteResponseListener = (com.jalreto.stack.a.a.a.a.c) action.headers
			    .get("ACTION_PARAM_RESPONSE_LISTENER");
		    // StringUtils.isTrue decides; any response it does not treat as true produces <deny/>.
		    boolean isAccept = com.jalreto.util.StringUtils.isTrue(userResponse);

		    try {
			String entity = "sip:" + userName + "@" + serverHost;
			String acceptDeny = "<deny/>";
			if (isAccept) {
			    acceptDeny = "<accept/>";
			}
			// For example, inviting party 'p1' accepted gives
			// <invitation><id>p1</id><accept/></invitation> after the XML declaration.
			String inviteNotifyBody = "<?xml version='1.0' encoding='UTF-8'?><invitation><id>"
				+ invitingParty + "</id>" + acceptDeny + "</invitation>";

			final c_2 sipStack = regStateMachine.sipStack;

			if (stackConnector == null)
			    throw new IllegalStateException("No valid stack connector");
			if (sipConnection == null)
			    throw new IllegalStateException("No sip connection");

			// create a SipClientConnection
			com.jalreto.stack.a.a.a.a.b currentConnection = (com.jalreto.stack.a.a.a.a.b) com.jalreto.stack.gov.nist.microedition.a.h.b(
				entity, sipStack, stackConnector);

			if (inviteResponseListener == null) {
			    inviteResponseListener = new ResponseListener("NOTIFY");
			}
			currentConnection.a(inviteResponseListener);
			currentConnection.a("NOTIFY", sipConnection);
			currentConnection.c("Event", "PresenceInvitation");
			currentConnection.c("Route", buildSipUri());
			currentConnection.b("From", this.buildFromHeader(currentConnection.f()));
			currentConnection.c("Contact", this.buildContactHeader());
			currentConnection.c("User-Agent", userAgent);
			currentConnection.c("Supported", "100rel, timer");
			currentConnection.c("Content-Length", "" + inviteNotifyBody.length());
			currentConnection.c("Content-Type", "application/xml");

			addCustomSipHeaders("NOTIFY", currentConnection);
			OutputStream invitationResponseOs = currentConnection.n();
			invitationResponseOs.write(inviteNotifyBody.getBytes());
			invitationResponseOs.close();

		    } catch (Exception e) {
			if (com.jalreto.stack.gov.nist.a.c.a) {
                            com.jalreto.util.StringUtils.getLogger().log(4,
				"Error sending SIP NOTIFY: " + e.toString());
                        }
			throw e;
		    }

		    if (com.jalreto.stack.gov.nist.a.c.a) {
                        com.jalreto.util.StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Finish Action: ACTION_SIP_PRESENCE_INVITATION_RESPONSE");
                    }
		    break;
		}

		// Ids with no matching case are dropped without a log entry.
		default:
		    break;
		}
	    }

	    catch (InterruptedException e) {
		if (com.jalreto.stack.gov.nist.a.c.a) {
                    com.jalreto.util.StringUtils.getLogger().log(4, "SIP stack helper thread was interrupted");
                }
		// keep loop
	    } catch (Exception e) {
		if (com.jalreto.stack.gov.nist.a.c.a) {
                    com.jalreto.util.StringUtils.getLogger().log(4,
			"Error popping or processing message from mFmcBlockingQueue: " + e.toString());
                }
		// keep loop
	    }
	}
	if (com.jalreto.stack.gov.nist.a.c.a) {
            com.jalreto.util.StringUtils.getLogger().log(1,
		"Thread-Debug-Stop-Runnable: " + this.getClass().getName() + "@"
			+ Integer.toHexString(this.hashCode()));
        }
    }

    /**
     * Forwards to the static MediaController.stop only while rtpManager is non-null; with no
     * manager it does nothing.
     */
    public final void stopMedia() {
	// If current call is still up ...
	if ((rtpManager != null)) {
	    MediaController.stop();
	}
    }

    /**
     * Same guard as stopMedia, forwarding to MediaController.pause.
     */
    public final void pauseMedia() {
	if ((rtpManager != null)) {
	    MediaController.pause();
	}
    }

    /**
     * Same guard as stopMedia, forwarding to MediaController.resume.
     */
    public final void resumeMedia() {
	if ((rtpManager != null)) {
	    MediaController.resume();
	}
    }


}
