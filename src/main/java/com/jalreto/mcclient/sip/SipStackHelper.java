package com.jalreto.mcclient.sip;

import com.jalreto.compat.javax.microedition.io.ConnectionNotFoundException;
import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.call.CallListener;
import com.jalreto.mcclient.call.CallStateListener;
import com.jalreto.mcclient.media.AudioFrameSource;
import com.jalreto.mcclient.media.RtpManager;
import com.jalreto.mcclient.media.rtp.RtpException;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.stack.gov.nist.core.DebugFlags;
import com.jalreto.stack.gov.nist.core.SipParseException;
import com.jalreto.stack.gov.nist.microedition.sip.ClientConnectionImpl;
import com.jalreto.stack.gov.nist.microedition.sip.ConnectionFactory;
import com.jalreto.stack.gov.nist.microedition.sip.SipTransport;
import com.jalreto.stack.gov.nist.siplite.SessionParams;
import com.jalreto.stack.gov.nist.siplite.header.CSeqHeader;
import com.jalreto.stack.gov.nist.siplite.header.ExpiresHeader;
import com.jalreto.stack.gov.nist.siplite.header.Header;
import com.jalreto.stack.gov.nist.siplite.message.SipMessage;
import com.jalreto.stack.jsr.microedition.sip.api.SipConnectionNotifier;
import com.jalreto.stack.jsr.microedition.sip.api.SipDialog;
import com.jalreto.stack.jsr.microedition.sip.api.SipDialogHandle;
import com.jalreto.stack.jsr.microedition.sip.api.SipInvite;
import com.jalreto.stack.jsr.microedition.sip.api.SipResponseListener;
import com.jalreto.stack.jsr.microedition.sip.api.SipStackListener;
import com.jalreto.util.LogLevel;
import com.jalreto.util.StringUtils;
import java.io.IOException;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * SIP stack helper thread that interacts with the SIP stack.
 */
public final class SipStackHelper extends Thread implements SipStackListener
{
    /**
     * This block runs before the field declaration below, which has no initializer and so keeps
     * the value set here. If reading the setting fails, transport stays null until a
     * SipStackHelper is constructed.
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
     * buildContactHeader, buildSipUri and sendRegister dereference this, so it must be non-null
     * before any of them runs.
     */
    public static String transport;

    
    /**
     * Keys of the action parameter tables.
     */
    public static final String ACTION_PARAM_PUBLISH_RPID = 
        "ACTION_PARAM_PUBLISH_RPID";

    public static final String ACTION_PARAM_PUBLISH_DM_NOTE = 
        "ACTION_PARAM_PUBLISH_DM_NOTE";

    public static final String ACTION_PARAM_INVITING_PARTY = 
        "ACTION_PARAM_INVITING_PARTY";

    public static final String ACTION_PARAM_ACCEPT_INVITATION = 
        "ACTION_PARAM_ACCEPT_INVITATION";

    public static final String ACTION_PARAM_OUTCALL_FEATURE = 
        "ACTION_PARAM_OUTCALL_FEATURE";
    
    public static final String ACTION_PARAM_FMC_PHONE_CALL = 
        "ACTION_PARAM_FMC_PHONE_CALL";

    /**
     * Custom SIP header names.
     */
    public static final String X_JALRETO_INFO_REG = "X-Jalreto-InfoREG";
    public static final String X_JALRETO_TARGET = "X-Jalreto-Target";
    public static final String X_JALRETO_LICENSE = "X-Jalreto-License";
    public static final String X_JALRETO_CALL_REVERSE = "X-Jalreto-CallReverse";
    
    public static final String PIDF_CONTENT_TYPE = "application/pidf+xml";

    public static final String MWI_CONTENT_TYPE = "application/simple-message-summary";
    public static final String XML_CONTENT_TYPE = "application/xml";
    // Standard SDP content type
    public static final String SDP_CONTENT_TYPE = "application/sdp";
    public static final String HTML_CONTENT_TYPE = "text/html";

    public static final String GROUP_CALL_CONTENT_TYPE = "application/b2bua-group-call";
    
