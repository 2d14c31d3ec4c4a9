/*
 * Runs one worker thread that carries out SIP work in order and also answers the requests that the
 * SIP stack delivers. Public methods pack an action code and a Hashtable of parameters into a
 * ResponseHeaders object and post it to actionQueue. run() takes the actions one at a time and
 * calls the matching private sender: REGISTER, INVITE, BYE, SUBSCRIBE, PUBLISH, MESSAGE, INFO or
 * NOTIFY. Incoming requests reach notifyRequest, and handleIncomingRequest2 routes them by method
 * and Content-Type. Most senders need sipConnection and stackConnector, which openSipConnection
 * sets and stopStack2 clears. inviteConnection, rtpPort and rtpManager hold the current call and
 * its media.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.stack.api.sip.core.connection.SipStackException;
import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.call.CallListener;
import com.jalreto.mcclient.call.CallStateListener;
import com.jalreto.mcclient.contacts.Contact;
import com.jalreto.mcclient.contacts.ContactsHandler;
import com.jalreto.mcclient.customization.CustomHeaderProvider;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.gui.settings.SettingsConfig;
import com.jalreto.mcclient.im.ChatController;
import com.jalreto.mcclient.im.InstantMessage;
import com.jalreto.mcclient.media.AudioFrameSource;
import com.jalreto.mcclient.media.MediaController;
import com.jalreto.mcclient.media.RtpManager;
import com.jalreto.mcclient.media.rtp.RtpException;
import com.jalreto.mcclient.service.ClipLogger;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.alert.Alert;
import com.jalreto.mcclient.service.alert.AlertParser;
import com.jalreto.stack.api.sip.core.connection.SipCallSession;
import com.jalreto.stack.api.sip.core.connection.SipConnection;
import com.jalreto.stack.api.sip.core.connection.SipDialog;
import com.jalreto.stack.api.sip.core.connection.SipInvite;
import com.jalreto.stack.api.sip.core.connection.SipRequest;
import com.jalreto.stack.api.sip.core.connection.SipResponseListener;
import com.jalreto.stack.api.sip.core.connection.SipStackListener;
import com.jalreto.stack.api.sip.core.connection.DebugFlags;
import com.jalreto.stack.api.sip.core.connection.SipParseException;
import com.jalreto.stack.api.sip.core.connection.SipConnector;
import com.jalreto.stack.api.sip.core.connection.StackConnector;
import com.jalreto.stack.api.sip.core.connection.SessionParams;
import com.jalreto.stack.api.sip.core.connection.StackProperties;
import com.jalreto.stack.api.sip.core.connection.CSeqHeader;
import com.jalreto.stack.api.sip.core.connection.ExpiresHeader;
import com.jalreto.stack.api.sip.core.connection.Header;
import com.jalreto.stack.api.sip.core.connection.HeaderFactory;
import com.jalreto.stack.api.sip.core.connection.SipMessage;
import com.jalreto.util.LogLevel;
import com.jalreto.util.PhoneNumberEntry;
import com.jalreto.util.StringUtils;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * SIP stack helper thread that interacts with the SIP stack.
 */
public final class SipStackHelper extends Thread implements SipStackListener
{
    /**
     * Runs once at class load, before the static fields below are initialised. If reading the
     * setting throws, the error is only logged and transport stays null until the constructor or
     * reloadSettings assigns it. Every URI and Contact builder calls a method on transport, so it
     * must be non-null before any of them runs.
     */
    static
    {
        try
        {
         transport = Settings2.getTransportProtocol();
        } catch (Exception ex)
        {
            if (DebugFlags.enabled)
                StringUtils.getLogger().log(4, "Error getting transport: " + ex.toString());
        }
    }
    
    /**
     * Declared after the static block that assigns it. This is legal because the block only writes
     * the field. The declaration has no initializer, so the value the block set is kept. Values
     * are compared with "tcp" ignoring case and are upper-cased into URIs, so "udp" becomes
     * ";transport=UDP".
     */
    public static String transport;

    
    /**
     * Keys of the action parameter tables.
     */
    public static final String ACTION_PARAM_PUBLISH_RPID = 
        "ACTION_PARAM_PUBLISH_RPID";

    /**
     * Each parameter key's value is the same text as its name. Several posting methods further
     * down write the literal text instead of the constant, so a changed value here would no longer
     * match what run() reads.
     */
    public static final String ACTION_PARAM_PUBLISH_DM_NOTE = 
        "ACTION_PARAM_PUBLISH_DM_NOTE";

    /**
     * Identifier of the presence invitation being answered. sendPresenceInvitation places it
     * unescaped inside the <id> element.
     */
    public static final String ACTION_PARAM_INVITING_PARTY = 
        "ACTION_PARAM_INVITING_PARTY";

    /**
     * Holds the string "true" or "false" that enqueueInvite builds from its boolean; run() turns
     * it back into a boolean with StringUtils.toBoolean.
     */
    public static final String ACTION_PARAM_ACCEPT_INVITATION = 
        "ACTION_PARAM_ACCEPT_INVITATION";

    public static final String ACTION_PARAM_OUTCALL_FEATURE = 
        "ACTION_PARAM_OUTCALL_FEATURE";
    
    /**
     * The PhoneNumberEntry that dispatchPhoneCall stores and the ACTION_SIP_INVITE case reads. Its
     * number becomes the user part of the INVITE URI.
     */
    public static final String ACTION_PARAM_FMC_PHONE_CALL = 
        "ACTION_PARAM_FMC_PHONE_CALL";

    /**
     * Custom SIP header names.
     */
    public static final String X_JALRETO_INFO_REG = "X-Jalreto-InfoREG";
    public static final String X_JALRETO_TARGET = "X-Jalreto-Target";
    /**
     * Added to REGISTER requests while isLicenseHeaderNeeded() returns true, with
     * StringUtils.getLicenseKey() as its value, and removed from reused REGISTER copies otherwise.
     */
    public static final String X_JALRETO_LICENSE = "X-Jalreto-License";
    /**
     * Set to "accepted" on the 200 reply or "rejected" on the 406 reply to a
     * JalretoCallReverseNotify request.
     */
    public static final String X_JALRETO_CALL_REVERSE = "X-Jalreto-CallReverse";
    
    /**
     * Content type of outgoing PUBLISH bodies. An incoming request with exactly this type, matched
     * case-sensitively with no parameters, is parsed as a presence update.
     */
    public static final String PIDF_CONTENT_TYPE = "application/pidf+xml";

    /**
     * Incoming requests of this type are parsed for the voicemail count and the waiting flag, and
     * then answered with 200 OK.
     */
    public static final String MWI_CONTENT_TYPE = "application/simple-message-summary";
    /**
     * Used for call-reverse, feature and presence-invitation NOTIFY bodies coming in, and for the
     * presence-invitation answer that sendPresenceInvitation sends out.
     */
    public static final String XML_CONTENT_TYPE = "application/xml";
    // Standard SDP content type
    public static final String SDP_CONTENT_TYPE = "application/sdp";
    /**
     * Incoming requests of this type are treated as instant messages only when the method is
     * MESSAGE. Other methods with this type get no reply.
     */
    public static final String HTML_CONTENT_TYPE = "text/html";

    /**
     * Marks group pickup NOTIFY requests. Their body is read and dropped, and they get 200 OK
     * unless a VoIP call is active or ringing.
     */
    public static final String GROUP_CALL_CONTENT_TYPE = "application/b2bua-group-call";
    
    // Tag used for logging
    private static final String TAG = "FmcSipStackHelper";

    /**
     * Action codes, as the run() loop handles them. State and action codes share one range, 0 to
     * 17, and no value is used twice.
     */
    public static final int ACTION_DO_REGISTER = 0;

    // Methods allowed in Allow header.
    private static final String ALLOWED_METHODS = "ACK,BYE,CANCEL,OPTIONS,NOTIFY,INFO,MESSAGE";

    /**
     * The codes are matched by the switch in run(). Each public posting method below queues
     * exactly one of them, together with the parameter keys that its case reads.
     */
    public static final int ACTION_DEREGISTER = 1;
    public static final int ACTION_OPEN_SIP_CONNECTION = 2;
    public static final int ACTION_SEND_DTMF = 3;
    public static final int ACTION_CLOSE_SIP_CONN_NOTIFIER = 4;
    public static final int ACTION_SHUT_DOWN_STACK = 5;
    /**
     * No case in run() matches this code, so an action posted with it is taken from the queue and
     * dropped by the default branch.
     */
    public static final int ACTION_CODE_6 = 6;
    public static final int ACTION_SIP_INVITE = 7;
    public static final int ACTION_SIP_BYE = 8;
    public static final int ACTION_CANCEL_INVITE = 9;
    public static final int ACTION_HANDOVER_GSM2SIP = 10;
    public static final int ACTION_SIP_MESSAGE = 11;
    public static final int ACTION_SIP_SUBSCRIBE = 12;
    public static final int ACTION_SIP_PUBLISH = 13;
    public static final int ACTION_SIP_PRESENCE_INVITATION_RESPONSE = 14;
    public static final int STATE_FAILED = 15;
    public static final int STATE_RETRY = 16;
    /**
     * Queued by notifyRegStateChange. run() passes it to SipService.reregister and does not build
     * a REGISTER in this class.
     */
    public static final int ACTION_DO_REREGISTER = 17;

    /**
     * Every posting method stores the RegistrationStateMachine under this key. Most senders take
     * their SessionParams from its sipStack field.
     */
    public static final String ACTION_PARAM_REG_STATE_MACHINE = "ACTION_PARAM_REG_STATE_MACHINE";
    /**
     * The digit string for ACTION_SEND_DTMF. sendDtmf2 either sends it whole or, in DTMF-relay
     * mode, one character per INFO request.
     */
    public static final String ACTION_PARAM_DTMFS_TO_SEND = "ACTION_PARAM_DTMFS_TO_SEND";
    /**
     * SessionParams passed to openSipConnection by the ACTION_OPEN_SIP_CONNECTION case.
     */
    public static final String ACTION_PARAM_CONNECTION_PARAMETERS = "ACTION_PARAM_CONNECTION_PARAMETERS";
    public static final String ACTION_PARAM_DEST_NUM = "ACTION_PARAM_DEST_NUM";
    /**
     * Target of SUBSCRIBE and MESSAGE requests. buildSipUri(String) wraps it as
     * "<sip:id;transport=X>" for the To header, while the request URI stays the user's own
     * address.
     */
    public static final String ACTION_PARAM_JABBER_ID = "ACTION_PARAM_JABBER_ID";
    /**
     * The object's type depends on the action: SipResponseListener for most, SipFailureListener
     * for INVITE and ResponseListener for handover. run() casts to the type its case expects, so a
     * wrong type throws ClassCastException, which the loop's catch logs.
     */
    public static final String ACTION_PARAM_RESPONSE_LISTENER = "ACTION_PARAM_RESPONSE_LISTENER";
    /**
     * Message text. sendInstantMessage writes it as bytes in the platform default charset, and
     * Content-Length is that byte count.
     */
    public static final String ACTION_PARAM_MESSAGE_BODY = "ACTION_PARAM_MESSAGE_BODY";
    /**
     * Inserted unescaped into the <basic> element of the PIDF body built by sendPublish.
     */
    public static final String ACTION_PARAM_PUBLISH_BASIC_STATUS = "ACTION_PARAM_PUBLISH_BASIC_STATUS";
    
    /**
     * Static, so every instance shares it. It is read at class load and read again by the
     * constructor and by reloadSettings. It is the user part of Contact, From and request URIs.
     */
    private static String userName = Settings2.getSipUsername();
    /**
     * Passed as the third argument of every setCredentials call and used as the host of
     * buildSipUri().
     */
    private static String localDomain = Settings2.getSipRegistrar();
    /**
     * An empty setting gives 0. A non-numeric value makes parseInt throw NumberFormatException,
     * which during class initialisation becomes an ExceptionInInitializerError.
     */
    private static int configPort = StringUtils.isEmpty(Settings2.getSipPort())
            ? 0
            : Integer.parseInt(Settings2.getSipPort());
    /**
     * Host of REGISTER, INVITE, From and presence URIs. Those URIs are built from serverHost and
     * serverPort, not from localDomain and configPort.
     */
    private static String serverHost = Settings2.getRegistrarAddress();
    /**
     * Port appended to serverHost in REGISTER, INVITE and From URIs. An empty setting gives 0,
     * which would then appear as ":0" in those URIs.
     */
    private static int serverPort = StringUtils.isEmpty(Settings2.getSipPortValue())
            ? 0
            : Integer.parseInt(Settings2.getSipPortValue());
    /**
     * Unlike its static neighbours this is an instance field. It is set from
     * Settings2.getSipPassword() here, in the constructor and in reloadSettings.
     */
    private String localAddress = Settings2.getSipPassword();
    /**
     * The literal "3.1.2" contains no '@', so the condition is false and the value is always
     * "Android MC Client #3.1.2 (3102)". It is sent as User-Agent on REGISTER, BYE, INVITE,
     * re-INVITE, INFO, NOTIFY, SUBSCRIBE, PUBLISH and MESSAGE.
     */
    private static String userAgent = "Android MC Client #" + ("3.1.2".contains("@") ? " Manual Build" : "3.1.2 (3102)");

    /**
     * Only startRtpPrepare2, startRtpTraffic2 and stopRtp2 synchronise on this lock, so creating,
     * configuring and stopping the prepared manager never overlap. startRtp3, restartRtp2 and the
     * playback methods use rtpManager without it.
     */
    protected static final Object RTP_LOCK = new Object();
    
    /**
     * The connection opened by openSipConnection. Null means no connection. New requests are
     * initialised against it, and its local port goes into the Contact header. stopStack2 closes
     * it and sets it back to null.
     */
    private SipConnection sipConnection = null;
    /**
     * Taken from the opened connection. A non-null value is what isStackConnected, isStackUnset
     * and the senders check before they use the stack. Its local address is the IP placed in SDP
     * and Contact.
     */
    private StackConnector stackConnector = null;
    
    public Hashtable pendingHeaders = new Hashtable();
    
    /**
     * Stays -1 until initiateInvite or respond200ToPeerInvite picks an even port. The same value
     * is written into SDP bodies and passed to every new RtpManager.
     */
    protected int rtpPort = -1;
    
    /**
     * Stays null if the factory cannot build a parser. The two XML handlers would then throw
     * inside their own try blocks and only log the failure.
     */
    private DocumentBuilder documentBuilder;
     
    /**
     * Stays -1 until setServerProtocolVersion is called. isNewVersion tests for 602 or above, so
     * an unset version counts as old and a handover goes out as INFO rather than NOTIFY.
     */
    private int serverProtocolVersion = -1;

    /**
     * Instance variable to store the last registration request
     * object generated by the SipStack
     */
    private SipMessage registerRequest = null;

    /**
     * Instance variable to track the registration message sequence.
     */
    private int registerCseq = 1;

    /**
     * Listener for REGISTER responses.
     */
    private RegisterResponseListener registrationListener = null;

    /**
     * Call listener.
     */
    private CallListener callListener2 = null;

    /**
     * Listener for call state events.
     */
    private CallStateListener callListener;

    /**
     * Supplies the custom SIP headers added to outgoing requests.
     */
    private CustomHeaderProvider headerProvider;

    /**
     * Media settings passed to the RTP manager.
     */
    private AudioFrameSource mediaConfig;

    /**
     * Run state of this thread.
     */
    private volatile boolean running = true;

    /**
     * The outgoing INVITE created by initiateInvite, which cancelOutgoingInvite2 uses to build the
     * CANCEL. It is null before any outgoing call and after a failed one.
     */
    private SipInvite currentConnection;

    /**
     * Connection of the current call, used to send BYE.
     */
    private SipDialog inviteConnection;

    /**
     * The rtp manager object
     */
    public RtpManager rtpManager;

    /**
     * Queue of pending actions.
     */
    private final MessageQueue actionQueue = new MessageQueue();
    
    /**
     * Transaction id of the last incoming re-INVITE. An incoming ACK whose body has Content-Type
     * application/sdp is applied only when its transaction id equals this value. It starts at 0.
     */
    private int reInviteId = 0;

    /**
     * Constructor
     */
    public SipStackHelper()
    {
        // Names the thread after TAG, so the worker shows up as "FmcSipStackHelper".
        super(TAG);

        // make our XML parser
        try
        {
            // A new factory each time gives each helper its own parser. The parser is
            // non-validating, drops comments, and is used by the two synchronized XML handlers.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setIgnoringComments(true);
            dbf.setValidating(false);
            // If this throws ParserConfigurationException, the catch leaves documentBuilder null.
            documentBuilder = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException pce)
        {
            // the parser stays null
        }

        // break out the SIP params
        StringUtils.log(TAG, "re-initializing SIP settings", LogLevel.DEBUG);
        // These fields are static, so building a helper replaces the settings for every instance.
        // The assignments match reloadSettings.
        userName = Settings2.getSipUsername();
        localAddress = Settings2.getSipPassword();
        localDomain = Settings2.getSipRegistrar();
        // A non-numeric port setting makes parseInt throw NumberFormatException out of the
        // constructor, so no helper is created.
        configPort = StringUtils.isEmpty(Settings2.getSipPort()) ? 0 : Integer.parseInt(Settings2.getSipPort());
        serverHost = Settings2.getRegistrarAddress();
        serverPort = StringUtils.isEmpty(Settings2.getSipPortValue()) ? 0 : Integer.parseInt(Settings2.getSipPortValue());
        // Replaces the value read by the static block, so settings changed since class load are
        // used from here on.
        transport = Settings2.getTransportProtocol();
    }