    // Tag used for logging
    private static final String TAG = "FmcSipStackHelper";

    /**
     * State and action codes share one range, 0 to 17, and no value is used twice.
     */
    public static final int STATE_NONE = 0;

    // Methods allowed in Allow header.
    private static final String ALLOWED_METHODS = "ACK,BYE,CANCEL,OPTIONS,NOTIFY,INFO,MESSAGE";

    public static final int ACTION_DEREGISTER = 1;
    public static final int STATE_REGISTERED = 2;
    public static final int ACTION_SEND_DTMF = 3;
    public static final int STATE_RINGING = 4;
    public static final int ACTION_SHUT_DOWN_STACK = 5;
    public static final int ACTION_CODE_6 = 6;
    public static final int STATE_ON_HOLD = 7;
    public static final int STATE_UNHOLDING = 8;
    public static final int ACTION_CANCEL_INVITE = 9;
    public static final int STATE_MUTED = 10;
    public static final int ACTION_CODE_11 = 11;
    public static final int ACTION_CODE_12 = 12;
    public static final int STATE_TERMINATING = 13;
    public static final int ACTION_SIP_PRESENCE_INVITATION_RESPONSE = 14;
    public static final int STATE_FAILED = 15;
    public static final int STATE_RETRY = 16;
    public static final int ACTION_CODE_17 = 17;

    public static final String ACTION_PARAM_REG_STATE_MACHINE = "ACTION_PARAM_REG_STATE_MACHINE";
    public static final String ACTION_PARAM_DTMFS_TO_SEND = "ACTION_PARAM_DTMFS_TO_SEND";
    public static final String ACTION_PARAM_CONNECTION_PARAMETERS = "ACTION_PARAM_CONNECTION_PARAMETERS";
    public static final String ACTION_PARAM_DEST_NUM = "ACTION_PARAM_DEST_NUM";
    public static final String ACTION_PARAM_JABBER_ID = "ACTION_PARAM_JABBER_ID";
    public static final String ACTION_PARAM_RESPONSE_LISTENER = "ACTION_PARAM_RESPONSE_LISTENER";
    public static final String ACTION_PARAM_MESSAGE_BODY = "ACTION_PARAM_MESSAGE_BODY";
    public static final String ACTION_PARAM_PUBLISH_BASIC_STATUS = "ACTION_PARAM_PUBLISH_BASIC_STATUS";
    
    private static String userName = Settings2.getSipUsername();
    private static String localDomain = Settings2.getSipRegistrar();
    /**
     * An empty port setting means 0. A non-numeric one throws NumberFormatException while the
     * class is being initialized.
     */
    private static int configPort = StringUtils.isEmpty(Settings2.getSipPort())
            ? 0
            : Integer.parseInt(Settings2.getSipPort());
    private static String serverHost = Settings2.getRegistrarAddress();
    private static int serverPort = StringUtils.isEmpty(Settings2.getSipPortValue())
            ? 0
            : Integer.parseInt(Settings2.getSipPortValue());
    private String localAddress = Settings2.getSipPassword();
    /**
     * The version literal contains no "@", so this always yields "Android MC Client #3.1.2
     * (3102)".
     */
    private static String userAgent = "Android MC Client #" + ("3.1.2".contains("@") ? " Manual Build" : "3.1.2 (3102)");

    protected static final Object RTP_LOCK = new Object();
    
    private SipConnectionNotifier sipConnection = null;
    private SipTransport stackConnector = null;
    
    public Hashtable pendingHeaders = new Hashtable();
    
    protected int rtpPort = -1;
    
    private DocumentBuilder documentBuilder;
     
    private int lastStatus = -1;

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
     * Media settings passed to the RTP manager.
     */
    private AudioFrameSource mediaConfig;

    /**
     * Run state of this thread.
     */
    private volatile boolean running = true;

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
    
    private int reInviteId = 0;