    /**
     * This is the method that runs as a service independently.
     */
    @Override
    public final void run() {

	// Logs the start of the thread together with the class name and the identity hash.
	if (DebugFlags.enabled) {
            StringUtils.getLogger().log(0,
		"Thread-Debug-Start-Runnable:: " + this.getClass().getName() + "@"
			+ Integer.toHexString(this.hashCode()));
        }

	// Only the ACTION_SHUT_DOWN_STACK case sets running to false, and it does so from inside this
	// loop. The loop ends after that action, and actions queued behind it are never taken.
	while (running) {
	    // to recover from Exception, stay inside while loop until the thread is stopped
	    try {
		// take() can throw InterruptedException, which the catch below handles. statusCode carries
		// the action code and headers carries the parameter table filled by the posting method.
		ResponseHeaders action = (ResponseHeaders) actionQueue.take();
		if (DebugFlags.enabled) {
                    StringUtils.getLogger().log(0,
			"SipStackHelper: mFmcBlockingQueue.pop(); action.actionId: " + action.statusCode);
                }
		// Each case reads its parameters by key, so a key that is missing reads as null. It then
		// calls exactly one private method and logs the start and finish when DebugFlags is
		// enabled.
		switch (action.statusCode) {

		// Posted by dispatchListenerAction. It asks the server to move the call from GSM to WLAN
		// with an INFO or NOTIFY request.
		case ACTION_HANDOVER_GSM2SIP: {
		    if (DebugFlags.enabled) {
                        StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Start Action: ACTION_HANDOVER_GSM2SIP");
                    }
		    // Both values may be null if the poster left them out. handoverGsmToSip reports any
		    // send failure to the listener, so a null listener would throw in that path.
		    final RegistrationStateMachine handoverRegSM = (RegistrationStateMachine) action.headers
			    .get(ACTION_PARAM_REG_STATE_MACHINE);
		    final ResponseListener handoverListener = (ResponseListener) action.headers
			    .get(ACTION_PARAM_RESPONSE_LISTENER);

		    handoverGsmToSip(handoverRegSM, handoverListener);

		    if (DebugFlags.enabled) {
                        StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Finish Action: ACTION_HANDOVER_GSM2SIP");
                    }

		    break;
		}
		// Only ends the loop. shutDown() has already stopped the stack on the calling thread
		// before it posted this action.
		case ACTION_SHUT_DOWN_STACK: {
		    if (DebugFlags.enabled) {
                        StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Start Action: ACTION_SHUT_DOWN_STACK");
                    }
		    this.running = false;
		    break;
		}
		case ACTION_DO_REGISTER: {

		    if (DebugFlags.enabled) {
                        StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Start Action: ACTION_DO_REGISTER");
                    }

		    // sendRegister reads this machine's sipStack and reports every failure back to it
		    // through onRegError(-1).
		    final RegistrationStateMachine realInstance = (RegistrationStateMachine) action.headers
			    .get(ACTION_PARAM_REG_STATE_MACHINE);

		    // send register request with the configured expire time
		    this.sendRegister(Settings2.getDefaultRegisterExpiry(), realInstance);

		    if (DebugFlags.enabled) {
                        StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Finish Action: ACTION_DO_REGISTER");
                    }

		    break;
		}
		case ACTION_DO_REREGISTER: {

		    if (DebugFlags.enabled) {
                        StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Start Action: ACTION_DO_REREGISTER");
                    }

		    final RegistrationStateMachine realInstance = (RegistrationStateMachine) action.headers
			    .get(ACTION_PARAM_REG_STATE_MACHINE);

		    // Delegates the whole re-registration to SipService, passing the current net mode. The
		    // helper does not build a REGISTER here.
		    SipService.getInstance().reregister(RegistrationStateMachine.getNetMode(), realInstance);

		    if (DebugFlags.enabled) {
                        StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Finish Action: ACTION_DO_REREGISTER");
                    }

		    break;
		}
		case ACTION_DEREGISTER: {
		    if (DebugFlags.enabled) {
                        StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Start Action: ACTION_DO_DEREGISTER");
                    }
		    // De-registration is a REGISTER sent with Expires 0. The state machine receives the
		    // responses through the shared RegisterResponseListener.
		    RegistrationStateMachine realInstance = (RegistrationStateMachine) action.headers
			    .get(ACTION_PARAM_REG_STATE_MACHINE);

		    // send register request with a zero expire time
		    this.sendRegister(0, realInstance);
		    if (DebugFlags.enabled) {
                        StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Finish Action: ACTION_DO_DEREGISTER");
                    }

		    break;
		}
		case ACTION_SEND_DTMF: {
		    if (DebugFlags.enabled) {
                        StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Start Action: ACTION_DO_SEND_DTMFS");
                    }
		    // The digits, state machine and listener put in by sendDtmf. sendDtmf2 decides how the
		    // digits are sent based on the listener's type.
		    final String dtmfString = (String) action.headers.get(ACTION_PARAM_DTMFS_TO_SEND);
		    final SipResponseListener responseListener = (SipResponseListener) action.headers
			    .get(ACTION_PARAM_RESPONSE_LISTENER);
		    RegistrationStateMachine regStateMachine = (RegistrationStateMachine) action.headers
			    .get(ACTION_PARAM_REG_STATE_MACHINE);

		    // An IOException from the INFO or NOTIFY senders goes up to the loop's catch, which
		    // skips the finish log.
		    sendDtmf2(dtmfString, regStateMachine, responseListener);

		    if (DebugFlags.enabled) {
                        StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Finish Action: ACTION_DO_SEND_DTMFS");
                    }
		    break;
		}
		// Posted by openConnection. openSipConnection reports the result to the state machine
		// through onConnected2Proxy or onConnection2ProxyFailed and throws nothing.
		case ACTION_OPEN_SIP_CONNECTION: {
		    if (DebugFlags.enabled) {
                        StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Start Action: ACTION_OPEN_SIP_CONNECTION");
                    }
		    this.openSipConnection((RegistrationStateMachine) action.headers
			    .get(ACTION_PARAM_REG_STATE_MACHINE), (SessionParams) action.headers
			    .get(ACTION_PARAM_CONNECTION_PARAMETERS));
		    if (DebugFlags.enabled) {
                        StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Finish Action: ACTION_OPEN_SIP_CONNECTION");
                    }
		    break;
		}
		// Posted by disconnect(). It stops the stack and closes the connection on this worker
		// thread.
		case ACTION_CLOSE_SIP_CONN_NOTIFIER: {
		    if (DebugFlags.enabled) {
                        StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Start Action: ACTION_CLOSE_SIP_CONN_NOTIFIER");
                    }
		    // The state machine is looked up and the result discarded, because stopStack2 takes no
		    // argument.
		    action.headers.get(ACTION_PARAM_REG_STATE_MACHINE);
		    this.stopStack2();
		    if (DebugFlags.enabled) {
                        StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Finish Action: ACTION_CLOSE_SIP_CONN_NOTIFIER");
                    }
		    break;
		}

		// Posted by sendJabberRequest. If the listener is missing, sendSubscribe uses a
		// SubscribeResponseListener.
		case ACTION_SIP_SUBSCRIBE: {

		    if (DebugFlags.enabled) {
                        StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Start Action: ACTION_SIP_SUBSCRIBE");
                    }

		    RegistrationStateMachine regStateMachine = (RegistrationStateMachine) action.headers
			    .get(ACTION_PARAM_REG_STATE_MACHINE);
		    String subscribeJabberId = (String) action.headers.get(ACTION_PARAM_JABBER_ID);
		    SipResponseListener subscribeResponseListener = (SipResponseListener) action.headers
			    .get(ACTION_PARAM_RESPONSE_LISTENER);

		    // A failure is logged and rethrown by the sender, then logged again by the outer
		    // catch, which keeps the loop running. The finish log below is skipped.
		    sendSubscribe(regStateMachine, subscribeResponseListener, subscribeJabberId);

		    if (DebugFlags.enabled) {
                        StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Finish Action: ACTION_SIP_SUBSCRIBE");
                    }
		    break;
		}

		// Posted by publishStatus. The three strings become the basic status, the rpid activity
		// element and the note of the PIDF body.
		case ACTION_SIP_PUBLISH: {

		    if (DebugFlags.enabled) {
                        StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Start Action: ACTION_SIP_PUBLISH");
                    }

		    RegistrationStateMachine regStateMachine = (RegistrationStateMachine) action.headers
			    .get(ACTION_PARAM_REG_STATE_MACHINE);
		    String publishBasicStatus = (String) action.headers
			    .get(ACTION_PARAM_PUBLISH_BASIC_STATUS);
		    String publisRpid = (String) action.headers.get(ACTION_PARAM_PUBLISH_RPID);
		    String publisDmNote = (String) action.headers.get(ACTION_PARAM_PUBLISH_DM_NOTE);
		    SipResponseListener publishResponseListener = (SipResponseListener) action.headers
			    .get(ACTION_PARAM_RESPONSE_LISTENER);

		    // A failure is logged and rethrown by sendPublish, and the loop's catch logs it again.
		    sendPublish(regStateMachine, publishResponseListener, publishBasicStatus, publisRpid, publisDmNote);

		    if (DebugFlags.enabled) {
                        StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Finish Action: ACTION_SIP_PUBLISH");
                    }
		    break;
		}

		// Posted by sendMessage. The body is sent with Content-Type application/message to the
		// jabber id in the To header.
		case ACTION_SIP_MESSAGE: {

		    if (DebugFlags.enabled) {
                        StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Start Action: ACTION_SIP_MESSAGE");
                    }

		    RegistrationStateMachine regStateMachine = (RegistrationStateMachine) action.headers
			    .get(ACTION_PARAM_REG_STATE_MACHINE);
		    String messageJabberId = (String) action.headers.get(ACTION_PARAM_JABBER_ID);
		    String messageBody = (String) action.headers.get(ACTION_PARAM_MESSAGE_BODY);
		    SipResponseListener instantMessageResponseListener = (SipResponseListener) action.headers
			    .get(ACTION_PARAM_RESPONSE_LISTENER);

		    sendInstantMessage(messageJabberId, messageBody, regStateMachine, instantMessageResponseListener);

		    if (DebugFlags.enabled) {
                        StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Finish Action: ACTION_SIP_MESSAGE");
                    }
		    break;
		}

		// Posted by requestCallTeardown. sendBye sends BYE in the current dialog if there is one
		// and stops RTP in every case.
		case ACTION_SIP_BYE: {

		    if (DebugFlags.enabled) {
                        StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Start Action: ACTION_SIP_BYE");
                    }

		    // The state machine is looked up and discarded, because sendBye works only on
		    // inviteConnection.
		    action.headers.get(ACTION_PARAM_REG_STATE_MACHINE);

		    sendBye();

		    if (DebugFlags.enabled) {
                        StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Finish Action: ACTION_SIP_BYE");
                    }
		    break;
		}

		// Posted by dispatchPhoneCall. initiateInvite reports every failure to the
		// SipFailureListener rather than throwing.
		case ACTION_SIP_INVITE: {
		    if (DebugFlags.enabled) {
                        StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Start Action: ACTION_SIP_INVITE");
                    }
		    // Read under ACTION_PARAM_FMC_PHONE_CALL. ACTION_PARAM_DEST_NUM is not read by this
		    // case.
		    PhoneNumberEntry destNum = (PhoneNumberEntry) action.headers
			    .get(ACTION_PARAM_FMC_PHONE_CALL);
		    RegistrationStateMachine regStateMachine = (RegistrationStateMachine) action.headers
			    .get(ACTION_PARAM_REG_STATE_MACHINE);
		    SipFailureListener inviteResponseListener = (SipFailureListener) action.headers
			    .get(ACTION_PARAM_RESPONSE_LISTENER);

		    initiateInvite(regStateMachine, inviteResponseListener, destNum);

		    if (DebugFlags.enabled) {
                        StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Finish Action: ACTION_SIP_INVITE");
                    }
		    break;
		}

		// Posted by enqueueInvite. It answers a presence invitation with a NOTIFY whose XML body
		// holds accept or deny.
		case ACTION_SIP_PRESENCE_INVITATION_RESPONSE: {

		    if (DebugFlags.enabled) {
                        StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Start Action: ACTION_SIP_PRESENCE_INVITATION_RESPONSE");
                    }

		    RegistrationStateMachine regStateMachine = (RegistrationStateMachine) action.headers
			    .get(ACTION_PARAM_REG_STATE_MACHINE);
		    String invitingParty = (String) action.headers.get(ACTION_PARAM_INVITING_PARTY);
		    String userResponse = (String) action.headers
			    .get(ACTION_PARAM_ACCEPT_INVITATION);
		    SipResponseListener inviteResponseListener = (SipResponseListener) action.headers
			    .get(ACTION_PARAM_RESPONSE_LISTENER);
		    // Only a value that toBoolean reads as true accepts; any other value, including null, sends a
		    // deny.
		    boolean isAccept = StringUtils.toBoolean(userResponse);

		    sendPresenceInvitation(regStateMachine, inviteResponseListener, invitingParty, isAccept);

		    if (DebugFlags.enabled) {
                        StringUtils.getLogger().log(0,
			    "SipStackHelper " + Integer.toHexString(this.hashCode())
				    + " Finish Action: ACTION_SIP_PRESENCE_INVITATION_RESPONSE");
                    }
		    break;
		}

		// Codes with no case here, such as 6, 15 and 16, are taken from the queue and dropped
		// without a log entry.
		default:
		    break;
		}
	    }

	    catch (InterruptedException e) {
		// The loop goes on after an interrupt, so an interrupt alone does not end the thread. Only
		// ACTION_SHUT_DOWN_STACK does.
		if (DebugFlags.enabled) {
                    StringUtils.getLogger().log(4, "SIP stack helper thread was interrupted");
                }
		// keep loop
	    } catch (Exception e) {
		// Any failure inside an action, such as a ClassCastException from a parameter of the wrong
		// type or an exception rethrown by a sender, is logged here and the next action is taken.
		if (DebugFlags.enabled) {
                    StringUtils.getLogger().log(4,
			"Error popping or processing message from mFmcBlockingQueue: " + e.toString());
                }
		// keep loop
	    }
	}
	// Reached only after ACTION_SHUT_DOWN_STACK has cleared running.
	if (DebugFlags.enabled) {
            StringUtils.getLogger().log(1,
		"Thread-Debug-Stop-Runnable: " + this.getClass().getName() + "@"
			+ Integer.toHexString(this.hashCode()));
        }
    }

    /**
     * The null check is on rtpManager, but the stop goes to the static MediaController and not to
     * the manager itself.
     */
    public final void stopMedia() {
	// If current call is still up ...
	if ((rtpManager != null)) {
	    MediaController.stop();
	}
    }

    /**
     * Same pattern as stopMedia: pauses through MediaController only while a manager exists.
     */
    public final void pauseMedia() {
	if ((rtpManager != null)) {
	    MediaController.pause();
	}
    }

    /**
     * Resumes through MediaController only while a manager exists.
     */
    public final void resumeMedia() {
	if ((rtpManager != null)) {
	    MediaController.resume();
	}
    }


    /**
     * This controller action invokes the SipStack and sends BYE, then stops RTP.
     */
    private void sendBye()    {
        try    {
            // inviteConnection is set by an incoming INVITE that is accepted for ringing, or by
            // initiateInvite for an outgoing call. Without it the IllegalStateException below is
            // caught and logged, and RTP is still stopped.
            if(inviteConnection != null)
            {	
            	// The BYE is built from the current session of the dialog with the method name
            	// "BYE".
            	SipCallSession curSipDialog = inviteConnection.getCurrentSession();
            	if(curSipDialog != null)
            	{
            		if (DebugFlags.enabled) StringUtils.getLogger().log(0, "calling curSipDialog.getNewClientConnection " );
            		
                SipInvite theByeSipInvite = curSipDialog.getNewClientConnection("BYE");
                if (DebugFlags.enabled) StringUtils.getLogger().log(0, "called curSipDialog.getNewClientConnection");
                
                // A null client connection means no BYE can be built. RTP is stopped right away,
                // because the return that follows skips the second try block.
                if(theByeSipInvite == null)
                {
                    if (DebugFlags.enabled) StringUtils.getLogger().log(3, "Cant send BYE, sipDialog.getNewClientConnection returned null");
                    // This return leaves the method, so stopRtp2() below is not reached on this
                    // path; RTP is stopped here instead.
                    stopRtp2();
                    return;
                }
                else
                {	
                    if (DebugFlags.enabled) StringUtils.getLogger().log(0, "calling addHeader ");
                    // A failure to add User-Agent is logged and the BYE is still sent.
                    try {
                        theByeSipInvite.addHeader("User-Agent", userAgent);
                    } catch (RuntimeException ex) {
                        if (DebugFlags.enabled) StringUtils.getLogger().log(4, "Exception adding User-Agent header to BYE request: " + ex.toString());
                    }
                    // setHeader replaces any Contact the stack put in, using the local IP and port
                    // from buildContactHeader.
                    theByeSipInvite.setHeader("Contact", buildContactHeader());
                    if (DebugFlags.enabled) StringUtils.getLogger().log(0, "calling addCustomSipHeaders");
                    // Custom headers from headerProvider are added last, after Contact, so they
                    // are added on top of the headers already set.
                    addCustomSipHeaders("BYE", theByeSipInvite);
            		    if (DebugFlags.enabled) StringUtils.getLogger().log(0, "calling send()");
            		    theByeSipInvite.send();
                }
            	}
            	else
            	{	
                    // Thrown only so that the catch below logs this case. RTP is still stopped
                    // afterwards.
                    throw new IllegalStateException("curSipDialog is null");
                }
            }
            else
            {	
                throw new IllegalStateException("inviteConnection is null");
            }
        }catch (Exception ex)    {
            if (DebugFlags.enabled) StringUtils.getLogger().log(4, "Exception trying to send bye: " + ex.toString());
        }
        
        // Runs after a sent BYE and after any failure caught above. stopRtp2 takes RTP_LOCK and
        // leaves rtpManager assigned.
        try   {
            if (DebugFlags.enabled) StringUtils.getLogger().log(0, "sendByeAction calling stopRtp()");
            stopRtp2();
            if (DebugFlags.enabled) StringUtils.getLogger().log(0, "sendByeAction stopRtp() done");
        } catch (Exception ex)  {
            if (DebugFlags.enabled) StringUtils.getLogger().log(4, "Exception trying to stp rtp: " + ex.toString());
        }
    }

    /**
     * The resetSession methods have empty bodies, so calling any of them has no effect.
     */
    private static void resetSessionB()
    {
    }

    private static void resetSessionC()
    {
    }

    private static void resetSessionD()
    {
    }

    private static void resetSessionE()
    {
    }

    /**
     * Returns the inverse of isStackUnset. Both only test whether stackConnector has been set.
     */
    private boolean isStackConnected()
    {
        return (stackConnector != null);
    }

    private static void resetSessionF()
    {
    }

    private static void resetSessionG()
    {
    }

    private static void resetSessionH()
    {
    }

    private static void resetSessionJ()
    {
    }

    private static void resetSessionK()
    {
    }

    /**
     * Helper method for logging "send terminated"
     */
    private static void logSendTerminated()
    {
        if (DebugFlags.enabled) StringUtils.getLogger().log(0, "send terminated");
    }

    private static void resetSessionM()
    {
    }

    /**
     * Helper method which builds the contact header which can be used
     * on outgoing requests.
     * 
     * @return the contact header
     */
    private String buildContactHeader()
    {
        // first figure out what port we're to use
        int port = 5060;
        // The port stays 5060 when there is no connection or getLocalPort throws. The thrown case
        // is only logged.
        try
        {
            if (sipConnection != null)
            {
                // The connection's actual local port. openSipConnection picks it at random within
                // the configured range, so it is seldom 5060.
                port = sipConnection.getLocalPort();
                if (DebugFlags.enabled) StringUtils.getLogger().log(0, "generate contact header called, going to use port: " + sipConnection.getLocalPort());
            } else
            {
                if (DebugFlags.enabled) StringUtils.getLogger().log(2,
                        "WARN: We cannot discover port because mSipConnectionNotifier is null.  Therefore, the contact header will be wrong in non-NAT scenarios, will use port 5060 which is incorrect.");
            }
        } catch (Exception ex)
        {
            if (DebugFlags.enabled) StringUtils.getLogger().log(4, "Error trying to figure out port: " + ex.toString());
        }
        // The address the stack is bound to (the SDP uses the same one).
        String ip = stackConnector != null ? stackConnector.getLocalAddress() : StringUtils.getLocalIp();
        // The comparison ignores case, so "TCP" and "tcp" both add the transport parameter.
        // transport must be non-null here.
        if (transport.equalsIgnoreCase("tcp"))
        {
            return new StringBuffer("\"").append(userName).append("\" <sip:").append(userName).append('@').append(ip)
                    .append(':').append(port).append(";transport=TCP>").toString();
        } else
        {
            return new StringBuffer("\"").append(userName).append("\" <sip:").append(userName).append('@').append(ip)
                    .append(':').append(port).append('>').toString();

        }
    }

    private static void resetSessionO()
    {
    }

    /**
     * Reduces the volume from the headset.
     */
    private void lowerVolume()
    {
        try
        {
            // When there is no manager, the request is logged and dropped. A RuntimeException from
            // the manager is caught and only logged.
            if (rtpManager != null)
            {
                rtpManager.lowerVolume();
            } else
            {
                if (DebugFlags.enabled) StringUtils.getLogger().log(3, "rtpManager is null, cannot reduce volume");
            }
        } catch (RuntimeException ex)
        {
            if (DebugFlags.enabled) StringUtils.getLogger().log(4, "Exception while lowering volume: " + ex.toString());
        }
    }

    /**
     * Raises the volume.
     */
    private void raiseVolume()
    {
        try
        {
            // Same guard as lowerVolume: raising the volume needs an existing manager, and
            // failures are only logged.
            if (rtpManager != null)
            {
                rtpManager.raiseVolume();
            } else
            {
                if (DebugFlags.enabled) StringUtils.getLogger().log(3, "rtpManager is null, cannot raise volume");
            }
        } catch (RuntimeException ex)
        {
            if (DebugFlags.enabled) StringUtils.getLogger().log(4, "Exception while raising volume: " + ex.toString());
        }
    }

    /**
     * Helper method for determining direction.
     * 
     * @param parser the SdpParser
     * @return a String representation of the media direction
     */
    static public String describeDirection(SdpParser parser)
    {
        // With no parser, the configured default direction string is returned. That string must be
        // "send", "receive" or "send/receive" for parseDirection to accept it.
        if (parser == null)
        {
            return Settings2.getMediaDirection();
        }
        // The checks run in a fixed order, so sendrecv wins if the parser reports more than one
        // attribute.
        if (parser.isSendRecvIndicated())
        {
            return "send/receive";
        } else if (parser.isSendOnlyIndicated())
        {
            return "send";
        } else if (parser.isRecvOnlyIndicated())
        {
            return "receive";
        } else if (parser.isInactiveIndicated())
        {
            // Inactive maps to "send", the same string as sendonly, so parseDirection gives 0 for
            // both and applySdp treats both as hold.
            return "send";
        } else
        {
            // When no direction attribute is found, the configured default is used. It must be one
            // of the three strings parseDirection accepts, or parseDirection throws
            // IllegalArgumentException.
            return Settings2.getMediaDirection();
        }
    }

    /**
     * Helper method for creating a Sip URI
     */
    private static String buildSipUri(String targetId)
    {
        return new StringBuffer(30).append("<sip:").append(targetId).append(";transport=").append(transport.toUpperCase()).append('>')
                .toString();
    }

    /**
     * Creates a SIP REGISTER/de-REGISTER message and sends it.
     * 
     * @param expiration
     *            the number of seconds of the desired registration binding. 0
     *            indicates a desire to de-register.
     */
    private void sendRegister(int expiration, RegistrationStateMachine registrationStateMachine)
    {
        // Every failure below, including a failed connection open, ends in
        // registrationStateMachine.onRegError(-1). Nothing is thrown to run().
        try
        {
            // The SessionParams come from the state machine's sipStack field and are used to open
            // both the connection and the request.
            SessionParams theParams = registrationStateMachine.sipStack;

            // if we don't have a connection make one
            if (sipConnection == null)
            {
                // Opens a connection here on the worker thread if none exists. openSipConnection
                // swallows its own failures, so the null check that follows is the only way this
                // method learns of them.
                openSipConnection(registrationStateMachine, theParams);
                if (this.sipConnection == null)
                {
                    throw new Exception("Failed to open SIP connection");
                }
            }
            if (DebugFlags.enabled) StringUtils.getLogger().log(0, "Sending register message to: " + serverHost + ":"
                    + serverPort);

            // build the request address
            StringBuffer sipUri = new StringBuffer();
            sipUri.append("sip:").append(userName).append('@').append(serverHost).append(':').append(serverPort);
            if (DebugFlags.enabled) StringUtils.getLogger().log(1, "register to sipURI: " + sipUri);

            // SipConnector.open below needs the stack connector. A connection open that succeeded
            // always leaves it set, so this throws only if stopStack2 ran in between.
            if (stackConnector == null)
            {
                throw new IllegalStateException("No valid stack connector ");
            }
            SipInvite registrationConnection = (SipInvite)SipConnector
                    .open(sipUri.toString(), theParams, stackConnector);

            // Turns the opened request into a REGISTER bound to the shared connection, before any
            // header is added.
            registrationConnection.initRequest("REGISTER", sipConnection);
            // Account name and password come from settings, and localDomain is passed as the third
            // argument.
            registrationConnection.setCredentials(Settings2.getUserName(), Settings2.getPassword(), localDomain);
            
            // The first REGISTER builds its headers here from scratch. Later ones reuse a copy of
            // the stored request, so headers set the first time, such as Contact, carry over.
            if (this.registerRequest != null)
            {
            		// The stored request is cloned and the clone is edited. After it is sent,
            		// setRegisterRequest stores the clone in place of the original.
            		SipMessage msg = (SipMessage)this.registerRequest.clone();
                if (msg == null) // the clone method would probably never return null
                    throw new RuntimeException("Cloning of register request failed.");

                // An Authorization header copied from the stored request is dropped from the
                // clone, so the new request does not carry it.
                if (msg.getHeader("Authorization") != null)
                {
                    msg.removeHeader("Authorization");
                }

                // use the next sequence number if it is the same as the last REGISTER message
                if (msg.getSequence() == registerRequest.getSequence())
                {
                    // Example: the stored request has CSeq 4 and registerCseq is 4, so the clone
                    // gets CSeq 5. setRegisterRequest then sets registerCseq to 5. The CSeq header
                    // object is taken from registerRequest and changed before it is set on the
                    // clone.
                    CSeqHeader cseq = registerRequest.getCSeq();
                    cseq.setSequenceNumber(registerCseq + 1);
                    msg.setCSeq(cseq);
                }

                // The first REGISTER always adds an Expires header, so a stored request built by
                // this method has one. If the header were missing, setExpires would throw and the
                // catch would call onRegError(-1).
                ExpiresHeader expHdr = (ExpiresHeader)msg
                        .getHeader("Expires");
                // The same copy serves for both refresh and de-registration, because only Expires
                // changes between them: the configured expiry or 0.
                expHdr.setExpires(expiration);
          
                // Add an info reg header
                boolean hasInfoReg = msg.hasHeader(X_JALRETO_INFO_REG);
                // The InfoREG header is present only while the state machine says it should
                // register now. An existing one is not added twice, and one no longer wanted is
                // removed. applyInfoRegHeader does the same using the static factory method.
                if (registrationStateMachine.shouldRegisterNow())
                {
                    if (!hasInfoReg)
                    {
                        Header infoRegHeader;
                        try
                        {
                            // The header is created through the headerFactory instance on
                            // StackConnector. A parse failure becomes an IllegalArgumentException,
                            // which the outer catch reports as a registration error.
                            infoRegHeader = StackConnector.headerFactory.createHeader(X_JALRETO_INFO_REG, "enabled");
                        } catch (SipParseException iae)
                        {
                            throw new IllegalArgumentException(
                                	"The header can not be created, check if it is correct.  Detailed error: [" + iae.toString()
                                + "] header name: [" + X_JALRETO_INFO_REG + "] value: [" + "enabled" + ']');
                        }
                        msg.addHeader(infoRegHeader);
                    }
                } else if (hasInfoReg)
                {
                    msg.removeHeader(X_JALRETO_INFO_REG);
                }

                boolean hasLicense = msg.hasHeader(X_JALRETO_LICENSE);
                // Same add-or-remove rule as addLicenseHeader. isLicenseHeaderNeeded may also
                // store the decision in SettingsConfig.
                if (SipStackHelper.isLicenseHeaderNeeded())
                {
                    if (!hasLicense)
                    {
                        String licenseValue = StringUtils.getLicenseKey();
                        Header licenseHeader;
                        try
                        {
                            licenseHeader = StackConnector.headerFactory
                                    .createHeader(X_JALRETO_LICENSE, licenseValue);
                        } catch (SipParseException iae)
                        {
                            throw new IllegalArgumentException(
                                "The header cannot be created, check if it is correct.  Detailed error: ["
                                + iae.toString() + "] header name: [" + X_JALRETO_LICENSE + "] value: [" + licenseValue
                                + ']');
                        }
                        msg.addHeader(licenseHeader);
                    }
                } else if (hasLicense)
                {
                    msg.removeHeader(X_JALRETO_LICENSE);
                }
                // The edited clone replaces the message that initRequest built.
                registrationConnection.setMessage(msg);
                // Stores the clone as the new template and resets registerCseq from its sequence
                // number.
                this.setRegisterRequest(msg);               
            } else
            {
                // On the first-REGISTER path, Allow is added only for de-registration. Its value
                // is the same list as ALLOWED_METHODS.
                if (expiration == 0)
                {
                    registrationConnection.addHeader("Allow", "ACK,BYE,CANCEL,OPTIONS,NOTIFY,INFO,MESSAGE");
                }
                // Contact, User-Agent and Expires are added once here. Later REGISTERs inherit
                // them from the stored copy, so changes to the local port or IP do not reach them.
                registrationConnection.addHeader("Contact", buildContactHeader());
                registrationConnection.addHeader("User-Agent", userAgent);
                // Expires is the number of seconds as a decimal string, for example "3600", or "0"
                // to de-register.
                registrationConnection.addHeader("Expires", String.valueOf(expiration));
                try
                {
                    // A failure while adding InfoREG is logged and the REGISTER is still sent
                    // without it.
                    if (registrationStateMachine.shouldRegisterNow())
                    {
                        registrationConnection.addHeader(X_JALRETO_INFO_REG, "enabled");
                    }
                } catch (Exception e)
                {
                    if (DebugFlags.enabled) StringUtils.getLogger().log(4, "Exception in possiblyAddInfoRegHeader(): " + e.toString());
                }
                // possibly include license header
                try
                {
                    // A failure while adding the license header is also only logged, so the
                    // REGISTER still goes out without it.
                    if (SipStackHelper.isLicenseHeaderNeeded())
                    {
                        registrationConnection.addHeader(X_JALRETO_LICENSE, StringUtils.getLicenseKey());
                    }
                } catch (Exception ex)
                {
                    if (DebugFlags.enabled) StringUtils.getLogger().log(4, "Exception in possiblyAddLicenseHeader(): " + ex.toString());
                }
                // Custom headers are added only on this path. Later REGISTERs get them through the
                // stored copy.
                addCustomSipHeaders("REGISTER", registrationConnection);
                StringBuffer buf = new StringBuffer(20);
                // Example: host reg.example, port 5060 and transport udp give the request URI
                // "sip:reg.example:5060;transport=UDP".
                buf.append("sip:").append(serverHost).append(':').append(serverPort).append(";transport=").append(transport.toUpperCase());
                registrationConnection.setRequestUri(buf.toString());
            }
           
            // set listener
            if (registrationListener == null)
            {
                // One listener is kept for all REGISTERs and created on first use. The helper
                // itself is passed in, which gives the listener a reference back to this object.
                registrationListener = new RegisterResponseListener(registrationStateMachine, this);
            } else if (registrationListener.getRegistration() != registrationStateMachine)
            {
                // When a different state machine is passed, the same listener is pointed at it
                // instead of a new one being made.
                registrationListener.setRegistration(registrationStateMachine);
            }

            // The same object receives both responses and dialog events for the REGISTER.
            registrationConnection.setResponseListener(registrationListener);
            registrationConnection.setDialogListener(registrationListener);

            // send the request
            registrationConnection.send();
        } catch (SipStackException ex)
        {
            if (DebugFlags.enabled) StringUtils.getLogger().log(4, "Connection not found:  " + ex.getMessage());
            // -1 is the code passed for every local failure here, whatever its cause.
            registrationStateMachine.onRegError(-1);
        } catch (IOException ex)
        {
            StringUtils.logException(TAG, "IOException trying to register/de-register: ", ex);
            registrationStateMachine.onRegError(-1);
        } catch (Exception e)
        {
            StringUtils.logException(TAG, "Exception trying to register/de-register: ", e);
            registrationStateMachine.onRegError(-1);
        }
    }

    /**
     * Creates and starts the RTP manager.
     */
    private void startRtp2(int codec, String remoteHost, int remotePort, int packetTime, boolean isTcp) throws RtpException,
            IOException
    {
        // Builds a new manager each time and does not take RTP_LOCK. The first argument fills the
        // same constructor position that startRtp3 fills with a parsed direction.
        if (DebugFlags.enabled) StringUtils.getLogger().log(1, "startRtp() called in sipstackhelper");

        // Uses the current rtpPort and mediaConfig, plus the sipStack of the service's
        // registration state machine, so SipService must already hold that machine.
        rtpManager = new RtpManager(codec, remoteHost, remotePort, rtpPort, packetTime, mediaConfig, isTcp,
                SipService.getInstance().registrationStateMachine.sipStack,
                (byte)0);
        if (DebugFlags.enabled) StringUtils.getLogger().log(0, "startRtp() calling rtpManager.startRtp()");
        rtpManager.start();
    }

    public final void initiateUnhold(UnholdResponseListener unholdInviteResponseListener)
    {
        try
        {
            // Builds a sendrecv SDP on the current rtpPort and sends it as a re-INVITE in the
            // current dialog. Any exception is only logged, and the listener is not told.
            if (DebugFlags.enabled) StringUtils.getLogger().log(0, "initiateUnholdAction() started: responseListener: "
                    + unholdInviteResponseListener);

            // With no stack, the listener receives logUnholdFailure and nothing is sent.
            if (this.stackConnector == null)
            {
                if (DebugFlags.enabled) StringUtils.getLogger().log(3, "sip stack not initialized, cannot initiate re-invite");
                unholdInviteResponseListener.logUnholdFailure("sip stack not initialized, cannot initiate re-invite");
            } else
            {
                String sdp;
                // The same local address the stack is bound to, so SDP and Contact agree.
                String localIp = stackConnector.getLocalAddress();
                int packetTime = Settings2.getPacketTime();
                // The codec setting chooses between the G.711 and iLBC SDP builders.
                // isNetworkAllowed decides the transport profile written into the SDP.
                if (Settings2.isUlawCodec())
                {
                    sdp = SdpParser.buildG711Sdp(localIp, rtpPort, packetTime, CallUtils.isNetworkAllowed());
                } else
                {
                    sdp = SdpParser.buildIlbcSendRecvSdp(localIp, rtpPort, packetTime, CallUtils.isNetworkAllowed());
                }
                // sendReInvite throws IllegalStateException when there is no dialog. The catch
                // below only logs it.
                sendReInvite(sdp, unholdInviteResponseListener);
            }
        } catch (Exception ex)
        {
            if (DebugFlags.enabled) StringUtils.getLogger().log(4, "Exception trying to send re-invite (unhold): " + ex.toString());
        }
    }

    public final void initiateHold(HoldResponseListener holdInviteResponseListener)
    {
        try
        {
            if (DebugFlags.enabled) StringUtils.getLogger().log(0, "initiateHoldAction() started: responseListener: "
                    + holdInviteResponseListener);

            // Unlike initiateUnhold, a missing stack here only logs, and the listener gets no
            // callback.
            if (this.stackConnector == null)
            {
                if (DebugFlags.enabled) StringUtils.getLogger().log(3, "sip stack not initialized, cannot initiate re-invite");
                
                if (DebugFlags.enabled) StringUtils.getLogger().log(3, new StringBuilder("Hold Failed: ").append(
                    "sip stack not initialized, cannot initiate re-invite").toString());
            
                
            } else
            {
                String sdp;
                String localIp = stackConnector.getLocalAddress();
                int packetTime = Settings2.getPacketTime();
                if (Settings2.isUlawCodec())
                {
                    sdp = new StringBuffer(450).append("v=0\n").append("o=MxSIP 0 0 IN IP4 ").append(localIp).append('\n')
                            .append("s=SIP Call\n").append("c=IN IP4 0.0.0.0\n").append("t=0 0\n").append("m=audio ")
                            .append(rtpPort).append(' ').append((CallUtils.isNetworkAllowed() ? "TCP/RTP/AVP" : "RTP/AVP")).append(" 0 101\n")
                            .append("a=rtpmap:0 PCMU/8000\n").append("a=rtpmap:101 telephone-event/8000\n")
                            .append("a=fmtp:101 0-15\n").append("a=ptime:").append(packetTime).append('\n')
                            .append("a=maxptime:").append(packetTime).append('\n').append("a=sendonly\n").toString();
                } else
                {
                    // The iLBC variant uses payload 97 with mode=30 and is otherwise the same as
                    // the PCMU hold offer.
                    sdp = new StringBuffer(450).append("v=0\n").append("o=MxSIP 0 0 IN IP4 ").append(localIp).append('\n')
                            .append("s=SIP Call\n").append("c=IN IP4 0.0.0.0\n").append("t=0 0\n").append("m=audio ")
                            .append(rtpPort).append(' ').append((CallUtils.isNetworkAllowed() ? "TCP/RTP/AVP" : "RTP/AVP")).append(" 97 101\n")
                            .append("a=rtpmap:97 iLBC/8000\n").append("a=rtpmap:101 telephone-event/8000\n")
                            .append("a=fmtp:97 mode=30\n").append("a=fmtp:101 0-15\n").append("a=ptime:")
                            .append(packetTime).append('\n').append("a=maxptime:").append(packetTime).append('\n')
                            .append("a=sendonly\n").toString();
                }
                // Exceptions from sendReInvite, including the missing-dialog case, go to the catch
                // below and are only logged.
                sendReInvite(sdp, holdInviteResponseListener);
            }
        } catch (Exception ex)
        {
            if (DebugFlags.enabled) StringUtils.getLogger().log(4, "Exception trying to send re-invite (hold): " + ex.toString());
        }
    }

    /**
     * Enqueues an invitation response action.
     * 
     * @param regSm the RegistrationStateMachine
     * @param sipResponseListener optional listener for the responses
     */
    public final void enqueueInvite(RegistrationStateMachine regSm, SipResponseListener sipResponseListener, String invitingParty, boolean acceptInvitation)
    {
        // Runs on the caller's thread and only queues the action. The NOTIFY itself is built later
        // by run().
        Hashtable params = new Hashtable();
        params.put(ACTION_PARAM_REG_STATE_MACHINE, regSm);
        params.put(ACTION_PARAM_INVITING_PARTY, invitingParty);
        // Concatenation gives "true" or "false", which run() reads back through
        // StringUtils.toBoolean.
        params.put(ACTION_PARAM_ACCEPT_INVITATION, "" + acceptInvitation);
        // Hashtable.put throws NullPointerException for a null value, hence this check. regSm and
        // invitingParty must be non-null.
        if (sipResponseListener != null)
        {
            params.put(ACTION_PARAM_RESPONSE_LISTENER, sipResponseListener);
        }
        actionQueue.put(new ResponseHeaders(ACTION_SIP_PRESENCE_INVITATION_RESPONSE, params));
    }

    /**
     * Sets the call listener--the class we report on events to--on this helper.
     * 
     * @param aListener
     *            the listener to be invoked on events of interest
     */
    public final void setCallListener2(CallListener aListener)
    {
        // applySdp reads this listener to report onCallHeld and onCallResumed. While it is null,
        // no hold or resume callback is made.
        this.callListener2 = aListener;
    }

    /**
     * Sets the call listener--the class we report on events to--on this helper.
     * 
     * @param aListener
     *            the listener to be invoked on events of interest
     */
    private void setCallListener(CallStateListener aListener)
    {
        this.callListener = aListener;
    }

    /**
     * Sets the media related data used by this helper
     *
     * @param config the parameters used for RTP startup and management
     *
     */
    private void setMediaConfig(AudioFrameSource config) {
        // The same object goes into every RtpManager created or updated afterwards. It is not
        // copied here.
        this.mediaConfig = config;
    }

    /** Stores the REGISTER request and initialises the Cseq counter from it. */
    protected final void setRegisterRequest(SipMessage request)
    {
        // request must be non-null, because its sequence number is read at once to seed
        // registerCseq.
        registerRequest = request;
        registerCseq = registerRequest.getSequence();
    }

    /** Posts ACTION_SEND_DTMF with the digits to send to the action queue. */
    public final void sendDtmf(String dtmfs, RegistrationStateMachine regState,
                    SipResponseListener responseListener)
    {
        // Uses the literal key strings, which equal the constants. Hashtable rejects null values,
        // so dtmfs, regState and responseListener must all be non-null.
        Hashtable<String, Object> map = new Hashtable<String, Object>();
        map.put("ACTION_PARAM_DTMFS_TO_SEND", dtmfs);
        map.put("ACTION_PARAM_REG_STATE_MACHINE", regState);
        map.put("ACTION_PARAM_RESPONSE_LISTENER", responseListener);
        ResponseHeaders serm = new ResponseHeaders(ACTION_SEND_DTMF, map);
        actionQueue.put(serm);
    }

    /**
     * Configures the existing rtpManager with the remote media parameters.
     */
    public final void startRtpTraffic2(final String loc_direction, final String remoteAddress, final int remoteRtpPort, final int packetTime)
                    throws RtpException, IOException
    {
        if (DebugFlags.enabled)
        {
            StringUtils.getLogger().log(1, "startRtpTraffic() called in sipstackhelper");
        }
        // Shares RTP_LOCK with startRtpPrepare2, so the remote details are applied only after the
        // prepared manager has been created and started.
        synchronized (RTP_LOCK)
        {
            if (DebugFlags.enabled)
            {
                StringUtils.getLogger().log(0,
                                "startRtpTraffic(): synchronized block entered by thread " + Thread.currentThread());
            }
            // parseDirection throws IllegalArgumentException for any string other than "send",
            // "receive" or "send/receive". The exception leaves this method and releases the lock.
            final int direction = parseDirection(loc_direction);
            // Only an existing manager is updated. If startRtpPrepare2 returned early because the
            // call had ended, nothing is configured and the case is only logged.
            if (this.rtpManager != null)
            {
                //
                // configure the rtp session
                //
                this.rtpManager.updateSdp(direction, remoteAddress, remoteRtpPort, rtpPort, packetTime, mediaConfig,
                			SipService.getInstance().registrationStateMachine.sipStack);
            }
            else
            {
                if (DebugFlags.enabled)
                {
                    StringUtils.getLogger().log(3, "startRtpTraffic(): existing RtpManager not found");
                }
            }
        }
        // Logged after the lock is released, so other threads may already hold RTP_LOCK by then.
        if (DebugFlags.enabled)
        {
            StringUtils.getLogger().log(0,
                            "startRtpTraffic(): synchronized block exited by thread " + Thread.currentThread());
        }
    }

    /**
     * Creates a new rtpManager for the given remote media parameters and
     * starts it.
     */
    public final void startRtp3(String loc_direction, String remoteAddress, int remoteRtpPort, int packetProt, boolean useTcpTunneling)
                    throws RtpException, IOException
    {
        // Creates a new manager with the remote details already known and starts it at once,
        // without taking RTP_LOCK. Any earlier manager is simply replaced in the field.
        int direction = parseDirection(loc_direction);
        if (DebugFlags.enabled)
            StringUtils.getLogger().log(1, "startRtp() called in sipstackhelper");
        // The direction is an int from parseDirection: 0 for send, 1 for receive, 2 for
        // send/receive. rtpPort must already be set by the SDP answer.
        this.rtpManager = new RtpManager(direction, remoteAddress, remoteRtpPort, rtpPort, packetProt, mediaConfig,
                        useTcpTunneling, SipService.getInstance().registrationStateMachine.sipStack, (byte)0);
        if (DebugFlags.enabled)
            StringUtils.getLogger().log(0, "startRtp() calling rtpManager.startRtp()");
        this.rtpManager.start();
    }

    /**
     * Creates and starts a new rtpManager without a remote side. Call
     * startRtpTraffic2 to configure it.
     */
    public final void startRtpPrepare2(final boolean useTcpTunneling) throws RtpException, IOException
    {
        // First of two steps for outgoing calls: a manager is started with no peer, and
        // startRtpTraffic2 later supplies the answer's address, port and direction.
        if (DebugFlags.enabled)
            StringUtils.getLogger().log(1, "startRtpPrepare() called in sipstackhelper");
        synchronized (RTP_LOCK)
        {
            if (DebugFlags.enabled)
            {
                StringUtils.getLogger().log(0,
                                "startRtpPrepare(): synchronized block entered by thread " + Thread.currentThread());
            }
            // a call that ended before this thread ran (answered busy at once) gets no media
            if (!SipService.getInstance().isCallActive())
            {
                // Leaves without creating a manager, so a later startRtpTraffic2 finds none and
                // only logs.
                return;
            }
            // Direction 2 is send/receive in parseDirection's numbering. The peer host is empty
            // and the port 0 until startRtpTraffic2 fills them in. The packet time comes from
            // settings.
            this.rtpManager = new RtpManager(2, "", 0, rtpPort,
                            Settings2.getPacketTime(), mediaConfig, useTcpTunneling, SipService.getInstance().registrationStateMachine.sipStack, (byte)0);

            if (DebugFlags.enabled)
            {
                StringUtils.getLogger().log(0, "startRtpPrepare() calling rtpManager.startRtp()");
            }
            // Started while RTP_LOCK is still held, so a concurrent stopRtp2 waits and then stops
            // this manager.
            this.rtpManager.start();
        }
        if (DebugFlags.enabled)
        {
            StringUtils.getLogger().log(0,
                            "startRtpPrepare(): synchronized block exited by thread " + Thread.currentThread());
        }
    }