    /**
     * Constructor
     */
    public SipStackHelper()
    {
        // The thread is named after TAG.
        super(TAG);

        // make our XML parser
        try
        {
            // Parsed documents have their comments dropped, and no validation is done. On
            // ParserConfigurationException documentBuilder stays null, so any user of it must
            // check for null.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setIgnoringComments(true);
            dbf.setValidating(false);
            documentBuilder = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException pce)
        {
            // the parser stays null
        }

        // break out the SIP params
        StringUtils.log(TAG, "re-initializing SIP settings", LogLevel.DEBUG);
        // The shared static settings are read again here so that each new helper uses current
        // values. Because the fields are static, this overwrites the values seen by any earlier
        // instance.
        userName = Settings2.getSipUsername();
        localAddress = Settings2.getSipPassword();
        localDomain = Settings2.getSipRegistrar();
        configPort = StringUtils.isEmpty(Settings2.getSipPort()) ? 0 : Integer.parseInt(Settings2.getSipPort());
        serverHost = Settings2.getRegistrarAddress();
        serverPort = StringUtils.isEmpty(Settings2.getSipPortValue()) ? 0 : Integer.parseInt(Settings2.getSipPortValue());
        transport = Settings2.getTransportProtocol();
    }

    /**
     * This controller action invokes the SipStack and sends BYE, then stops RTP.
     */
    private void sendBye()    {
        // Sending the BYE and stopping RTP are in separate try blocks, so media is stopped even
        // when building or sending the BYE throws.
        try    {
            if(inviteConnection != null)
            {	
            	SipDialogHandle curSipDialog = inviteConnection.getCurrentDialog();
            	if(curSipDialog != null)
            	{
            		if (DebugFlags.enabled) StringUtils.getLogger().log(0, "calling curSipDialog.getNewClientConnection " );
            		
                SipInvite theByeSipInvite = curSipDialog.getNewClientConnection("BYE");
                if (DebugFlags.enabled) StringUtils.getLogger().log(0, "called curSipDialog.getNewClientConnection");
                
                if(theByeSipInvite == null)
                {
                    if (DebugFlags.enabled) StringUtils.getLogger().log(3, "Cant send BYE, sipDialog.getNewClientConnection returned null");
                    // This return leaves the method, so stopRtp2() below is not reached on this
                    // path.
                    return;
                }
                else
                {	
                    if (DebugFlags.enabled) StringUtils.getLogger().log(0, "calling addHeader ");
                    // A failed User-Agent header is logged and ignored so that the BYE still goes
                    // out.
                    try {
                        theByeSipInvite.addHeader("User-Agent", userAgent);
                    } catch (RuntimeException ex) {
                        if (DebugFlags.enabled) StringUtils.getLogger().log(4, "Exception adding User-Agent header to BYE request: " + ex.toString());
                    }
                    theByeSipInvite.setHeader("Contact", buildContactHeader());
                    if (DebugFlags.enabled) StringUtils.getLogger().log(0, "calling addCustomSipHeaders");
                    addCustomSipHeaders("BYE", theByeSipInvite);
            		    if (DebugFlags.enabled) StringUtils.getLogger().log(0, "calling send()");
            		    theByeSipInvite.send();
                }
            	}
            	else
            	{	
                    // These exceptions are caught at the end of this block and only logged. RTP is
                    // still stopped afterwards.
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
        
        try   {
            if (DebugFlags.enabled) StringUtils.getLogger().log(0, "sendByeAction calling stopRtp()");
            stopRtp2();
            if (DebugFlags.enabled) StringUtils.getLogger().log(0, "sendByeAction stopRtp() done");
        } catch (Exception ex)  {
            if (DebugFlags.enabled) StringUtils.getLogger().log(4, "Exception trying to stp rtp: " + ex.toString());
        }
    }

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

    private boolean isStackConnected()
    {
        // "Connected" means only that a stack connector has been set.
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
        try
        {
            // With no notifier, or if asking it for its port throws, the header falls back to port
            // 5060.
            if (sipConnection != null)
            {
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
        String ip = StringUtils.getLocalIp();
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
        // Runtime errors from the media layer are logged and do not propagate to the caller.
        try
        {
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
        // A null parser, or an SDP that signals no direction, falls back to the configured media
        // direction.
        if (parser == null)
        {
            return Settings2.getMediaDirection();
        }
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
            return "send";
        } else
        {
            return Settings2.getMediaDirection();
        }
    }

    /**
     * Helper method for creating a Sip URI
     */
    private static String buildSipUri(String targetId)
    {
        // Example: target 1001@host with transport udp gives <sip:1001@host;transport=UDP>. The
        // transport name is always upper-cased.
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
        try
        {
            SessionParams theParams = registrationStateMachine.sipStack;

            // if we don't have a connection make one
            if (sipConnection == null)
            {
                // The connection is opened before the request is built, because init() below and
                // the Contact port both depend on sipConnection.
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

            // A null stackConnector aborts the register. The exception is caught below and
            // reported as onRegError(-1).
            if (stackConnector == null)
            {
                throw new IllegalStateException("No valid stack connector ");
            }
            SipInvite registrationConnection = (SipInvite)ConnectionFactory
                    .createRequest(sipUri.toString(), theParams, stackConnector);

            registrationConnection.init("REGISTER", sipConnection);
            registrationConnection.setCredentials(Settings2.getUserName(), Settings2.getPassword(), localDomain);
            
            // Once a REGISTER has been sent, later ones are built from a copy of it rather than
            // from scratch, so Contact, User-Agent and custom headers carry over. Only
            // Authorization, CSeq, Expires and the two custom flags below are adjusted.
            if (this.registerRequest != null)
            {
            		SipMessage msg = (SipMessage)this.registerRequest.clone();
                if (msg == null) // the clone method would probably never return null
                    throw new RuntimeException("Cloning of register request failed.");

                // The old Authorization header is dropped so that credentials from an earlier
                // challenge are not replayed. setCredentials above supplies the current ones.
                if (msg.getHeader("Authorization") != null)
                {
                    msg.removeHeader("Authorization");
                }

                // use the next sequence number if it is the same as the last REGISTER message
                if (msg.getSequence() == registerRequest.getSequence())
                {
                    // A repeated REGISTER must carry a higher CSeq than the copied one. For
                    // example, with registerCseq at 1 the copy goes out with sequence 2.
                    CSeqHeader cseq = registerRequest.getCSeq();
                    cseq.setSequenceNumber(registerCseq + 1);
                    msg.setCSeq(cseq);
                }

                ExpiresHeader expHdr = (ExpiresHeader)msg
                        .getHeader("Expires");
                // Expires is rewritten on every copy, so an expiration of 0 turns a copy of a
                // normal REGISTER into a de-register.
                expHdr.setExpires(expiration);
          
                // Add an info reg header
                boolean hasInfoReg = msg.hasHeader(X_JALRETO_INFO_REG);
                // The InfoREG header ends up present exactly when shouldRegisterNow() is true.
                // Adding it only when absent and removing it otherwise keeps a reused copy from
                // gaining duplicates or keeping a stale flag.
                if (registrationStateMachine.shouldRegisterNow())
                {
                    if (!hasInfoReg)
                    {
                        Header infoRegHeader;
                        try
                        {
                            infoRegHeader = SipTransport.headerFactory.createHeader(X_JALRETO_INFO_REG, "enabled");
                        } catch (SipParseException iae)
                        {
                            // The parse failure is rethrown unchecked, and the final catch of this
                            // method turns it into onRegError(-1).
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

                // Same rule for the license header: it is present exactly when
                // isLicenseHeaderNeeded() is true.
                boolean hasLicense = msg.hasHeader(X_JALRETO_LICENSE);
                if (SipStackHelper.isLicenseHeaderNeeded())
                {
                    if (!hasLicense)
                    {
                        String licenseValue = StringUtils.getLicense();
                        Header licenseHeader;
                        try
                        {
                            licenseHeader = SipTransport.headerFactory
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
                ((ClientConnectionImpl)registrationConnection).setMessage(msg);
                this.setSipMessage(msg);               
            } else
            {
                // Allow is added only to a first-time de-register (expiration 0). The literal
                // equals ALLOWED_METHODS, so change both together.
                if (expiration == 0)
                {
                    registrationConnection.addHeader("Allow", "ACK,BYE,CANCEL,OPTIONS,NOTIFY,INFO,MESSAGE");
                }
                registrationConnection.addHeader("Contact", buildContactHeader());
                registrationConnection.addHeader("User-Agent", userAgent);
                registrationConnection.putHeader("Expires", String.valueOf(expiration));
                // Failures while adding the optional custom headers are logged and skipped, so the
                // REGISTER is still sent without them.
                try
                {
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
                    if (SipStackHelper.isLicenseHeaderNeeded())
                    {
                        registrationConnection.addHeader(X_JALRETO_LICENSE, StringUtils.getLicense());
                    }
                } catch (Exception ex)
                {
                    if (DebugFlags.enabled) StringUtils.getLogger().log(4, "Exception in possiblyAddLicenseHeader(): " + ex.toString());
                }
                addCustomSipHeaders("REGISTER", registrationConnection);
                StringBuffer buf = new StringBuffer(20);
                buf.append("sip:").append(serverHost).append(':').append(serverPort).append(";transport=").append(transport.toUpperCase());
                // The request URI is replaced by the registrar host and port, without the user
                // part used to create the request. For example, host reg, port 5060 and transport
                // udp give sip:reg:5060;transport=UDP.
                registrationConnection.setRequestUri(buf.toString());
            }
           
            // set listener
            if (registrationListener == null)
            {
                // One listener is kept across registrations and rebound only when a different
                // state machine is passed. This way responses reach the machine behind the latest
                // REGISTER.
                registrationListener = new RegisterResponseListener(registrationStateMachine, this);
            } else if (registrationListener.getRegistration() != registrationStateMachine)
            {
                registrationListener.setRegistration(registrationStateMachine);
            }

            // The same object receives both responses and dialog events.
            registrationConnection.setResponseListener(registrationListener);
            registrationConnection.setDialogListener(registrationListener);

            // send the request
            registrationConnection.send();
        } catch (ConnectionNotFoundException ex)
        {
            // Every failure path reports -1 to the state machine, so it hears of the failure even
            // when nothing was sent.
            if (DebugFlags.enabled) StringUtils.getLogger().log(4, "Connection not found:  " + ex.getMessage());
            registrationStateMachine.onRegError(-1);
        } catch (IOException ex)
        {
            StringUtils.log(TAG, "IOException trying to register/de-register: ", ex);
            registrationStateMachine.onRegError(-1);
        } catch (Exception e)
        {
            StringUtils.log(TAG, "Exception trying to register/de-register: ", e);
            registrationStateMachine.onRegError(-1);
        }
    }

    /**
     * Creates and starts the RTP manager.
     */
    private void startRtp2(int codec, String remoteHost, int remotePort, int packetTime, boolean isTcp) throws RtpException,
            IOException
    {
        if (DebugFlags.enabled) StringUtils.getLogger().log(1, "startRtp() called in sipstackhelper");

        // rtpPort is -1 until it is assigned, and it is passed unchanged as the local port.
        rtpManager = new RtpManager(codec, remoteHost, remotePort, rtpPort, packetTime, mediaConfig, isTcp,
                SipService.getInstance().config.pauseDetection,
                (byte)0);
        if (DebugFlags.enabled) StringUtils.getLogger().log(0, "startRtp() calling rtpManager.startRtp()");
        // rtpManager is assigned before startRtp() runs, so if starting throws, the field still
        // refers to the unstarted instance.
        rtpManager.startRtp();
    }

    private void initiateUnhold(UnholdResponseListener unholdInviteResponseListener)
    {
        try
        {
            if (DebugFlags.enabled) StringUtils.getLogger().log(0, "initiateUnholdAction() started: responseListener: "
                    + unholdInviteResponseListener);

            if (this.stackConnector == null)
            {
                if (DebugFlags.enabled) StringUtils.getLogger().log(3, "sip stack not initialized, cannot initiate re-invite");
                // On this path the listener is called, so a null listener throws here and the
                // catch below only logs it.
                unholdInviteResponseListener.logUnholdFailure("sip stack not initialized, cannot initiate re-invite");
            } else
            {
                String sdp;
                String localIp = stackConnector.getLocalHost();
                int packetTime = Settings2.getPacketTime();
                // The codec choice follows the same setting as in initiateHold.
                if (Settings2.isUlawCodec())
                {
                    sdp = SdpParser.buildG711Sdp(localIp, rtpPort, packetTime, CallUtils.isNetworkAllowed());
                } else
                {
                    sdp = SdpParser.buildIlbcSdp(localIp, rtpPort, packetTime, CallUtils.isNetworkAllowed());
                }
                sendReInvite(sdp, unholdInviteResponseListener);
            }
        } catch (Exception ex)
        {
            if (DebugFlags.enabled) StringUtils.getLogger().log(4, "Exception trying to send re-invite (unhold): " + ex.toString());
        }
    }

    private void initiateHold(HoldResponseListener holdInviteResponseListener)
    {
        try
        {
            if (DebugFlags.enabled) StringUtils.getLogger().log(0, "initiateHoldAction() started: responseListener: "
                    + holdInviteResponseListener);

            if (this.stackConnector == null)
            {
                // With no stack connector the hold attempt is only logged; unlike unhold, the
                // listener is not called.
                if (DebugFlags.enabled) StringUtils.getLogger().log(3, "sip stack not initialized, cannot initiate re-invite");
                
                if (DebugFlags.enabled) StringUtils.getLogger().log(3, new StringBuilder("Hold Failed: ").append(
                    "sip stack not initialized, cannot initiate re-invite").toString());
            
                
            } else
            {
                String sdp;
                String localIp = stackConnector.getLocalHost();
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
                    // This is the same offer with iLBC on payload 97 in its 30 ms mode.
                    sdp = new StringBuffer(450).append("v=0\n").append("o=MxSIP 0 0 IN IP4 ").append(localIp).append('\n')
                            .append("s=SIP Call\n").append("c=IN IP4 0.0.0.0\n").append("t=0 0\n").append("m=audio ")
                            .append(rtpPort).append(' ').append((CallUtils.isNetworkAllowed() ? "TCP/RTP/AVP" : "RTP/AVP")).append(" 97 101\n")
                            .append("a=rtpmap:97 iLBC/8000\n").append("a=rtpmap:101 telephone-event/8000\n")
                            .append("a=fmtp:97 mode=30\n").append("a=fmtp:101 0-15\n").append("a=ptime:")
                            .append(packetTime).append('\n').append("a=maxptime:").append(packetTime).append('\n')
                            .append("a=sendonly\n").toString();
                }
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
    private void enqueueInvite(RegistrationStateMachine regSm, SipResponseListener sipResponseListener, String invitingParty, boolean acceptInvitation)
    {
        Hashtable params = new Hashtable();
        // Hashtable rejects null keys and values, so regSm and invitingParty must be non-null. The
        // listener is put only when present, and a consumer must treat its absence as having no
        // listener.
        params.put(ACTION_PARAM_REG_STATE_MACHINE, regSm);
        params.put(ACTION_PARAM_INVITING_PARTY, invitingParty);
        // The flag is stored as the string "true" or "false", not as a Boolean.
        params.put(ACTION_PARAM_ACCEPT_INVITATION, "" + acceptInvitation);
        if (sipResponseListener != null)
        {
            params.put(ACTION_PARAM_RESPONSE_LISTENER, sipResponseListener);
        }
        // The action is only queued here, not carried out.
        actionQueue.put(new ResponseHeaders(ACTION_SIP_PRESENCE_INVITATION_RESPONSE, params));
    }

    /**
     * Sets the call listener--the class we report on events to--on this helper.
     * 
     * @param aListener
     *            the listener to be invoked on events of interest
     */
    private void setCallListener2(CallListener aListener)
    {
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
        this.mediaConfig = config;
    }

}