    /**
     * With version 601 this returns false and with 602 true. The unset value -1 also returns
     * false.
     */
    public final boolean isNewVersion()
    {
        // True for a server protocol version of 602 or above.
        return serverProtocolVersion >= 602;
    }
 
    /**
     * Posts ACTION_DO_REREGISTER for the given registration state machine to the
     * action queue.
     * 
     * @param theDialog the registration state machine
     */
    public final void notifyRegStateChange(RegistrationStateMachine theDialog)
    {
        // The queued action makes run() call SipService.reregister with the current net mode.
        Hashtable<String, RegistrationStateMachine> map = new Hashtable<String, RegistrationStateMachine>();
        map.put("ACTION_PARAM_REG_STATE_MACHINE", theDialog);
        ResponseHeaders serm = new ResponseHeaders(ACTION_DO_REREGISTER, map);
        actionQueue.put(serm);
    }

    /**
     * Pauses or resumes our rtpManager.
     */
    public final void setRtpPaused(final boolean rtpPaused)
    {
        try
        {
            // rtpManager must be non-null. Only SipStackException is caught, so a
            // NullPointerException reaches the caller.
            if(rtpPaused)
                this.rtpManager.pauseRtp();
            else
                this.rtpManager.resumeRtp();
        }
        catch(SipStackException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Tears down the call after the user ended it.
     */
    public final void teardownAfterUserEndedCall2()
    {
        if (DebugFlags.enabled)
        { StringUtils.getLogger().log(0, "teardownAfterUserEndedCall() called"); }
        try
        {
            // Only queues ACTION_SIP_BYE. The BYE and the RTP stop happen later on the worker
            // thread, so neither has run when this method returns.
            this.requestCallTeardown(SipService.getInstance().registrationStateMachine);
        }
        catch (RuntimeException rex)
        {
            // A RuntimeException from queuing is logged. No other step is taken for a failed
            // teardown request.
            String errorMsg = "WARNING: failed to send SIP BYE to other side: " + rex.toString();
            if (DebugFlags.enabled)
            { StringUtils.getLogger().log(4, errorMsg); }
        }
    }

    /**
     * Tears down the call after the peer ended it. The peer's BYE has already been answered, so
     * no request is sent; only the media of the call is stopped.
     */
    public final void teardownAfterPeerEndedCall2()
    {
        if (DebugFlags.enabled)
        { StringUtils.getLogger().log(0, "teardownAfterPeerEndedCall() called"); }
        try
        {
            // stopRtp2 takes RTP_LOCK and stops the manager but leaves it assigned.
            this.stopRtp2();
        }
        catch (Exception ex)
        {
            if (DebugFlags.enabled)
            { StringUtils.getLogger().log(4, "WARNING: failed to stop RTP after the peer ended the call: " + ex.toString()); }
        }
    }

    /**
     * Called when a new incoming call is offered: media still running from an earlier call is
     * stopped, so that answering this offer starts from a clean RTP state.
     */
    public final void processIncomingCallOffer()
    {
        if (DebugFlags.enabled)
        { StringUtils.getLogger().log(0, "processIncomingCallOffer() called"); }
        try
        {
            // Any manager left over from an earlier call is stopped before a new 200 OK can create
            // another one through startRtp3.
            this.stopRtp2();
        }
        catch (Exception ex)
        {
            if (DebugFlags.enabled)
            { StringUtils.getLogger().log(4, "Error stopping RTP before an incoming call: " + ex.toString()); }
        }
    }

    /**
     * Removes the call progress screen after an outgoing call failed: the in-call screen is told
     * to close (call state 13).
     */
    public static void popCallProgressScreen()
    {
        if (DebugFlags.enabled)
        { StringUtils.getLogger().log(0, "popCallProgressScreen() called"); }
        SipService.fireStateChanged(13, "");
    }

    /**
     * Posts ACTION_DO_REGISTER for the given registration state machine to the
     * action queue.
     */
    public final void register(RegistrationStateMachine regState)
    {
        // run() answers this action by calling sendRegister with the configured default expiry.
        Hashtable<String, RegistrationStateMachine> map = new Hashtable<String, RegistrationStateMachine>();
        map.put("ACTION_PARAM_REG_STATE_MACHINE", regState);
        ResponseHeaders serm = new ResponseHeaders(ACTION_DO_REGISTER, map);
        // The queued code is the value of ACTION_DO_REGISTER, which is 0.
        actionQueue.put(serm);
    }

    /**
     * Posts ACTION_DEREGISTER (a REGISTER with Expires 0) for the given
     * registration state machine to the action queue.
     */
    public final void unregister(RegistrationStateMachine regState)
    {
        // Same pattern as register(), but with Expires 0.
        Hashtable<String, RegistrationStateMachine> map = new Hashtable<String, RegistrationStateMachine>();
        map.put("ACTION_PARAM_REG_STATE_MACHINE", regState);
        ResponseHeaders serm = new ResponseHeaders(ACTION_DEREGISTER, map);
        actionQueue.put(serm);
    }

    /**
     * Posts ACTION_CLOSE_SIP_CONN_NOTIFIER for the given registration state
     * machine to the action queue: the stack is stopped and the connection
     * notifier closed.
     */
    public final void disconnect(RegistrationStateMachine regState)
    {
        // stopStack2 runs on the worker thread, after every action queued before this one.
        Hashtable<String, RegistrationStateMachine> map = new Hashtable<String, RegistrationStateMachine>();
        map.put("ACTION_PARAM_REG_STATE_MACHINE", regState);
        ResponseHeaders serm = new ResponseHeaders(ACTION_CLOSE_SIP_CONN_NOTIFIER, map);
        actionQueue.put(serm);
    }

    /**
     * Posts ACTION_SIP_BYE for the given registration state machine to the action
     * queue.
     */
    public final void requestCallTeardown(RegistrationStateMachine regState)
    {
        // The BYE goes out in order with any other queued actions.
        Hashtable<String, RegistrationStateMachine> map = new Hashtable<String, RegistrationStateMachine>();
        map.put("ACTION_PARAM_REG_STATE_MACHINE", regState);
        actionQueue.put(new ResponseHeaders(ACTION_SIP_BYE, map));
    }

    /** We are done with the stack and want to free up resources */
    public final void shutDown(final RegistrationStateMachine regState)
    {
        if (DebugFlags.enabled)
        {
            StringUtils.getLogger().log(1, "Sip stack helper " + Integer.toHexString(hashCode())
                            + " shutDown has been called");
        }
        // Stops the stack at once on the caller's thread. Actions still queued before the shutdown
        // action then run without a stack. Most senders throw IllegalStateException, while
        // sendRegister opens a new connection.
        stopStack2();
        if (DebugFlags.enabled)
        {
            StringUtils.getLogger().log(
                            0,
                            "Sip stack helper " + Integer.toHexString(hashCode())
                                            + " going to push ACTION_SHUT_DOWN_STACK to queue");
        }
        // The state machine is stored but not read by the shutdown case.
        final Hashtable<String, RegistrationStateMachine> map = new Hashtable<String, RegistrationStateMachine>();
        map.put("ACTION_PARAM_REG_STATE_MACHINE", regState);
        final ResponseHeaders serm = new ResponseHeaders(ACTION_SHUT_DOWN_STACK, map);
        actionQueue.put(serm);
        if (DebugFlags.enabled)
        {
            StringUtils.getLogger().log(0,
                            "Sip stack helper " + Integer.toHexString(hashCode()) + "  pushed ACTION_SHUT_DOWN_STACK to queue");
        }
    }

    /**
     * Another party is calling us.
     */
    public final void startIncomingCall() throws RtpException, IOException
    {

        // A null inviteConnection passes this cast, but an object that is not a SipRequest throws
        // ClassCastException before any answer is sent.
        final SipRequest incomingSdpInviteRequest = (SipRequest) inviteConnection;

            // nextInt(n) returns 0 to n-1, so the port lies from getDefaultRtpPort() to
            // getDefaultRtpPort() + getDefaultRtpPortStart() - 1. An odd result such as 10001 is
            // raised to 10002, and an even one is kept.
            final int port = new Random().nextInt(Settings2.getDefaultRtpPortStart()) + Settings2.getDefaultRtpPort();
            // port should always be even
            final int portPrime = port + port % 2;

            // Sends the 200 OK with our SDP and sets rtpPort to portPrime. It returns the peer's
            // SDP text, null when the INVITE had no body, or "error" when there is no stack, and
            // that value is parsed below.
            String sdpContent = respond200ToPeerInvite(incomingSdpInviteRequest, portPrime);
            // Clears the peer entry in the call manager with an explicitly typed null.
            SipService.getInstance().callManager.setPeer((PhoneNumberEntry) null);
            CallUtils.onCallAccepted();

                if (DebugFlags.enabled)
        {
                    StringUtils.getLogger().log(1, "not in handover scenario, start rtp");
                }
                // The parser reads the peer's offer for address, port, ptime, tunneling and
                // direction.
                final SdpParser sdpParser = new SdpParser(sdpContent);
                final String remoteAddress = sdpParser.getRemoteIp();
                final int remoteRtpPort = sdpParser.getRemotePort();
                final int ptime = sdpParser.getPtime();
                final boolean useTunneling = sdpParser.isTcpTunnelingIndicated();
                if(DebugFlags.enabled)
                    StringUtils.getLogger().log(1, "other side wants to use tcptunneling: " + useTunneling);
                
                int usedPacketTime = ptime;
                // When isValidPtime rejects the peer's ptime, the configured packet time is used
                // instead. The same fallback appears in respond200ToPeerInvite, applySdp and
                // handleSdpOffer.
                if(!CallUtils.isValidPtime(ptime))
                {
                    if(DebugFlags.enabled) StringUtils.getLogger().log(2, "other side sent ptime " + ptime + " but we can't handle it");
                    usedPacketTime = Settings2.getPacketTime();
                    if(DebugFlags.enabled) StringUtils.getLogger().log(2, "using ptime " + usedPacketTime + " instead");
                }
                else
                {
                    if(DebugFlags.enabled) StringUtils.getLogger().log(1, "other side sent ptime " + ptime + " which we can handle, using that");                    
                }
                
                // Starts a new manager without RTP_LOCK. The direction string from the peer's SDP
                // is turned into an int inside startRtp3.
                startRtp3(describeDirection(sdpParser), remoteAddress, remoteRtpPort, usedPacketTime, useTunneling);

        if(DebugFlags.enabled)StringUtils.getLogger().log(0, "done showInCallScreen");
    }

    /**
     * Declines an incoming call using 603.
     */
    public final void declineCall() {
        try {
            final SipRequest inviteRequest = (SipRequest)inviteConnection;
            // Every failure here, including a null or non-SipRequest inviteConnection, is only logged, so
            // the caller cannot tell whether the 603 went out.
            inviteRequest.initResponse(603);
            // Contact is removed and then set to buildContactHeader() before send() is called.
            // cancelOutgoingInvite2 uses the same order.
            inviteRequest.removeHeader("Contact");
            // The Contact is replaced with our own address and port before the 603 goes out.
            inviteRequest.setHeader("Contact", buildContactHeader());
            inviteRequest.send();
        } catch (Exception ex) {
            if (DebugFlags.enabled) {
                StringUtils.getLogger().log(
                                4,
                                "Exception sending 603 Decline to peer: " + ex.toString());
            }
        }
    }

    /**
     * This method sends cancellation
     */
    public final void cancelOutgoingInvite2()
    {
        try
        {
            if(DebugFlags.enabled) StringUtils.getLogger().log(1, "cancelOutgoingInvite() called");
            // If building or sending the CANCEL throws, stopRtp2 still runs in the finally before
            // the catch logs the failure.
            try
            {
                // Needs currentConnection from initiateInvite. If it is null, the
                // NullPointerException still triggers the finally and is then logged.
                final SipInvite sipCancellation = currentConnection.initCancel();
                // The Contact taken from the INVITE is dropped and our own address and port set
                // instead.
                sipCancellation.removeHeader("Contact");
                sipCancellation.setHeader("Contact", buildContactHeader());
                sipCancellation.send();
            }
            finally
            {
                stopRtp2();
            }
        }
        catch (final Exception ex)
        {
            if(DebugFlags.enabled) StringUtils.getLogger().log(4, "Exception trying to send cancel: " + ex.toString());            
        }
    }

    /**
     * Restarts the existing RtpManager.
     */
    public final void restartRtp2() throws RtpException, IOException
    {
        if(DebugFlags.enabled)
            StringUtils.getLogger().log(1,
                            "restartRtp() called.  stop: " + false + " ignorePlayerStopEvents: " + true);
        // Restarts only an existing manager, by calling start() on it again. No new manager is
        // built and no remote details change.
        if (rtpManager == null)
        {
            if(DebugFlags.enabled)
                StringUtils.getLogger().log(3, "rtpManager is null, not calling stopRtp()");
        }
        else
        {
            if(DebugFlags.enabled) StringUtils.getLogger().log(0, "restartRtp() calling startRtp()");
            rtpManager.start(); // restart rtp
        }
    }

    /**
     * Stops the rtpManager.
     */
    public final void stopRtp2() throws IOException
    {
        if(DebugFlags.enabled) StringUtils.getLogger().log(0, "stopRtp() called in sipstackhelper");
        // under RTP_LOCK, so media that startRtpPrepare2 is starting is stopped once it runs
        synchronized (RTP_LOCK) {
        // The manager is stopped but stays assigned, so isRtpRunning, restartRtp2 and applySdp can
        // still reach it afterwards.
        if (rtpManager != null)
        {
            if(DebugFlags.enabled) StringUtils.getLogger().log(0, "stopRtp() calling rtpManager.stopRtp()");
            rtpManager.stop();
        }
        else
        {
            if(DebugFlags.enabled)
                StringUtils.getLogger().log(3, "rtpManager is null, not calling stopRtp()");
        }
        }
    }

    /**
     * Stops the playback player of the rtpManager.
     */
    public final void stopRtpPlaybackPlayer2() throws IOException
    {
        if(DebugFlags.enabled) StringUtils.getLogger().log(1, "stopRtpPlaybackPlayer() called in sipstackhelper");
        // No lock is taken. The playback player is stopped only when a manager exists.
        if (rtpManager != null)
        {
            if(DebugFlags.enabled)StringUtils.getLogger().log(0, "stopRtpPlaybackPlayer() calling rtpManager.stopRtpPlaybackPlayer()");
            rtpManager.stopPlaybackPlayer();
        }
        else
        {
            if(DebugFlags.enabled)StringUtils.getLogger().log(3, "rtpManager is null, not calling stopRtpPlaybackPlayer()");
        }
    }

    /**
     * Starts the playback player of the rtpManager.
     */
    public final void startRtpPlaybackPlayer2() throws RtpException
    {
            if(DebugFlags.enabled) StringUtils.getLogger().log(1, "startRtpPlaybackPlayer() called.  ignorePlayerStopEvents: " + true);
            // Starts playback on the existing manager, without RTP_LOCK.
            if (rtpManager == null)
            {
                if(DebugFlags.enabled)StringUtils.getLogger().log(3, "rtpManager is null, not calling startRtpPlaybackPlayer()");
            }
            else
            {
                if(DebugFlags.enabled) StringUtils.getLogger().log(0, "startRtpPlaybackPlayer() calling rtpManager.startRtpPlaybackPlayer()");
                rtpManager.startPlayback();
            }
    }

    /** Simple utility method to increment the Cseq. */
    protected final void incrementSequence()
    {
        // The next cloned REGISTER whose sequence equals the stored one gets registerCseq + 1.
        // Raising registerCseq here therefore moves that CSeq forward.
        this.registerCseq++;
    }

    public final boolean isStackUnset()
    {
        return stackConnector == null;
    }

    public final int getServerProtocolVersion()
    {
        return serverProtocolVersion;
    }

    public final boolean isRtpRunning() 
    {
        try
        {
            // rtpManager must be non-null. A SipStackException from the query is printed and
            // reported as false.
            return this.rtpManager.isRtpActive();
        }
        catch(SipStackException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    public final void releaseRtp() 
    {
        // Only calls attachRecorder() on an existing manager. With no manager it does nothing.
        if(this.rtpManager != null)
            this.rtpManager.attachRecorder();
    }

  public static void configureStack() {
    // Builds the property set that the SIP stack reads when it is created, and installs it with
    // StackProperties.setInstance. openSipConnection calls this only while no stack connector
    // exists.
    try {
      String port = Settings2.getSipPort();
      // Both the SIP port and the registrar setting are required. If either is empty,
      // IllegalStateException is thrown, logged and rethrown below.
      if (StringUtils.isEmpty(port))
        throw new IllegalStateException();

      int intPort = Integer.parseInt(port);
      String ip = Settings2.getSipRegistrar();
      if (StringUtils.isEmpty(ip))
        throw new IllegalStateException();

      StackProperties props = new StackProperties();
      props.put("javax.sip.STACK_NAME", "gov.nist");
      // Example: registrar reg.example, port 5060 and transport udp give "reg.example:5060/UDP".
      // This uses getSipRegistrar and getSipPort, not serverHost and serverPort.
      props.put("javax.sip.OUTBOUND_PROXY", ip + ":" + intPort + "/" + transport.toUpperCase());
      props.put("javax.sip.RETRANSMISSION_FILTER", "on");
      // The property values are passed as strings. The two port ranges further down are passed as
      // Integer objects.
      props.put("gov.nist.javax.sip.READ_TIMEOUT", "1000");

      // Trace level and log file paths for the stack's own debug and server logs.
      props.put("gov.nist.javax.sip.TRACE_LEVEL", "32");
      props.put("gov.nist.javax.sip.DEBUG_LOG", "log/ConvergenceClient.debug.log");
      props.put("gov.nist.javax.sip.SERVER_LOG", "log/ConvergenceClient.stack.log");

      // Now configure as a SIP connection listener
      try {
        // A failure to create or register the reconnect listener is logged and configuration goes
        // on without it.
        props.put("gov.nist.javax.sip.CONNECTION_LISTENER", new ReconnectListener());
      } catch(Exception exc) {
        StringUtils.logException("FmcSipStackHelper", "Exception while registering SipConnectionListener: ", exc);
      }

      // The start port and range size match what openSipConnection uses: getDefaultSipPort() plus
      // a random offset below getDefaultTimeoutMs(). The chosen local port therefore lies inside
      // this range.
      props.put("gov.nist.javax.sip.SIP_START_PORT", new Integer(Settings2.getDefaultSipPort()));
      props.put("gov.nist.javax.sip.SIP_PORT_RANGE_SIZE", new Integer(Settings2.getDefaultTimeoutMs()));

      // Outgoing TCP source ports run from 45000 to 45999.
      props.put("gov.nist.javax.sip.TCP_SIP_OUTGOING_SOURCE_START_PORT", new Integer(45000));
      props.put("gov.nist.javax.sip.TCP_SIP_OUTGOING_SOURCE_PORT_RANGE_SIZE", new Integer(1000));

      // Properties only take effect if they are installed before SipConnector.open creates the
      // stack.
      StackProperties.setInstance(props);
    } catch(Exception exc) {
      StringUtils.logException("FmcSipStackHelper", exc);

      if(DebugFlags.enabled) {
        StringUtils.getLogger().log(1 << 2, "Problem configuring stack: " + exc.toString());
      }

      // The try block throws only unchecked exceptions, so rethrowing compiles without a throws
      // clause. In openSipConnection this lands in the catch that reports
      // onConnection2ProxyFailed.
      throw exc;
    }
  }

  private void reloadSettings() {
    // Reloads the same static settings as the constructor. Changing them affects every instance,
    // because the fields are static.
    StringUtils.log("FmcSipStackHelper", "re-initializing SIP settings",
      LogLevel.DEBUG);

    userName = Settings2.getSipUsername();
    localAddress = Settings2.getSipPassword();
    localDomain = Settings2.getSipRegistrar();

    if (StringUtils.isEmpty(Settings2.getSipPort()))
      configPort = 0;
    else
      configPort = Integer.parseInt(Settings2.getSipPort());

    serverHost = Settings2.getRegistrarAddress();

    if (StringUtils.isEmpty(Settings2.getSipPortValue()))
      serverPort = 0;
    else
      serverPort = Integer.parseInt(Settings2.getSipPortValue());

    transport = Settings2.getTransportProtocol();
  }

  private static void reserved() {
  }

  private static boolean isLicenseHeaderNeeded() {
    // The server-based licensing flag is read from SettingsConfig and defaults to false when it is
    // absent.
    final boolean isServerBasedLicenseActive = SettingsConfig.getBooleanValue(SipService.getContext(),
      "LicensingSettings", "server_based_licensing", false);

    if (DebugFlags.enabled) {
      StringUtils.getLogger().log(0,
        "MCClient.BRAND is: " + MCClient.clientName
        + " SipService.isActivated: " + SipService.isActivated
        + " SipService.isTrialPeriodExpired: " + SipService.isTrialPeriodExpired
        + " isServerBasedLicenseActive: " + isServerBasedLicenseActive);
    }

    // The checks run in order and the first match decides: licensed brand, then license-free
    // build, then activated client, then expired trial, then the server flag. The first four store
    // their decision with setLicenseHeaderNeeded, and the last two returns do not.
    if (StringUtils.isLicensedBrand(MCClient.clientName)) {
      SettingsConfig.setLicenseHeaderNeeded(SipService.getContext(), true);
      return true;
    }

    if (StringUtils.isLicenseFree()) {
      SettingsConfig.setLicenseHeaderNeeded(SipService.getContext(), false);
      return false;
    }

    if (SipService.isActivated) {
      if (DebugFlags.enabled) {
        StringUtils.getLogger().log(0,
          "The client has been activated; no X-Jalreto-License header needed");
      }
      SettingsConfig.setLicenseHeaderNeeded(SipService.getContext(), false);
      return false;
    }

    if (SipService.isTrialPeriodExpired) {
      SettingsConfig.setLicenseHeaderNeeded(SipService.getContext(), true);
      return true;
    }

    // The expired-trial case has already returned true above, so at this point only a false server
    // flag leads to false.
    if (SipService.isTrialPeriodExpired || !isServerBasedLicenseActive) {
      if (DebugFlags.enabled) {
        StringUtils.getLogger().log(0,
          "no server based licensing is required.");
      }
      return false;
    }

    // Reached only when the client is neither a licensed brand, license-free nor activated, the
    // trial has not expired, and server-based licensing is on.
    return true;
  }

  private static String buildSipUri() {
    // Example: localDomain reg.example, configPort 5060 and transport udp give
    // "sip:reg.example:5060;transport=UDP" with no brackets. It is used as the Route header of
    // PUBLISH, the presence-invitation NOTIFY and MESSAGE.
    return new StringBuffer().append("sip").append(':').append(
      localDomain).append(':').append(configPort).append(";transport=").append(
        transport.toUpperCase()).toString();
  }

  private void stopStack2() {
    try {
      // The stack is stopped only when both the connector and its stack exist. Either way the
      // connector is then set to null.
      if(stackConnector != null && stackConnector.getSipStack() != null) {
        if(DebugFlags.enabled) {
          StringUtils.getLogger().log(0,
            "mStackConnector was not null, calling stopStack() and setting mStackConnetor to null, sipStackHelper: " +
            Integer.toHexString(hashCode()));
        }

        stackConnector.getSipStack().stop();
      } else {
        if(DebugFlags.enabled) {
          StringUtils.getLogger().log(0,
            "mStackConnector (" + stackConnector +
            ") or associated sip stack was null, not calling stopStack(), sipStackHelper: " +
            Integer.toHexString(hashCode()));
        }
      }
      if(DebugFlags.enabled) {
        StringUtils.getLogger().log(0,
          "set mStackConnector to null");
      }

      // From here on isStackUnset() is true. Senders fail with IllegalStateException until
      // openSipConnection runs again.
      stackConnector = null;

      if (sipConnection != null) {
        if(DebugFlags.enabled) {
          StringUtils.getLogger().log(0,
            "Calling sipConnectionNotifier.close(), sipstackhelper: " +
            Integer.toHexString(hashCode()));
        }
        // Closes the connection that openSipConnection opened. stopStack2 is the only method that
        // closes it.
        sipConnection.close();
        if(DebugFlags.enabled) {
          StringUtils.getLogger().log(0,
            "Finished calling sipConnectionNotifier.close() setting mSipConnectionNotifier to null, sipstackhelper: " +
            Integer.toHexString(hashCode()));
        }
        sipConnection = null;
      } else if(DebugFlags.enabled) {
        StringUtils.getLogger().log(0,
          "mSipConnectionNotifier was already null, did not call close(), sipstackhelper: " +
          Integer.toHexString(hashCode()));
      }

    } catch(Exception exc) {
      // If stop() or close() throws, the connection reference is still cleared. When stop() is
      // what threw, stackConnector keeps its value.
      sipConnection = null;
      if(DebugFlags.enabled) {
        StringUtils.getLogger().log(4,
          "Exception trying to close sipConnectionNotifier: " + exc.getMessage() +
          ".  set mSipConnectionNotifier to null.  sipstackhelper: " +
          Integer.toHexString(hashCode()));
      }
    }
  }

  public final void setServerProtocolVersion(int version) {
    if (DebugFlags.enabled) {
      StringUtils.getLogger().log(0,
        "setServerProtocolVersion: " + version);
    }
    // isNewVersion reads this value, so it decides whether a later handover goes out as NOTIFY or
    // INFO.
    serverProtocolVersion = version;
  }

  public final void queueStateMachine(RegistrationStateMachine stateMachine) {
    // Queues the same action as register(), using a raw Hashtable.
    Hashtable args = new Hashtable();
    args.put("ACTION_PARAM_REG_STATE_MACHINE", stateMachine);
    ResponseHeaders responseHeaders = new ResponseHeaders(ACTION_DO_REGISTER, args);
    actionQueue.put(responseHeaders);
  }

  public final void dispatchPhoneCall(RegistrationStateMachine stateMachine,
    SipFailureListener failureListener, PhoneNumberEntry phoneCall) {
    // Hashtable rejects null values, so the state machine, the listener and the phone entry must
    // all be non-null.
    Hashtable args = new Hashtable();
    args.put("ACTION_PARAM_REG_STATE_MACHINE", stateMachine);
    args.put("ACTION_PARAM_FMC_PHONE_CALL", phoneCall);
    args.put("ACTION_PARAM_RESPONSE_LISTENER", failureListener);

    actionQueue.put(new ResponseHeaders(ACTION_SIP_INVITE, args));
  }

  public final void dispatchListenerAction(RegistrationStateMachine stateMachine,
    ResponseListener listener) {
    // The listener here is a ResponseListener, which the handover case casts to that type.
    Hashtable args = new Hashtable();
    args.put("ACTION_PARAM_REG_STATE_MACHINE", stateMachine);
    args.put("ACTION_PARAM_RESPONSE_LISTENER", listener);
    actionQueue.put(new ResponseHeaders(ACTION_HANDOVER_GSM2SIP, args));
  }

  public final void sendJabberRequest(RegistrationStateMachine stateMachine,
                                      SipResponseListener listener, String jabberId) {
    // The listener is optional, but the state machine and the jabber id must be non-null for
    // Hashtable.put.
    Hashtable args = new Hashtable();
    args.put("ACTION_PARAM_REG_STATE_MACHINE", stateMachine);
    args.put("ACTION_PARAM_JABBER_ID", jabberId);
    if (listener != null)
      args.put("ACTION_PARAM_RESPONSE_LISTENER", listener);

    actionQueue.put(new ResponseHeaders(ACTION_SIP_SUBSCRIBE, args));
  }

  public final void sendMessage(RegistrationStateMachine stateMachine,
                                SipResponseListener listener, String jabberId, String message) {
    // Every value is stored without a null check, so a null listener or message makes
    // Hashtable.put throw NullPointerException in the caller's thread.
    Hashtable args = new Hashtable();
    args.put("ACTION_PARAM_REG_STATE_MACHINE", stateMachine);
    args.put("ACTION_PARAM_JABBER_ID", jabberId);
    args.put("ACTION_PARAM_MESSAGE_BODY", message);
    args.put("ACTION_PARAM_RESPONSE_LISTENER", listener);

    actionQueue.put(new ResponseHeaders(ACTION_SIP_MESSAGE, args));
  }

  /**
   * Present this person's availability
   */
  public final void publishStatus(RegistrationStateMachine argStateMachine,
                                  SipResponseListener argListener, String argBasicStatus, String argRpidStatus, String argDmNote) {
    // All five arguments must be non-null, because Hashtable.put rejects null values.
    Hashtable args = new Hashtable();
    args.put("ACTION_PARAM_REG_STATE_MACHINE", argStateMachine);
    args.put("ACTION_PARAM_PUBLISH_BASIC_STATUS",
             argBasicStatus);
    args.put("ACTION_PARAM_PUBLISH_RPID", argRpidStatus);
    args.put("ACTION_PARAM_PUBLISH_DM_NOTE", argDmNote);
    args.put("ACTION_PARAM_RESPONSE_LISTENER", argListener);

    actionQueue.put(new ResponseHeaders(ACTION_SIP_PUBLISH, args));
  }

  /**
   * Open the connection to the SIP Server
   */
  public final void openConnection(RegistrationStateMachine stateMachine,
    SessionParams connectionParameters) {
    // Both values must be non-null. The connection is opened later on the worker thread.
    Hashtable args = new Hashtable();
    args.put("ACTION_PARAM_REG_STATE_MACHINE", stateMachine);
    args.put("ACTION_PARAM_CONNECTION_PARAMETERS", connectionParameters);
    actionQueue.put(new ResponseHeaders(ACTION_OPEN_SIP_CONNECTION, args));
  }

    /**
     * Send a 200 OK (success) response for the specified request
     *
     * @param request The request
     */
    private void sendOkResponse(SipRequest request, boolean dontSetContact) {
        // Replies 200 to the request. Any failure is only logged, so the caller cannot tell
        // whether the reply went out.
        try {
            request.initResponse(200);
            // Both branches remove the Contact taken from the request. Only the false branch adds
            // our own, so with true the reply has no Contact at all.
            if (dontSetContact) {
                request.removeHeader("Contact");
            } else {
                request.removeHeader("Contact");
                request.setHeader("Contact", buildContactHeader());
            }
            request.send();
        } catch (Exception ex) {
            if (DebugFlags.enabled)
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
    private static void applyInfoRegHeader(SipMessage m, RegistrationStateMachine stateMachine) {
        // Same rule as the first branch of sendRegister: while the state machine wants to
        // register, the header is added once. Otherwise an existing one is removed.
        final boolean infoHeaderHasBeenSet = m.hasHeader("X-Jalreto-InfoREG");
        final boolean shouldBeRegisteringNow = stateMachine.shouldRegisterNow();
        if (shouldBeRegisteringNow) {
            //Set the header if needed
            if (infoHeaderHasBeenSet == false) {
                final Header header;
                try {
                    // Uses the static HeaderFactory.createHeader. sendRegister uses the
                    // headerFactory instance on StackConnector for the same header.
                    header = HeaderFactory.createHeader("X-Jalreto-InfoREG", "enabled");
                } catch (SipParseException e) {
                    throw new IllegalArgumentException("The header can not be created, check if it is correct." +
                            "  Detailed error: [" + e.toString() + "]" +
                            " header name: [X-Jalreto-InfoREG]" +
                            " value: [enabled]");
                }
                m.addHeader(header);
            }
        } else {
            //Remove the header if it was active before
            if (infoHeaderHasBeenSet) {
                m.removeHeader("X-Jalreto-InfoREG");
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
        if (DebugFlags.enabled)
            StringUtils.getLogger().log(0, "addCustomSipHeaders called: methodName = " + methodName);

        try {
            // Without a provider, no headers are added and the method returns.
            if (headerProvider == null) {
                if (DebugFlags.enabled)
                    StringUtils.getLogger().log(0, "addCustomSipHeaders called, but mSipHeaderCustomizer is null");
                return;
            }

            // Keys and values are cast to String, so a provider entry of another type throws
            // ClassCastException. The outer catch logs that and stops adding headers.
            Hashtable headers = headerProvider.getHeaders();
            Enumeration enumKeys = headers.keys();
            if (DebugFlags.enabled)
                StringUtils.getLogger().log(0, "addCustomSipHeaders got " + headers.size() + " extra headers");
            while (enumKeys.hasMoreElements()) {
                String key = (String) enumKeys.nextElement();
                String val = (String) headers.get(key);
                if (DebugFlags.enabled)
                    StringUtils.getLogger().log(0, "adding custom sip header: " + key + " -> " + val);
                try {
                    // A header the request rejects is skipped and the remaining headers are still
                    // added.
                    sipInvite.addHeader(key, val);
                } catch (Exception e) {
                    if (DebugFlags.enabled)
                        StringUtils.getLogger().log(0, "Exception adding sip header: " + key + " -> " + val + " exception: " + e.toString());
                }
            }
        } catch (RuntimeException t) {
            if (DebugFlags.enabled)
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
        // Needs inviteConnection and its current session. Both missing cases throw
        // IllegalStateException, which initiateHold and initiateUnhold catch and log.
        if (inviteConnection == null) {
            throw new IllegalStateException("inviteConnection is null");
        }
        SipCallSession curSipDialog = inviteConnection.getCurrentSession();
        if (curSipDialog == null) {
            throw new IllegalStateException("curSipDialog is null");
        }
        if (DebugFlags.enabled)
            StringUtils.getLogger().log(0, "calling curSipDialog.getNewClientConnection ");
        // The re-INVITE is a new client request created in the existing call session.
        SipInvite clientConnection = curSipDialog.getNewClientConnection("INVITE");
        if (DebugFlags.enabled)
            StringUtils.getLogger().log(0, "called curSipDialog.getNewClientConnection");
        if (clientConnection != null) {
            // The hold or unhold listener receives the responses to this re-INVITE.
            clientConnection.setResponseListener(respListener);
            clientConnection.setCredentials(Settings2.getUserName(), Settings2.getPassword(), localDomain);
            clientConnection.addHeader("User-Agent", userAgent);
            clientConnection.addHeader("Contact", buildContactHeader());
            // String.length() counts characters. That equals the byte count written below because
            // the SDP built here is ASCII.
            clientConnection.setHeader("Content-Length", "" + sdpMsg.length());
            clientConnection.setHeader("Content-Type", SDP_CONTENT_TYPE);
            addCustomSipHeaders("REINVITE", clientConnection);
            // The SDP goes through the content output stream, written with the platform default
            // charset, and the stream is then closed.
            OutputStream os = clientConnection.openContentOutputStream();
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
        // Sends with Content-Type application/x-jalreto. Handover and non-relay DTMF use this
        // path.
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
            final SessionParams sipStack = stateMachine.sipStack;
            // Both the stack connector and the connection must exist. Otherwise
            // IllegalStateException is thrown, logged and rethrown.
            if (stackConnector == null) {
                throw new IllegalStateException("No valid stack connector");
            }
            if (sipConnection == null) {
                throw new IllegalStateException("No sip connection");
            }
            // During an active call with a known dialog, the INFO is sent inside that dialog and
            // infoDestUri is not used. Otherwise a new request goes to infoDestUri.
            if (inviteConnection != null && SipService.getInstance().isCallActive()) {
                final SipCallSession curSipDialog = inviteConnection.getCurrentSession();
                if (curSipDialog == null) {
                    throw new IllegalStateException("curSipDialog is null");
                }
                // The in-dialog request is created from the current session and is not checked for
                // null before use.
                SipInvite clientConnection = curSipDialog.getNewClientConnection("INFO");
                // Define your response listener
                if (infoResponseWatch == null) {
                    // When no listener is given, an InfoResponseListener is created.
                    infoResponseWatch = new InfoResponseListener();
                }
                clientConnection.setResponseListener(infoResponseWatch);
                // Assign headers to request using HTTP-like headers
                clientConnection.addHeader("User-Agent", userAgent);
                // The same header set is used in and out of the dialog: User-Agent, Supported,
                // Content-Length, Content-Type, Contact, then custom headers.
                clientConnection.addHeader("Supported", "100rel, timer");
                // Content-Length is the character count. It matches the bytes written only while
                // the text encodes to one byte per character in the platform default charset.
                clientConnection.addHeader("Content-Length", "" + infoMessage.length());
                clientConnection.addHeader("Content-Type", contentType);
                clientConnection.addHeader("Contact", buildContactHeader());
                addCustomSipHeaders("INFO", clientConnection);
                OutputStream os = clientConnection.openContentOutputStream();
                os.write( infoMessage.getBytes() );
                os.close();
            } else {
                // Create Request
                SipInvite request =
                        (SipInvite) SipConnector.open
                        (infoDestUri, sipStack, stackConnector);
                // Define your response listener
                if (infoResponseWatch == null) {
                    // The same default listener as the in-dialog branch. Here it is set before
                    // initRequest.
                    infoResponseWatch = new InfoResponseListener();
                }
                request.setResponseListener(infoResponseWatch);
                // Initialize request using parameters
                request.initRequest("INFO", sipConnection);
                // Assign headers to request using HTTP-like headers
                request.addHeader("User-Agent", userAgent);
                request.addHeader("Supported", "100rel, timer");
                request.addHeader("Content-Length", "" + infoMessage.length());
                request.addHeader("Content-Type", contentType);
                request.addHeader("Contact", buildContactHeader());
                addCustomSipHeaders("INFO", request);
                OutputStream os = request.openContentOutputStream();
                os.write( infoMessage.getBytes() );
                os.close();
            }
        } catch (Exception e) {
            if (DebugFlags.enabled)
                StringUtils.getLogger().log(4, "Error sending SIP INFO: " + e.toString());
            // The try block throws only IOException and unchecked exceptions, so this rethrow fits
            // the throws clause. The caller receives the same exception after it is logged.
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
            final SessionParams sipStack = stateMachine.sipStack;
            if (stackConnector == null) {
                throw new IllegalStateException("No valid stack connector");
            }
            if (sipConnection == null) {
                throw new IllegalStateException("No sip connection");
            }
            // Create Request
            SipInvite request =
                    (SipInvite) SipConnector.open
                    (notifyDestUri, sipStack, stackConnector);
            // Define your response listener
            if (notifyResponseWatch == null) {
                // Without a listener, NOTIFY responses go to an InfoResponseListener.
                notifyResponseWatch = new InfoResponseListener();
            }
            request.setResponseListener(notifyResponseWatch);
            // Initialize request using parameters
            request.initRequest("NOTIFY", sipConnection);
            // Assign headers to request using HTTP-like headers
            request.addHeader("From", buildFromHeader(request.getTag()));
            // From carries the request's own tag through buildFromHeader. Unlike INFO, no Contact
            // header is added to this NOTIFY.
            request.addHeader("User-Agent", userAgent);
            request.addHeader("Supported", "100rel, timer");
            // The Event header comes from the caller. Handover and DTMF pass "FDial".
            request.addHeader("Event", Event);
            request.addHeader("Content-Length", "" + notifyMessage.length());
            // The body type is fixed to application/x-jalreto. sendNotifyWithType takes it as an
            // argument instead.
            request.addHeader("Content-Type", "application/x-jalreto");
            addCustomSipHeaders("NOTIFY", request);
            OutputStream os = request.openContentOutputStream();
            os.write( notifyMessage.getBytes() );
            os.close();
        } catch (Exception e) {
            if (DebugFlags.enabled)
                StringUtils.getLogger().log(4, "Error sending SIP NOTIFY: " + e.toString());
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
            final SessionParams sipStack = stateMachine.sipStack;
            if (stackConnector == null) {
                throw new IllegalStateException("No valid stack connector");
            }
            if (sipConnection == null) {
                throw new IllegalStateException("No sip connection");
            }
            // Create Request
            SipInvite request =
                    (SipInvite) SipConnector.open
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
            // Same layout as sendNotify, but the caller chooses Content-Type.
            request.addHeader("User-Agent", userAgent);
            request.addHeader("Supported", "100rel, timer");
            request.addHeader("Event", event);
            request.addHeader("Content-Length", "" + notifyMessage.length());
            request.addHeader("Content-Type", contentType);
            addCustomSipHeaders("NOTIFY", request);
            OutputStream os = request.openContentOutputStream();
            os.write( notifyMessage.getBytes() );
            os.close();
        } catch (Exception e) {
            if (DebugFlags.enabled)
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

        // A match needs an INVITE whose Call-ID equals that of inviteConnection. Without a current
        // call, every INVITE counts as new.
        if (session != null &&
                inviteConnection != null &&
                "INVITE".equalsIgnoreCase(session.getMethod()) ) {

            String sessionCallID = session.getHeader("Call-ID");
            String curCallID = inviteConnection.getHeader("Call-ID");

            // An empty Call-ID on the current dialog never matches, even when the incoming request
            // also has none.
            if (StringUtils.isNotEmpty(curCallID) && curCallID.equals(sessionCallID)) {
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
        StringBuffer buffer = new StringBuffer(50);
        buffer.append('"');
        // The display name comes from getSipUser(), while the URI user is userName, so the two can
        // differ.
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
        try {
            // destination must be non-null, because its number is read inside the log call when
            // debug logging is on. Otherwise the first read comes later.
            if (DebugFlags.enabled)
                StringUtils.getLogger().log(0, "initiateInviteAction() destNum: " + destination.number + " responseListener: " + sipFailureListener);

            // With no stack, the listener is told and nothing is sent. rtpPort and the connection
            // fields are left unchanged.
            if (stackConnector == null) {
                if (DebugFlags.enabled)
                    StringUtils.getLogger().log(3, "sip stack not initialized, cannot initiate invite");
                sipFailureListener.onReasonFailure("sip stack not initialized, cannot initiate invite");
            }
            else {
                // Build the SDP body
                String clientHost = stackConnector.getLocalAddress();

                // Picks a random RTP port in [getDefaultRtpPort(), getDefaultRtpPort() +
                // getDefaultRtpPortStart() - 1]. nextInt throws IllegalArgumentException when the
                // bound is zero or negative; the outer catch reports it, so no INVITE is sent.
                rtpPort = new Random().nextInt(Settings2.getDefaultRtpPortStart()) + Settings2.getDefaultRtpPort();
                // Example: 10001 becomes 10002, and 10002 is kept.
                rtpPort +=  rtpPort % 2; // Make even.
                int packEntries = Settings2.getPacketTime();
                String mediaString;
                // The codec setting selects the offer: G.711 with payloads 0 and 101, or iLBC with
                // payloads 97 and 101.
                if(Settings2.isUlawCodec()){
                    mediaString = SdpParser.buildG711Sdp(clientHost, rtpPort, packEntries, CallUtils.isNetworkAllowed());
                }
                else {
                    mediaString = SdpParser.buildIlbcSendRecvSdp(clientHost, rtpPort, packEntries, CallUtils.isNetworkAllowed());
                }

                final SessionParams sipStack = stateMachine.sipStack;
                if (DebugFlags.enabled)
                    StringUtils.getLogger().log(1,
                        "Sending invite  message to: " + serverHost + ":" + serverPort);
                String sipUri = "sip:" + destination.number + "@" + serverHost + ":" + serverPort;

                ClipLogger.logIfEnabled("Starting outgoing VoIP call to destination "+sipUri);


                if (stackConnector == null) {
                    throw new IllegalStateException("No valid stack connector.");
                }
                currentConnection =
                        (SipInvite) SipConnector.open
                                (sipUri, sipStack, stackConnector);
                // Both fields point at the same request before any header is set. isCurrentInvite,
                // sendReInvite and sendInfoWithType then treat it as the active dialog; the catch
                // below clears both if a later step here throws.
                inviteConnection = currentConnection;
                // The listener gets both the answers and the timeout of the INVITE.
                currentConnection.setResponseListener(sipFailureListener);
                currentConnection.setDialogListener(sipFailureListener);
                // The request is initialised after the listeners are set, so responses are
                // delivered to the failure listener.
                currentConnection.initRequest("INVITE", sipConnection);
                currentConnection.setCredentials(Settings2.getUserName(), Settings2.getPassword(), localDomain);
                currentConnection.addHeader("User-Agent", userAgent);
                // From is added with the request's tag, next to whatever From header initRequest
                // created.
                currentConnection.addHeader("From", buildFromHeader(currentConnection.getTag()));
                currentConnection.addHeader("Contact", buildContactHeader());
                // Content-Length is the character count of the ASCII SDP, and Content-Type is
                // application/sdp.
                currentConnection.setHeader("Content-Length", "" + mediaString.length());
                currentConnection.setHeader("Content-Type", SDP_CONTENT_TYPE);
                // Custom headers come last. A PlayerStarter thread is then started before the body
                // is written.
                addCustomSipHeaders("INVITE", currentConnection);

                

                (new PlayerStarter(this)).start();

                // The SDP is written through the content stream in the platform default charset,
                // and the stream is closed.
                OutputStream os = currentConnection.openContentOutputStream();
                os.write( mediaString.getBytes() );
                os.close();

                // The call manager learns of the outgoing call only after the body is written
                // without an exception.
                SipService.getInstance().callManager.onOutgoingCall(destination);
            }
        }
        catch (Exception ex) {
            if (DebugFlags.enabled)
                StringUtils.getLogger().log(4, "Exception trying to send invite: " + ex.toString());
            // Both call fields are cleared on any failure, so later BYE, CANCEL or INFO calls find
            // no dialog.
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
            String dest = "sip:" + userName + "@" + serverHost;
            ClipLogger.logIfEnabled("HANDOVER from GSM to SIP to uri: " + dest);
            // For servers at version 602 or above the request is a NOTIFY with Event FDial. Older
            // servers get an INFO. Both carry the body "FDial:Dial WLAN".
            if (isNewVersion()) {
                sendNotify(dest, "FDial:Dial WLAN", "FDial", stateMachine, infoResponseWatch);
            } else {
                sendInfo(dest, "FDial:Dial WLAN", stateMachine, infoResponseWatch);
            }
        } catch (Exception ex) {
            // Any failure is reported to the listener as a 408 response, so the listener must be
            // non-null.
            if (DebugFlags.enabled)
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
            // The request URI is the user's own address. The contact being watched goes into the
            // To header.
            String dest = "sip:" + userName + "@" + serverHost;
            final SessionParams sipStack = stateMachine.sipStack;
            if (stackConnector == null) {
                throw new IllegalStateException("No valid stack connector");
            }
            if (sipConnection == null) {
                throw new IllegalStateException("No sip connection ");
            }
            // Create Request
            SipInvite request =
                    (SipInvite) SipConnector.open
                    (dest, sipStack, stackConnector);
            // Define your response listener
            if (responseListener == null) {
                // Without a listener, responses go to a new SubscribeResponseListener.
                responseListener = new SubscribeResponseListener();
            }
            request.setResponseListener(responseListener);
            // Initialize request using parameters
            request.initRequest("SUBSCRIBE", sipConnection);
            // Assign headers to request using HTTP-like headers
            request.addHeader("Event", "presence");
            // From, Contact, To, User-Agent and Supported follow the Event header set just before.
            request.addHeader("From", buildFromHeader(request.getTag()));
            request.addHeader("Contact", buildContactHeader());
            request.addHeader("To", buildSipUri(subscribeUser));
            request.addHeader("User-Agent", userAgent);
            request.addHeader("Supported", "100rel, timer");
            // The request has no body, so Content-Length is "0" and the request is sent with
            // send() instead of through a content stream.
            request.addHeader("Content-Length", "0");
            addCustomSipHeaders("SUBSCRIBE", request);
            request.send();
        } catch (Exception e) {
            if (DebugFlags.enabled)
                StringUtils.getLogger().log(4, "Error sending SIP SUBSCRIBE: " + e.toString());
            // The exception is rethrown to run(), which logs it a second time.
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
        // Status, activity and note are inserted without escaping, so they must be XML-safe. The
        // activity becomes an element name (e.g. "away" gives <rpid:away/>). The document declares
        // US-ASCII; Content-Length is taken from the bytes actually written.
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
        // The PIDF document is built before the try, so only sending can fail and be caught here.
        try {
            String dest = "sip:" + userName + "@" + serverHost;
            final SessionParams sipStack = stateMachine.sipStack;
            if (stackConnector == null) {
                throw new IllegalStateException("No valid stack connector, not sending PUBLISH message");
            }
            if (sipConnection == null) {
                throw new IllegalStateException("No sip connection -- not sending PUBLISH message");
            }
            // Create Request
            SipInvite request =
                    (SipInvite) SipConnector.open
                    (dest, sipStack, stackConnector);
            // Define your response listener
            if (responseListener == null) {
                // Without a listener, a ResponseListener named "PUBLISH" is used.
                responseListener = new ResponseListener("PUBLISH");
            }
            request.setResponseListener(responseListener);
            // Initialize request using parameters
            request.initRequest("PUBLISH", sipConnection);
            // Assign headers to request using HTTP-like headers
            request.addHeader("Event", "presence");
            // The Route value comes from buildSipUri() with no brackets, built from localDomain
            // and configPort.
            request.addHeader("Route", buildSipUri());
            request.addHeader("From", buildFromHeader(request.getTag()));
            request.addHeader("Contact", buildContactHeader());
            request.addHeader("User-Agent", userAgent);
            request.addHeader("Supported", "100rel, timer");
            // getBytes() uses the platform default charset. Content-Length is taken from this same
            // byte array.
            byte[] publishBytes = publishMessage.getBytes();
            request.addHeader("Content-Length", "" + publishBytes.length);
            request.addHeader("Content-Type", "application/pidf+xml");
            addCustomSipHeaders("PUBLISH", request);
            OutputStream os = request.openContentOutputStream();
            os.write( publishBytes );
            os.close();
        } catch (Exception e) {
            if (DebugFlags.enabled)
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
        // Example: id 42 accepted gives "<?xml version='1.0'
        // encoding='UTF-8'?><invitation><id>42</id><accept/></invitation>". The id is inserted
        // without escaping.
        String invitationMessage = "<?xml version='1.0' encoding='UTF-8'?>"
                + "<invitation><id>" + invitationId + "</id>"
                + (approved ? "<accept/>" : "<deny/>")
                + "</invitation>";
        try {
            String dest = "sip:" + user + "@" + serverHost;
            final SessionParams sipStack = stateMachine.sipStack;

            if (stackConnector == null) {
                throw new IllegalStateException("No valid stack connector");
            }
            if (sipConnection == null) {
                throw new IllegalStateException("No sip connection");
            }
            // Create Request
            SipInvite request =
                    (SipInvite) SipConnector.open
                    (dest, sipStack, stackConnector);
            // Define your response listener
            if (responseListener == null) {
                // Without a listener, a ResponseListener named "NOTIFY" is used.
                responseListener = new ResponseListener("NOTIFY");
            }
            request.setResponseListener(responseListener);
            // Initialize request using parameters
            request.initRequest("NOTIFY", sipConnection);
            // Assign headers to request using HTTP-like headers
            request.addHeader("Event", "PresenceInvitation");
            // This NOTIFY carries a Route header built by buildSipUri(). The NOTIFY from
            // sendNotify has none.
            request.addHeader("Route", buildSipUri());
            request.addHeader("From", buildFromHeader(request.getTag()));
            request.addHeader("Contact", buildContactHeader());
            request.addHeader("User-Agent", userAgent);
            request.addHeader("Supported", "100rel, timer");
            // Content-Length counts characters while the body is written in the platform default
            // charset. The two agree only for single-byte text.
            request.addHeader("Content-Length", "" + invitationMessage.length());
            request.addHeader("Content-Type", "application/xml");
            addCustomSipHeaders("NOTIFY", request);
            OutputStream os = request.openContentOutputStream();
            os.write( invitationMessage.getBytes() );
            os.close();
        } catch (Exception e) {
            if (DebugFlags.enabled)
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
    private void openSipConnection(RegistrationStateMachine stateMachine, SessionParams sipStack) {
        try {
            Random r = new Random();
            // nextInt throws IllegalArgumentException when the bound is not positive. The catch
            // below reports that as a failed connection.
            int offset = r.nextInt(Settings2.getDefaultTimeoutMs());
            // Example: start port 5060 and range 100 give a port from 5060 to 5159, the range
            // configureStack gives the stack.
            int localPort = Settings2.getDefaultSipPort() + offset;
            if (DebugFlags.enabled)
                StringUtils.getLogger().log(1, "Opening sip connection on port: " + localPort +
                    " regStateMachine: " + stateMachine);
            // The stack is created by the open below when there is no connector yet, and it reads
            // its properties then.
            if (stackConnector == null) {
                configureStack();
            }
            // Example: port 5090 with transport udp gives "sip:5090;transport=UDP", a listening
            // URI with no user or host. stackConnector is still null when the stack has just been
            // configured.
            SipConnection scn = (SipConnection) SipConnector.open("sip:" + localPort + ";transport=" + transport.toUpperCase(), sipStack, stackConnector);

            if (scn == null) {
                throw new Exception("SipConnector.open() returned a null object.");
            }
            sipConnection = scn;
            // The connector comes from the opened connection, so later opens reuse the same stack.
            stackConnector = scn.getStackConnector();
            if (stackConnector == null) {
                throw new Exception("SipConnectionNotifier.getStackConnector() " +
                        "returned a null object.");
            }
            // From here on the stack reports incoming requests to notifyRequest on this object.
            sipConnection.setStackListener(this);
            if (DebugFlags.enabled)
                StringUtils.getLogger().log(1, "Opened sip connection on port: " + localPort);

            // Called only after both the connection and the connector are set.
            stateMachine.onConnected2Proxy();
        } catch (Exception ex) {
            // On failure the state machine is told first, then stopStack2 clears whatever was
            // partly set up.
            stateMachine.onConnection2ProxyFailed();
            stopStack2();
            if (DebugFlags.enabled)
                StringUtils.getLogger().log(4, "Error opening sip connection: " + ex.toString());
        }
    }

    private void respondToCancel(SipRequest request) {
        // The call manager ends the call before the 200 reply is built, so a failed reply does not
        // keep the call ringing.
        SipService.getInstance().callManager.onCancelReceived();
        try {
            request.initResponse(200);
            request.removeHeader("Contact");
            request.addHeader("Contact", buildContactHeader());
            request.send();
        } catch (Exception e) {
            if (DebugFlags.enabled)
                StringUtils.getLogger().log(4, "Error sending OK response to cancel: " + e.toString());
        }
    }

    private static void handleIncomingMessage(SipRequest request, int contentLength) throws IOException {
        if (DebugFlags.enabled)
            StringUtils.getLogger().log(1, "FmcSipStackHelper.handleIncomingMessage() invoked");
        String from = request.getHeader("From");
        // Takes the text between the first ':' and the next '>', or the next ';' or the end of the
        // value. For "Name <sip:2002@host>" that is "2002@host". If there is no ':', start is -1
        // and the text begins at index 0.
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
        // readContent stops early at end of stream, so the body can be shorter than contentLength.
        byte[] bytes = readContent(in, contentLength);
        String messageBody;
        try {
            // The body is decoded as UTF-8. If that charset were not supported, the body would be
            // null.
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
        // The message goes to ChatController through a static call. The controller fetched just
        // before is not used for it.
        ChatController.notifyIncomingMessage(instantMsg);
    }

    // Adds the license header when it is needed and missing, removes it when it is not needed.
    private static void addLicenseHeader(SipMessage msg) {
        boolean hasLicenseHeader = msg.hasHeader("X-Jalreto-License");
        // Same add-or-remove rule as the clone branch of sendRegister, using the static
        // HeaderFactory.createHeader.
        if (isLicenseHeaderNeeded()) {
            if (!hasLicenseHeader) {
                String licenseKey = StringUtils.getLicenseKey();
                Header licenseHeader;
                try {
                    HeaderFactory headerFactory = StackConnector.headerFactory;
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

    private void sendDtmf2(String dtmfTones, RegistrationStateMachine session, SipResponseListener listener)
            throws IOException {
        String dest = "sip:" + userName + "@" + serverHost;
        // A NotifyRequest listener, or a ResponseListener whose request name is NOTIFY, selects
        // one NOTIFY with Event FDial. Otherwise the DTMF relay setting decides between one INFO
        // per digit and a single INFO.
        if ((listener instanceof NotifyRequest)
                || ((listener instanceof ResponseListener)
                && "NOTIFY".equalsIgnoreCase(((ResponseListener) listener).getRequestName()))) {
            sendNotify(dest, "FDial:DTMF =" + dtmfTones, "FDial", session, listener);
        } else if (CallUtils.useDtmfRelay()) {
            // dtmfTones must be non-null. In this mode each character becomes its own INFO
            // request.
            char[] digits = dtmfTones.toCharArray();
            for (int digit = 0; digit < digits.length; digit++) {
                // Example: digit 5 gives "Signal= 5\r\nDuration= 160\r\n" with type
                // application/dtmf-relay. During an active call each INFO goes inside the dialog.
                sendInfoWithType(dest, new StringBuffer(27)
                        .append("Signal= ")
                        .append(digits[digit])
                        .append("\r\nDuration= 160\r\n").toString(), session, listener, "application/dtmf-relay");
            }
        } else {
            // Example: "123" gives the body "FDial:DTMF =123" with type application/x-jalreto.
            sendInfo(dest, "FDial:DTMF =" + dtmfTones, session, listener);
        }
    }

    private void sendInstantMessage(String destUri, String messageBody, RegistrationStateMachine session,
                                    SipResponseListener listener) throws IOException {
        try {
            // The request URI is the user's own address, and the recipient is set in To.
            String requestUri = "sip:" + userName + "@" + serverHost;
            SessionParams sessionParams = session.sipStack;
            if (stackConnector == null) {
                throw new IllegalStateException("No valid stack connector.");
            }
            if (sipConnection == null) {
                throw new IllegalStateException("No sip connection");
            }
            SipInvite invite = (SipInvite) SipConnector.open(requestUri, sessionParams, stackConnector);
            // Without a listener, responses go to a new MessageRequest.
            invite.setResponseListener(listener == null ? new MessageRequest() : listener);
            invite.initRequest("MESSAGE", sipConnection);
            invite.addHeader("Route", buildSipUri());
            // From and To use setHeader, which replaces the headers initRequest created. The other
            // senders add From with addHeader.
            invite.setHeader("From", buildFromHeader(invite.getTag()));
            invite.addHeader("Contact", buildContactHeader());
            invite.setHeader("To", buildSipUri(destUri));
            invite.addHeader("User-Agent", userAgent);
            invite.addHeader("Supported", "100rel, timer");
            // The body is encoded with the platform default charset, and Content-Length is that
            // byte count.
            byte[] bodyBytes = messageBody.getBytes();
            invite.addHeader("Content-Length", "" + bodyBytes.length);
            // Content-Type is application/message, and custom headers are added after it.
            invite.addHeader("Content-Type", "application/message");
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
        // With no stack, no response is sent and the caller gets back "error" in place of an SDP.
        if (stackConnector == null) {
            if (DebugFlags.enabled)
                StringUtils.getLogger().log(3, "sip stack not initialized, cannot respond200ToPeerInvite");
            peerSdpBody = "error";
        } else {
            String contentLength = request.getHeader("Content-Length");
            // A missing Content-Length counts as 0, so our default offer is sent and the method
            // returns null.
            int clen = 0;
            if (StringUtils.isNotEmpty(contentLength)) {
                clen = Integer.parseInt(contentLength);
            }
            String localIp = stackConnector.getLocalAddress();
            // rtpPort is overwritten before the reply is built, so the shared field already holds
            // the new port if sending fails.
            rtpPort = localRtp;
            if (clen <= 0) {
                int ptime = Settings2.getPacketTime();
                if (Settings2.isUlawCodec()) {
                    sdpString = SdpParser.buildG711Sdp(localIp, rtpPort, ptime, CallUtils.isNetworkAllowed());
                } else {
                    sdpString = SdpParser.buildIlbcSendRecvSdp(localIp, rtpPort, ptime, CallUtils.isNetworkAllowed());
                }
            } else {
                InputStream messageStream = request.openContentInputStream();
                byte[] sdpBytes;
                try {
                    sdpBytes = readContent(messageStream, clen);
                } finally {
                    messageStream.close();
                }
                // The peer's bytes are decoded with the platform default charset.
                peerSdpBody = new String(sdpBytes);
                if (DebugFlags.enabled)
                    StringUtils.getLogger().log(0, new StringBuilder(
                            "sdpString ").append(peerSdpBody).toString());
                SdpParser sdpParser = new SdpParser(peerSdpBody);
                int ptime = sdpParser.getPtime();
                boolean tcpRtp = sdpParser.isTcpTunnelingIndicated();
                // Example: if isValidPtime rejects the peer's ptime, the configured packet time is
                // written into our answer.
                if (!CallUtils.isValidPtime(ptime)) {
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
                // A peer that offers sendonly or inactive gets a recvonly answer. Unlike the hold
                // offer, the connection address is the real local IP.
                if (sdpParser.isSendOnlyIndicated() || sdpParser.isInactiveIndicated()) {
                    if (Settings2.isUlawCodec()) {
                        // The profile follows the peer's tunneling choice in tcpRtp, not
                        // CallUtils.isNetworkAllowed().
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
                    // Every other offer gets a sendrecv answer from the same builders used for
                    // outgoing calls.
                    sdpString = SdpParser.buildG711Sdp(localIp, rtpPort, ptime, CallUtils.isNetworkAllowed());
                } else {
                    sdpString = SdpParser.buildIlbcSendRecvSdp(localIp, rtpPort, ptime, CallUtils.isNetworkAllowed());
                }
            }
            if (DebugFlags.enabled)
                StringUtils.getLogger().log(1, new StringBuilder("Going to send 200 OK with SDP: ")
                        .append(sdpString).toString());
            // The response replaces the request's headers with 200 and our SDP. The Contact taken
            // from the request is replaced with ours.
            request.initResponse(200);
            request.addHeader("Content-Type", "application/sdp");
            // Content-Length is the character count of the ASCII SDP.
            request.addHeader("Content-Length", "" + sdpString.length());
            request.removeHeader("Contact");
            request.addHeader("Contact", buildContactHeader());
            // The answer is written through the content stream and the stream is closed.
            OutputStream out = request.openContentOutputStream();
            out.write(sdpString.getBytes());
            out.close();
        }
        return peerSdpBody;
    }

    private void handleIncomingByeRequest(SipRequest request) {
        if (DebugFlags.enabled)
            StringUtils.getLogger().log(0, "handleIncomingByeRequest");
        // The call manager is told first. RTP is stopped next, and the 200 is sent last. Each
        // step's failure is only logged, so the later steps still run.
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
            // The 200 carries our own Contact.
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

    private static void handleMwiNotify(String notifyBody) {
        try {
            // Uses the same parsing as the simple-message-summary branch of
            // handleIncomingRequest2. A missing field makes substring throw, and the catch only
            // logs it.
            String voicemailMsg = notifyBody.substring(notifyBody.indexOf("Voice-Message"));
            int waitingStart = notifyBody.indexOf("Messages-Waiting");
            int waitingEnd = notifyBody.indexOf("Message-Account");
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
            SipService.getInstance().updateVoiceMailStatus(voicemailParts[1], isMessageWaiting);
        } catch (Exception e) {
            if (DebugFlags.enabled)
                StringUtils.getLogger().log(4, new StringBuilder(
                        "Error processing MWI Notify: ").append(e.toString()).toString());
        }
    }

    private void setSubstituteSourceUsage(boolean substitute) {
        // With no manager, the change is logged and dropped.
        if (rtpManager == null) {
            if (DebugFlags.enabled)
                StringUtils.getLogger().log(3, "rtpManager is null, not changing RTP media substitute source usage");
            return;
        }
        rtpManager.setSubstituteSource(substitute);
    }

    public static void noop() {
    }

    private void handleIncomingRequest(SipRequest request) {
        // Answers with 200 and our own Contact.
        sendOkResponse(request, false);
    }

    /**
     * Both XML handlers are synchronized on this helper, so the single shared DocumentBuilder is
     * never used by both at once.
     */
    private synchronized void handleIncomingPresenceInvitation2(String xmlPayload) {
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(xmlPayload.getBytes());
            // Every external entity or DTD reference resolves to empty text instead of being
            // loaded. The resolver is set again before each parse, because reset() below returns
            // the builder to its original configuration.
            documentBuilder.setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            Document xmlDoc = documentBuilder.parse(bis);
            // Returns the builder to its original configuration, which also removes the resolver
            // set above.
            documentBuilder.reset();
            try {
                bis.close();
            } catch (Exception e) {
            }
            // Without an <invitation> element the payload is logged and ignored.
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
            // Only the first <id> element is passed on, to StringUtils.handleIdElement.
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

    private void handleIncomingReInvite(SipRequest request)
            throws IOException {
        if (DebugFlags.enabled)
            StringUtils.getLogger().log(1, "Handling incoming re-Invite.");
        // The transaction id is stored so that the ACK that follows, if it carries SDP, can be
        // matched to this re-INVITE.
        reInviteId = request.getTransactionId();
        // The answer reuses the current rtpPort, so the local media port stays the same throughout
        // the call.
        String responseSdp = respond200ToPeerInvite(request, rtpPort);
        // A null return, for a re-INVITE without a body, leaves media unchanged, because applySdp
        // returns at once on empty input.
        applySdp(responseSdp);
    }

    private synchronized void handleIncomingPresenceNotify2(String xmlPayload) {
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(xmlPayload.getBytes());
            documentBuilder.setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            Document xmlDoc = documentBuilder.parse(bis);
            documentBuilder.reset();
            try {
                bis.close();
            } catch (Exception e) {
            }
            // Only the first <presentity> element is used.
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
            // Flag 2 is Pattern.CASE_INSENSITIVE. Example: "sip:2002@host;transport=udp" gives
            // "2002@host". Without a match the raw attribute is kept.
            Matcher m = Pattern.compile("sip:([^;]*)", 2).matcher(uri);
            boolean find = m.find();
            if (DebugFlags.enabled)
                StringUtils.getLogger().log(0, new StringBuilder("presentityUri matched sip: regex: ").append(find).toString());
            if (find) {
                uri = m.group(1);
            }
            if (DebugFlags.enabled)
                StringUtils.getLogger().log(0, new StringBuilder("presentityUri extracted: ").append(uri).toString());
            // The state comes from the "status" attribute of the first <status> element.
            NodeList statusList = xmlDoc.getElementsByTagName("status");
            if (statusList.getLength() <= 0) {
                if (DebugFlags.enabled)
                    StringUtils.getLogger().log(3, "handleIncomingPresenceNotify() no status element found, give up");
                return;
            }
            Element statusEntry = (Element) statusList.item(0);
            String statusStr = statusEntry.getAttribute("status");
            if (DebugFlags.enabled)
                StringUtils.getLogger().log(0, new StringBuilder("status attribute: ").append(statusStr).toString());
            // 1: available, 2: away, 3: busy, 4: extended away, 5: not open
            int contactState;
            if (statusStr.equalsIgnoreCase("open")) {
                // The parser is not namespace-aware, so tags are matched by their literal "rpid:"
                // prefix. The checks run in order: unknown, away, dnd, busy, xa, and the first
                // found wins.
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
                // Any status other than "open", including an empty attribute, gives state 5.
                contactState = 5;
            }
            // The contact is found by the extracted URI, such as "2002@host".
            ContactsHandler.setContactState(uri, contactState);
        } catch (Exception e2) {
            if (DebugFlags.enabled)
                StringUtils.getLogger().log(4, new StringBuilder(
                        "Exception in handleIncomingPresenceNotify(): ").append(e2.toString()).toString());
        }
    }

    private void handleAck(SipRequest request) {
        // A missing Content-Length counts as 0. A non-numeric one makes parseInt throw out of this
        // method.
        String contentLength = request.getHeader("Content-Length");
        int length = 0;
        if (StringUtils.isNotEmpty(contentLength)) {
            length = Integer.parseInt(contentLength);
        }
        String sdpString = null;
        // A body that cannot be read leaves sdpString null, and applySdp then does nothing.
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
        // Unlike the ACK branch in handleIncomingRequest2, this path does not check the
        // transaction id against reInviteId.
        applySdp(sdpString);
    }

    private void applySdp(String sdp) {
        // Null or empty SDP changes nothing.
        if (StringUtils.isEmpty(sdp)) {
            return;
        }
        SdpParser sdpParser = new SdpParser(sdp);
        String remoteAddress = sdpParser.getRemoteIp();
        int remotePort = sdpParser.getRemotePort();
        int ptime = sdpParser.getPtime();
        // A ptime that isValidPtime rejects is replaced by the configured packet time before the
        // comparison below.
        if (!CallUtils.isValidPtime(ptime)) {
            ptime = Settings2.getPacketTime();
        }
        boolean tcpTunneling = sdpParser.isTcpTunnelingIndicated();
        // parseDirection throws for an unknown configured default, so a bad setting stops this
        // method here.
        int parseDirection = parseDirection(describeDirection(sdpParser));
        if (callListener2 != null) {
            if (!sdpParser.isSendOnlyIndicated() && !sdpParser.isInactiveIndicated()) {
                // Resume is reported only when the new direction is send/receive and the manager's
                // current direction is not. rtpManager must be non-null here.
                if (parseDirection == 2 && rtpManager.getDirection() != 2) {
                    CallListener listener = callListener2;
                    listener.onCallResumed();
                } else {
                    // Any other sendrecv or recvonly update makes no callback.
                    CallListener listener = callListener2;
                }
            } else {
                // A sendonly or inactive offer always reports onCallHeld when a listener is set.
                CallListener listener = callListener2;
                listener.onCallHeld();
            }
        }
        // Media restarts when any of these differs from the manager: peer address (only when one
        // is given), port, ptime, tunneling or direction.
        if ((StringUtils.isNotEmpty(remoteAddress) && !remoteAddress.equals(rtpManager.getPeerIp()))
                || remotePort != rtpManager.getPeerPort() || ptime != rtpManager.getPtime()
                || tcpTunneling != rtpManager.isTcpTunnelingEnabled() || parseDirection != rtpManager.getDirection()) {
            if (DebugFlags.enabled) {
                StringUtils.getLogger().log(1, "The SDP parameters have changed, restarting RTP players...");
            }
            // Example: the peer sends a=sendonly while the manager runs at direction 2. The new
            // direction 0 differs, so startCall runs with "receive".
            CallUtils.startCall(remoteAddress,
                    !sdpParser.isSendOnlyIndicated() && !sdpParser.isInactiveIndicated() ? describeDirection(sdpParser) : "receive",
                    remotePort, ptime, tcpTunneling);
        } else if (DebugFlags.enabled) {
            StringUtils.getLogger().log(1, "The relevant SDP parameters haven't changed, not restarting RTP players...");
        }
    }

    public static void init() {
    }

    private static PhoneNumberEntry parseCaller(String from) {
        String displayName;
        String encodedName;
        // Captures word characters, '%' and '+' between "<sip:" and '@'. For "\"Desk\"
        // <sip:200@host>" the number is "200".
        Matcher matcher = Pattern.compile("<sip:([\\w\\%\\+]*)@").matcher(from);
        if (!matcher.find()) {
            // A From without "<sip:...@" gives an entry with empty number and label.
            return new PhoneNumberEntry("", "");
        }
        String number = matcher.group(1);
        if (StringUtils.isEmpty((String) null)) {
            Matcher nameMatcher = Pattern.compile("([^<]*)<sip:").matcher(from);
            // The first pattern already matched "<sip:", so this find() always succeeds and
            // group(1) is safe to call.
            nameMatcher.find();
            // The display name is the text before "<sip:", cleaned and trimmed: "Desk" in the
            // example above.
            String name = StringUtils.cleanDisplayName(nameMatcher.group(1)).trim();
            try {
                // Encodes with the platform default charset and decodes as UTF-8. On a UTF-8
                // platform the text is unchanged.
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

    private void handleIncoming(RegistrationStateMachine registrationStateMachine) {
        // The listener type follows the server version: NotifyRequest for 602 and above,
        // InfoResponseListener otherwise.
        handoverGsmToSip(registrationStateMachine, isNewVersion() ? new NotifyRequest() : new InfoResponseListener());
    }

    private void handleInvite(SipRequest request) throws IOException {
        try {
            // Same decision order as the SDP INVITE branch of handleIncomingRequest2: VoIP busy,
            // then phone busy, then network allowed. Here the phone test uses the GSM-active and
            // on-hold flags instead of the idle state.
            ClipLogger.logIfEnabled("Received VoIP call Invite request from " + request.getHeader("From"));
            PhoneNumberEntry caller = parseCaller(request.getHeader("From"));
            if (DebugFlags.enabled) {
                StringUtils.getLogger().log(0, "getDiversionInfo()");
            }
            // Diversion details are only logged. They do not change how the call is handled.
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
                ClipLogger.logIfEnabled("VoIP call is diverted from number=" + divertedNumber + ", name=" + divertedName);
                if (DebugFlags.enabled) {
                    StringUtils.getLogger().log(0, "divertedNumber: " + divertedNumber);
                }
            }
            // A VoIP call already in progress gets 486 and nothing else.
            if (CallUtils.isCallInProgress()) {
                ClipLogger.logIfEnabled("VoIP call already in progress, responding with 486 BUSY HERE");
                if (DebugFlags.enabled) {
                    StringUtils.getLogger().log(1, "VoIP call already in progress, responding with 486 BUSY HERE");
                }
                sendBusyHere(request);
            } else {
                boolean gsmCallInProgress = false;
                try {
                    // A GSM call counts as busy only while it is active and not on hold. If the
                    // check throws, it is logged and the call is treated as not busy.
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
                    ClipLogger.logIfEnabled("GSM call already in progress, responding with 486 BUSY HERE");
                    if (DebugFlags.enabled) {
                        StringUtils.getLogger().log(1, "GSM call already in progress, responding with 486 BUSY HERE");
                    }
                    sendBusyHere(request);
                    // The busy caller is also reported as a missed call.
                    SipService.getInstance().notifyMissedCall(caller.number, caller.label);
                } else if (SipService.getInstance().registrationStateMachine.isWifiOnly()
                        || (SipService.getInstance().registrationStateMachine.canRegister() && Settings2.isVoipOver3gAllowed())) {
                    // Stored first, so BYE, decline or answer can find this request once the user
                    // acts.
                    this.inviteConnection = request;
                    SipService.getInstance().callNotifier.start();
                    // 100 Trying goes out without a Contact. 180 Ringing then carries our Contact.
                    request.initResponse(100);
                    request.removeHeader("Contact");
                    request.send();
                    request.initResponse(180);
                    request.removeHeader("Contact");
                    request.setHeader("Contact", buildContactHeader());
                    request.send();
                    // The incoming-call screen is shown only after both provisional responses are
                    // sent.
                    SipService.getInstance().showIncomingCall(caller.number, caller.label);
                } else {
                    // When neither Wi-Fi nor permitted 3G applies, the INVITE gets no response at
                    // all.
                    ClipLogger.logIfEnabled("Ignore incoming invite since we are not connected via wifi or 3G with voip over 3G enabled");
                    if (DebugFlags.enabled) {
                        StringUtils.getLogger().log(2, "Ignore incoming invite since we are not connected via wifi or 3G with voip over 3G enabled");
                    }
                }
            }
        } catch (RuntimeException e) {
            if (DebugFlags.enabled) {
                StringUtils.getLogger().log(4, "There was an error handling the incoming call: " + e.toString());
            }
            // The RuntimeException is rethrown after logging. handleInvite's own throws clause
            // covers only IOException.
            throw e;
        }
    }

    private static int parseDirection(String direction) {
        // Example: "send" gives 0, "receive" 1 and "send/receive" 2.
        int result = 0;
        if ("send".equals(direction)) {
            result = 0;
        } else if ("receive".equals(direction)) {
            result = 1;
        } else if ("send/receive".equals(direction)) {
            result = 2;
        } else {
            // Any other string, including null, throws. Every caller passes the result of
            // describeDirection.
            throw new IllegalArgumentException("Invalid direction: " + direction);
        }
        return result;
    }

    private static PhoneNumberEntry getCaller(SipRequest request) {
        return parseCaller(request.getHeader("From"));
    }

    private void sendDecline(SipRequest request) throws IOException {
        // Same sequence as declineCall, but it acts on the given request and lets exceptions
        // through.
        request.initResponse(603);
        request.removeHeader("Contact");
        request.setHeader("Contact", buildContactHeader());
        request.send();
    }

    private void handleSdpOffer(String sdp) throws RtpException, IOException {
        // Same steps as the tail of startIncomingCall: parse, apply the ptime fallback, then start
        // a new manager.
        SdpParser sdpParser = new SdpParser(sdp);
        String remoteAddress = sdpParser.getRemoteIp();
        int remotePort = sdpParser.getRemotePort();
        int ptime = sdpParser.getPtime();
        boolean tcpTunneling = sdpParser.isTcpTunnelingIndicated();
        if (DebugFlags.enabled) {
            StringUtils.getLogger().log(1, "other side wants to use tcptunneling: " + tcpTunneling);
        }
        if (!CallUtils.isValidPtime(ptime)) {
            if (DebugFlags.enabled) {
                StringUtils.getLogger().log(2, "other side sent ptime " + ptime + " but we can't handle it");
            }
            ptime = Settings2.getPacketTime();
            if (DebugFlags.enabled) {
                StringUtils.getLogger().log(2, "using ptime " + ptime + " instead");
            }
        } else if (DebugFlags.enabled) {
            StringUtils.getLogger().log(1, "other side sent ptime " + ptime + " which we can handle, using that");
        }
        startRtp3(describeDirection(sdpParser), remoteAddress, remotePort, ptime, tcpTunneling);
    }

    private void sendBusyHere(SipRequest request) throws IOException {
        // 486 Busy Here with our Contact in place of the request's.
        request.initResponse(486);
        request.removeHeader("Contact");
        request.setHeader("Contact", buildContactHeader());
        request.send();
    }

    private String buildSdpOffer(SipRequest request) throws IOException {
        // Random RTP port, moved to an even number
        int nextInt = new Random().nextInt(Settings2.getDefaultRtpPortStart()) + Settings2.getDefaultRtpPort();
        // Example: 10001 is moved to 10002 before the 200 OK is built. The return value is the
        // peer's SDP, not our offer.
        return respond200ToPeerInvite(request, nextInt + nextInt % 2);
    }

    private void sendRinging(SipRequest request) throws IOException {
        // Sends 100 without a Contact, then 180 with ours, as handleInvite does.
        request.initResponse(100);
        request.removeHeader("Contact");
        request.send();
        request.initResponse(180);
        request.removeHeader("Contact");
        request.setHeader("Contact", buildContactHeader());
        request.send();
    }

    private void handleIncomingRequest2(SipRequest inviteRequest) {
        String contentType = null;
        String contentLengthHeader = null;
        String incomingBody = null;
        InputStream inStream = null;
        try {
            if (DebugFlags.enabled) {
                StringUtils.getLogger().log(0, "notifyRequest");
            }
            // Every INFO request, whatever its body, gets 200 with our Contact in the final else
            // branch.
            if (!inviteRequest.getMethod().equals("INFO")) { //$NON-NLS-1$
                contentType = inviteRequest.getHeader("Content-Type");

                // No Content-Type means no body is read. The method name alone decides the reply.
                if (StringUtils.isEmpty(contentType)) {
                    if (DebugFlags.enabled) {
                        StringUtils.getLogger()
                                .log(0, "calling handleIncomingRequestNoContentBody, request type = " + inviteRequest.getMethod());
                    }
                    if ("BYE".equalsIgnoreCase(inviteRequest.getMethod())) {
                        handleIncomingByeRequest(inviteRequest);
                    } else if ("CANCEL".equalsIgnoreCase(inviteRequest.getMethod())) {
                        // The call is ended (ringing stopped, missed call noted) before the 200 OK
                        // is built, so this happens even if sending the response fails.
                        SipService.getInstance().callManager.onCancelReceived();

                        try {
                            inviteRequest.initResponse(200);
                            inviteRequest.removeHeader("Contact");
                            inviteRequest.setHeader("Contact", buildContactHeader());
                            inviteRequest.send();
                        } catch (Exception e) {
                            if (DebugFlags.enabled) {
                                StringUtils.getLogger().log(4, "Error sending OK response to cancel: " + e.toString());
                            }
                        }

                    } else if ("NOTIFY".equalsIgnoreCase(inviteRequest.getMethod())) {
                        // A NOTIFY without a body is answered 200 without any Contact header.
                        sendOkResponse(inviteRequest, true);

                    } else if ("INVITE".equalsIgnoreCase(inviteRequest.getMethod())) {
                        // An INVITE without a body is accepted only as a re-INVITE of the current
                        // call. Any other gets 603.
                        if (isCurrentInvite(inviteRequest)) {
                            handleIncomingReInvite(inviteRequest);
                        } else {
                            if (DebugFlags.enabled) {
                                StringUtils.getLogger()
                                        .log(3, "Error: Incoming INVITE without SDP data is no re-INVITE, ignoring");
                            }
                            // Not a re-INVITE, we do not support an incoming
                            // call without SDP data here!
                            sendDecline(inviteRequest);
                        }
                    } else if (!"ACK".equalsIgnoreCase(inviteRequest.getMethod())) {
                        // Any other method gets 200 with our Contact. An ACK without a
                        // Content-Type gets no reply.
                        sendOkResponse(inviteRequest, false);
                    }
                } else { // content type specified, content body expected
                    if (DebugFlags.enabled) {
                        StringUtils.getLogger().log(0,
                                "calling handleIncomingRequestWithContentBody, request type = " + inviteRequest.getMethod());
                    }

                    if (DebugFlags.enabled) {
                        StringUtils.getLogger().log(1,
                                "SipStackHelper.handleIncomingRequestWithContentBody: contentType = " + contentType);
                    }

                    // A BYE is handled the same way with or without a body.
                    if ("BYE".equalsIgnoreCase(inviteRequest.getMethod())) {
                        handleIncomingByeRequest(inviteRequest);
                    } else {

                        contentLengthHeader = inviteRequest.getHeader("Content-Length");
                        // Content-Length is required from here on. A missing value makes
                        // parseInt(null) throw NumberFormatException, which the outer catch logs
                        // without sending any reply.
                        int len = Integer.parseInt(contentLengthHeader);

                        // Content types are compared exactly and case-sensitively. A value with
                        // parameters, such as a charset suffix, does not match and ends in the 415
                        // branch.
                        if (contentType.equals("application/pidf+xml")) {
                            if (DebugFlags.enabled) {
                                StringUtils.getLogger().log(0, "contentType: application/pidf+xml");
                            }
                            InputStream is3 = inviteRequest.openContentInputStream();

                            byte[] ob;
                            try {
                                // The stream is closed even if reading fails.
                                ob = readContent(is3, len);
                            } finally {
                                is3.close();
                            }

                            String notifyPresence = new String(ob);
                            handleIncomingPresenceNotify2(notifyPresence);
                            // The presence update is applied first, and the 200 that follows has
                            // no Contact.
                            sendOkResponse(inviteRequest, true);

                        }

                        else if (contentType.equals("application/simple-message-summary")) {
                            if (DebugFlags.enabled) {
                                StringUtils.getLogger().log(0, "contentType: application/simple-message-summary");
                            }
                            InputStream is4 = inviteRequest.openContentInputStream();
                            // The summary is read and decoded with the platform default charset
                            // before parsing.
                            byte[] ob = readContent(is4, len);
                            String messages = new String(ob);

                            if (DebugFlags.enabled) {
                                StringUtils.getLogger().log(0, "notifyMessage: " + messages);
                            }
                            // Worked example: for a body with "Messages-Waiting: yes", then
                            // "Message-Account: ...", then "Voice-Message: 2/8 (0/2)", voice_msg
                            // runs from "Voice-Message" to the end and its second space-separated
                            // token gives vmInfo "2/8". new_voice_msg is "Messages-Waiting: yes"
                            // plus the line break, and its second token trims to "yes".
                            // Messages-Waiting must come before Message-Account, and each name
                            // must be followed by exactly one space. Without Message-Account,
                            // Messages-Waiting ends at its line break. If Voice-Message or
                            // Messages-Waiting is missing, substring throws, and the catch below
                            // only logs it.
                            try {
                                String vm_number = "Voice-Message";
                                int index1 = messages.indexOf(vm_number);
                                String voice_msg = messages.substring(index1);

                                String new_vm_number = "Messages-Waiting";
                                int index3 = messages.indexOf(new_vm_number);
                                int accountIndex = messages.indexOf("Message-Account");
                                if (accountIndex < 0) {
                                    accountIndex = messages.indexOf('\n', index3);
                                    if (accountIndex < 0) {
                                        accountIndex = messages.length();
                                    }
                                }
                                String new_voice_msg = messages.substring(index3, accountIndex);
                                String vm_split_message[] = voice_msg.split(" ");

                                String vmInfo = vm_split_message[1];
                                boolean bUnheardVms = false;
                                String new_vm_split_message[] = new_voice_msg.split(" ");
                                String new_vmInfo = new_vm_split_message[1].trim();
                                if (new_vmInfo.equalsIgnoreCase("yes")) {
                                    bUnheardVms = true;
                                }
                                SipService.getInstance().updateVoiceMailStatus(vmInfo, bUnheardVms);
                            } catch (Exception ex) {
                                if (DebugFlags.enabled) {
                                    StringUtils.getLogger().log(4, "Error processing MWI Notify: " + ex.toString());
                                }
                            }
                            // The 200 with our Contact is sent even when parsing failed.
                            sendOkResponse(inviteRequest, false);

                        } else if (contentType.equals("application/xml")) {
                            if (DebugFlags.enabled) {
                                StringUtils.getLogger().log(0, "contentType: application/xml");
                            }
                            InputStream inputStream5 = inviteRequest.openContentInputStream();
                            byte[] ob;
                            try {
                                ob = readContent(inputStream5, len);
                            } finally {
                                inputStream5.close();
                            }
                            String message = new String(ob);
                            
                            // check notify event type
                            boolean isCallReverseNotify = false;
                            boolean processCallReversePhase2 = false;
                            // The Event header decides how the XML body is handled. Leading and
                            // trailing spaces are trimmed before comparing.
                            String event = inviteRequest.getHeader("Event");
                            if (StringUtils.isNotEmpty(event)) {
                                event = event.trim();
                                if ("JalretoCallReverseNotify".equalsIgnoreCase(event)) {
                                    isCallReverseNotify = true;
                                    
                                    String errormsg = null;
                                    LogLevel errorLevel = LogLevel.INFO;
                                    // The first condition that holds gives the rejection reason:
                                    // call reverse disabled, roaming, a VoIP call active or
                                    // ringing, or no reverse number configured. Only the last is
                                    // logged at error level.
                                    if (!Settings2.isCallReverseEnabled()) {
                                        errormsg = "Call reverse disabled, no call reverse";
                                    } else if (NetworkState.isRoaming()) {
                                        errormsg = "Phone is in roaming state, no call reverse";
                                    } else if (CallUtils.isCallActiveOrIncoming()) {
                                        errormsg = "VoIP call currently ongoing, no call reverse";
                                    } else if (StringUtils.isEmpty(Settings2.getCallReverseNumber())) {
                                        errormsg = "No Reverse Call Number configured, cannot perform Call Reverse";
                                        errorLevel = LogLevel.ERROR;
                                    }
                                    
                                    if (errormsg != null) {
                                        StringUtils.log("FmcCallReverseHandler", errormsg, errorLevel);
                                    } else {
                                        processCallReversePhase2 = true;
                                    }
                                }
                            }
                            
                            if (DebugFlags.enabled) {
                                StringUtils.getLogger().log(0, "eventHeader: [" + event + "]");
                            }

                            // answer a CallReverseNotify with accepted or rejected
                            if (isCallReverseNotify) {
                                // An accepted request gets 200 with X-Jalreto-CallReverse
                                // "accepted". A refused one gets 406 with "rejected".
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
                                // Every other XML NOTIFY is answered 200 before its event is
                                // examined.
                                inviteRequest.initResponse(200);
                                inviteRequest.removeHeader("Contact");
                                inviteRequest.setHeader("Contact", buildContactHeader());
                                inviteRequest.send();
                            }

                            if (isCallReverseNotify) {
                                if (DebugFlags.enabled) {
                                    StringUtils.getLogger().log(0, "NOTIFY CallReverseNotify received: " + message);
                                }
                                
                                if (processCallReversePhase2) {
                                    try {
                                        AlertParser parser = new AlertParser(message);
                                        List alerts = parser.getAlerts();
                                        // Call reverse starts only when the body holds exactly one
                                        // alert and that alert's type is "CallReverse".
                                        if (alerts.size() == 1) {
                                            Alert alert = (Alert) alerts.get(0);
                                            if ("CallReverse".equals(alert.getType())) {
                                                String displayName = null;
                                                if (StringUtils.isNotEmpty(alert.getNumber())) {
                                                    // Name lookup order: address book by number, then
                                                    // the alert's name, then its number, then "Unknown".
                                                    displayName = StringUtils.lookupContactName(alert.getNumber());
                                                    StringUtils.log("FmcCallReverseHandler", "name found in address book?: " + displayName, LogLevel.DEBUG);
                                                }
                                                    
                                                if (StringUtils.isEmpty(displayName)) {
                                                    if (StringUtils.isNotEmpty(alert.getName())) {
                                                        displayName = alert.getName();
                                                        StringUtils.log("FmcCallReverseHandler", "using name from NOTIFY request: " + displayName, LogLevel.DEBUG);
                                                    } else if (StringUtils.isNotEmpty(alert.getNumber())) {
                                                        displayName = alert.getNumber();
                                                        StringUtils.log("FmcCallReverseHandler", "using number from NOTIFY request as name: " + displayName, LogLevel.DEBUG);
                                                    } else {
                                                        displayName = "Unknown";
                                                        StringUtils.log("FmcCallReverseHandler", "No name or number found", LogLevel.DEBUG);
                                                    }
                                                }
                                            
                                                // A missing number is passed on as "Unknown".
                                                String phonenumber = alert.getNumber();
                                                if (StringUtils.isEmpty(phonenumber)) {
                                                    phonenumber = "Unknown";
                                                }
                                            
                                                SipService.getInstance().startCallReverse(phonenumber, displayName);
                                            } else {
                                                StringUtils.log("FmcCallReverseHandler", "Request does not contain a \"CallReverse\" Alert, aborting...", LogLevel.ERROR);
                                            }
                                        } else {
                                            StringUtils.log("FmcCallReverseHandler", "Number of alerts != 1, NOT processing call reverse request.", LogLevel.ERROR);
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
                                    if (DebugFlags.enabled) {
                                        StringUtils.getLogger().log(0, "NOTIFY application/xml received: " + message);
                                    }
                                    
                                    // The raw XML body is handed to SipService for feature
                                    // handling.
                                    SipService.getInstance().handleFeatureNotify(message);
                                } else {
                                    if (DebugFlags.enabled) {
                                        // An unknown event is only logged. The 200 has already
                                        // been sent.
                                        StringUtils.getLogger().log(4, "Unknown notify event type: " + event);
                                    }
                                }
                            }
                        }

                        else if (contentType.equals(SDP_CONTENT_TYPE)) {
                            if ("INVITE".equalsIgnoreCase(inviteRequest.getMethod())) {
                                // An SDP INVITE whose Call-ID matches the current call is a
                                // re-INVITE. Any other starts a new incoming call.
                                if (isCurrentInvite(inviteRequest)) {
                                    handleIncomingReInvite(inviteRequest);
                                } else {
                                    try {
                                        ClipLogger.logIfEnabled("Received VoIP call Invite request from " + inviteRequest.getHeader("From"));
                                        PhoneNumberEntry caller = parseCaller(inviteRequest.getHeader("From"));

                                        // Check if Call is diverted
                                        if (DebugFlags.enabled) {
                                            StringUtils.getLogger().log(0, "getDiversionInfo()");
                                        }
                                        String diversionInfo[] = CallUtils.getDiversionInfo(inviteRequest);
                                        if (diversionInfo != null) {
                                            if (DebugFlags.enabled) {
                                                StringUtils.getLogger().log(0, "diversionInfo != null");
                                            }
                                            String divertedName = diversionInfo[0];
                                            if (DebugFlags.enabled) {
                                                StringUtils.getLogger().log(0, "divertedName: " + divertedName);
                                            }
                                            String divertedNumber = diversionInfo[1];
                                            ClipLogger.logIfEnabled("VoIP call is diverted from number=" + divertedNumber + ", name="
                                                + divertedName);
                                            if (DebugFlags.enabled) {
                                                StringUtils.getLogger().log(0, "divertedNumber: " + divertedNumber);
                                            }
                                        }

                                        // Returning here skips every other check, so a VoIP call
                                        // in progress always wins over the phone state.
                                        if (CallUtils.isCallInProgress()) {
                                            // send a 486 Busy Here response and return
                                            ClipLogger.logIfEnabled("VoIP call already in progress, responding with 486 BUSY HERE");
                                            if (DebugFlags.enabled) {
                                                StringUtils.getLogger().log(1,
                                                    "VoIP call already in progress, responding with 486 BUSY HERE");
                                            }
                                            sendBusyHere(inviteRequest);

                                            return;
                                        }
                                        boolean phoneBusy = false;
                                        try {
                                            // The phone counts as busy only when telephony is
                                            // available and not idle. An exception during the
                                            // check counts as not busy.
                                            if (SipService.getInstance().isTelephonyAvailable()) {
                                                phoneBusy = !SipService.getInstance().isPhoneIdle();
                                            }
                                        } catch (Exception e) {
                                            StringUtils.logException("FmcSipStackHelper", e);
                                            phoneBusy = false;
                                        }

                                        if (phoneBusy) {
                                            ClipLogger.logIfEnabled("GSM call already in progress, responding with 486 BUSY HERE");
                                            if (DebugFlags.enabled) {
                                                StringUtils.getLogger().log(1,
                                                    "GSM call already in progress, responding with 486 BUSY HERE");
                                            }
                                            // A GSM call is in progress, send BUSY here.
                                            sendBusyHere(inviteRequest);
                                            // A caller turned away for a busy phone is also
                                            // recorded as a missed call.
                                            SipService.getInstance().notifyMissedCall(caller.number, caller.label);
                                            return;
                                        }

                                        // We ignore an incoming invite when we
                                        // are not connected via wifi or voip
                                        // over
                                        // 3G has not been allowed.
                                        if (!SipService.getInstance().registrationStateMachine.isWifiOnly()
                                                && !(SipService.getInstance().registrationStateMachine.canRegister() && Settings2.isVoipOver3gAllowed())) {
                                            // No response is sent in this case, and the INVITE is
                                            // simply left unanswered.
                                            ClipLogger
                                                .logIfEnabled("Ignore incoming invite since we are not connected via wifi or 3G with voip over 3G enabled");
                                            if (DebugFlags.enabled) {
                                                StringUtils.getLogger()
                                                        .log(2,
                                                            "Ignore incoming invite since we are not connected via wifi or 3G with voip over 3G enabled");
                                            }
                                            return;
                                        }

                                        // The request becomes the current dialog before any
                                        // response is sent, so BYE and decline can use it.
                                        this.inviteConnection = inviteRequest;
                                        SipService.getInstance().callNotifier.start();
                                        inviteRequest.initResponse(100);
                                        inviteRequest.removeHeader("Contact");
                                        inviteRequest.send();

                                        // Send a 180 Ringing response
                                        inviteRequest.initResponse(180);
                                        inviteRequest.removeHeader("Contact");
                                        inviteRequest.setHeader("Contact", buildContactHeader());
                                        inviteRequest.send();

                                        SipService.getInstance().showIncomingCall(caller.number, caller.label);

                                    } catch (RuntimeException e) {
                                        if (DebugFlags.enabled) {
                                            StringUtils.getLogger().log(4,
                                                "There was an error handling the incoming call: " + e.toString());
                                        }
                                        throw e;
                                    }
                                }
                            } else if ("ACK".equalsIgnoreCase(inviteRequest.getMethod())) {
                                // Only an ACK that belongs to the re-INVITE stored in reInviteId
                                // changes media. Any other SDP ACK is logged and ignored.
                                if (inviteRequest.getTransactionId() != reInviteId) {
                                    // Not part of the pending re-INVITE transaction
                                    if (DebugFlags.enabled) {
                                        StringUtils.getLogger()
                                                .log(3,
                                                    "Error: Incoming ACK with SDP data does not belong to a re-INVITE transaction, ignoring");
                                    }
                                    return;
                                }

                                contentLengthHeader = inviteRequest.getHeader("Content-Length");
                                int contentLength = 0;
                                if (StringUtils.isNotEmpty(contentLengthHeader)) {
                                    contentLength = Integer.parseInt(contentLengthHeader);
                                }
                                String sdpString = null;
                                // Without a body, sdpString stays null and applySdp does nothing.
                                if (contentLength > 0) {
                                    try {
                                        inStream = inviteRequest.openContentInputStream();
                                        byte[] c = readContent(inStream, contentLength);
                                        sdpString = new String(c);

                                        if (DebugFlags.enabled) {
                                            if (DebugFlags.enabled) {
                                                StringUtils.getLogger().log(1, "sdpString " + sdpString);
                                            }
                                        }

                                    } catch (IOException e) {
                                        if (DebugFlags.enabled) {
                                            StringUtils.getLogger().log(4,
                                                "Exception while reading SDP data from ACK: " + e.toString());
                                        }
                                    } finally {
                                        if (inStream != null) {
                                            try {
                                                inStream.close();
                                            } catch (IOException e) {
                                                if (DebugFlags.enabled) {
                                                    StringUtils.getLogger().log(4,
                                                        "Exception while closing input stream: " + e.toString());
                                                }
                                            }
                                        }
                                    }
                                }
                                // The ACK's SDP may restart media or report hold and resume
                                // through applySdp.
                                applySdp(sdpString);
                            }

                        } else {
                            // else: unsupported content type found, send
                            // a 415 Unsupported Media Type
                            if (contentType.equals("text/html")) {
                                // Only MESSAGE requests are handled as chat here. Other methods
                                // with text/html get no reply.
                                if (inviteRequest.getMethod().equalsIgnoreCase("MESSAGE")) {
                                    if (DebugFlags.enabled) {
                                        StringUtils.getLogger().log(1, "FmcSipStackHelper.handleIncomingMessage() invoked");
                                    }

                                    String fromTitleAddress = inviteRequest.getHeader("From");
                                    String firstSplitter = ":";
                                    // Takes the text between the first ':' and the next '>'. For a
                                    // From value of the form Name <sip:user@host> this yields
                                    // user@host. Without a '>' it ends at the next ';' or at the
                                    // end of the value.
                                    int sp1 = fromTitleAddress.indexOf(firstSplitter);
                                    // If there is no ':', sp1 is -1 and start is 0, so the whole
                                    // From value up to '>' or ';' is taken.
                                    int start = sp1 + 1;
                                    int end = fromTitleAddress.indexOf(">", start);
                                    if (end < 0) {
                                        end = fromTitleAddress.indexOf(';', start);
                                        if (end < 0) {
                                            end = fromTitleAddress.length();
                                        }
                                    }
                                    String uriinfo = fromTitleAddress.substring(start, end);

                                    // Sender of this IM found in local contacts?
                                    Contact senderContact = ContactsHandler.findContact(uriinfo);

                                    // Reads up to Content-Length bytes. The stream is not closed
                                    // on this path.
                                    InputStream is3 = inviteRequest.openContentInputStream();
                                    byte[] ob = readContent(is3, len);
                                    try {
                                        // The body is decoded as UTF-8. If that failed,
                                        // incomingBody would stay null and an empty message would
                                        // be delivered.
                                        incomingBody = new String(ob, "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        if (DebugFlags.enabled) {
                                            StringUtils.getLogger()
                                                    .log(4,
                                                        "UnsupportedEncodingException in FmcSipStackHelper.handleIncomingMessage(), Exception: "
                                                            + e.toString());
                                        }
                                    }

                                    if (DebugFlags.enabled) {
                                        StringUtils.getLogger().log(1, "@" + uriinfo + " says: " + incomingBody);
                                    }

                                    InstantMessage imObj = new InstantMessage(uriinfo, senderContact, incomingBody);
                                    if (DebugFlags.enabled) {
                                        StringUtils.getLogger().log(1, "FmcInstantMessage.notifyListeners() invoked");
                                    }

                                    ChatController chatController = SipService.getInstance().chatController;
                                    new Object();
                                    ChatController.notifyIncomingMessage(imObj);

                                    // The 200 is sent after the listeners have been notified and
                                    // carries no Contact.
                                    sendOkResponse(inviteRequest, true);
                                }
                            }

                            else if (contentType.equals("application/b2bua-group-call")) {
                                // Ignore fmc group pickup, whenever voip call is dialing or in progress.
                                // Do not execute further statements.
                                if (CallUtils.isCallActiveOrIncoming()) {
                                    // A pickup NOTIFY that arrives during an active or ringing
                                    // VoIP call gets no reply.
                                    if (DebugFlags.enabled) {
                                        StringUtils.getLogger().log(1, "voip call dialing or in progress, ignore pickup notify");
                                    }
                                    return;
                                }
                                // the payload is read but not evaluated
                                try {
                                    // The body is read to drain it and then dropped. A read
                                    // failure is logged and the 200 is still sent.
                                    inStream = inviteRequest.openContentInputStream();
                                    byte[] c = readContent(inStream, len);
                                    new String(c);
                                } catch (Exception ex) {
                                    if (DebugFlags.enabled) {
                                        StringUtils.getLogger().log(4, "Error reading incoming group pickup notify: " + ex.toString());
                                    }
                                }

                                // send OK response
                                try {
                                    inviteRequest.initResponse(200);
                                    inviteRequest.removeHeader("Contact");
                                    inviteRequest.setHeader("Contact", buildContactHeader());
                                    inviteRequest.send();
                                } catch (Exception ex) {
                                    if (DebugFlags.enabled) {
                                        StringUtils.getLogger().log(4,
                                            "Error sending OK response to incoming group pickup notify: " + ex.toString());
                                    }
                                }

                            }

                            else {
                                if (DebugFlags.enabled) {
                                    StringUtils.getLogger().log(2, "Response with unsupported media type received");
                                }
                                // Any other content type gets 415 with our Contact.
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
                inviteRequest.initResponse(200);
                inviteRequest.removeHeader("Contact");
                inviteRequest.setHeader("Contact", buildContactHeader());
                inviteRequest.send();
            }
        } catch (Exception ex) {
            // A failure at any point is logged here. Depending on where it happened, the request
            // may have received no reply.
            if (DebugFlags.enabled) {
                StringUtils.getLogger().log(4, "Error handling incoming request: " + ex.toString());
            }
        }
    }

    private static byte[] readContent(InputStream in, int length) throws IOException {
        // A negative length throws IOException. A length of 0 returns an empty array without
        // reading.
        if (length < 0) {
            throw new IOException("Invalid Content-Length: " + length);
        }
        byte[] buffer = new byte[4096];
        // The initial buffer size is the smaller of the expected length and 4096, which keeps
        // large lengths from being allocated up front.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, buffer.length));
        int remaining = length;
        while (remaining > 0) {
            // Example: a length of 10000 is read in chunks of up to 4096, 4096 and 1808 bytes.
            // Each read asks for at most the bytes still missing.
            int n = in.read(buffer, 0, Math.min(buffer.length, remaining));
            // At end of stream the loop stops, so the result can be shorter than the declared
            // length without an error.
            if (n < 0) {
                break;
            }
            out.write(buffer, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Called by the stack when a request arrives on the notifier. The request is taken with
     * acceptAndOpen() and handed to the dispatcher.
     */
    @Override
    public final void notifyRequest(SipConnection sipConnectionNotifier) {
        SipRequest request = null;

        try {
            if (DebugFlags.enabled) StringUtils.getLogger().log(0, "fmcsipstackhelper.notifyrequest() called");
            // Takes the pending request from the connection that openSipConnection registered this
            // listener on.
            request = sipConnectionNotifier.acceptAndOpen();
            if (request == null) {
                throw new NullPointerException("sipConnectionNotifier.acceptAndOpen() returned null");
            }
            // Every reply and state change for the request happens inside handleIncomingRequest2.
            // Its own catch already logs most failures.
            handleIncomingRequest2(request);
        }
        catch (Exception cause) {
            if (DebugFlags.enabled) {
                StringUtils.getLogger().log(4, "Error handling incoming request: " + cause.toString());
            }
        }
    }
}
