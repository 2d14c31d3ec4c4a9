/*
 * Links SIP call control to the audio media layer. Public methods either wrap an action code and a
 * Hashtable of parameters in a ResponseHeaders and put it on actionQueue, or act directly on the
 * current RtpManager. RTP setup follows two paths. startRtpPrepare2 builds and starts a manager
 * with no remote endpoint under RTP_LOCK, and startRtpTraffic2 later passes it the remote values;
 * startIncomingCall instead hands the incoming connection and a chosen port to
 * respond200ToPeerInvite, parses the SDP string it returns and builds a fully configured manager
 * through startRtp3. The stop, restart, playback, pause and query methods all share the rtpManager
 * field; setRtpPaused and isRtpRunning require it to be set.
 */
package com.jalreto.mcclient.sip;

import com.jalreto.engine.base.api.error.SipStackException;
import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.media.AudioFrameSource;
import com.jalreto.mcclient.media.RtpManager;
import com.jalreto.mcclient.media.rtp.RtpException;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.util.PhoneNumberEntry;
import com.jalreto.util.StringUtils;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;

/**
 * Helper between the application and the SIP stack. It posts actions to its
 * action queue and controls the RtpManager of the current call.
 */
public final class SipStackHelper extends Thread implements com.jalreto.stack.a.a.a.a.n
{

    /** Comma-separated list of the SIP methods this client supports. */
    private static final String                 ALLOWED_METHODS = "ACK,BYE,CANCEL,OPTIONS,NOTIFY,INFO,MESSAGE";

    //////////// Action codes posted to the action queue.
    public static final int                             ACTION_DEREGISTER               = 1;
    /**
     * Codes 4 and 8 have no named constant: unregister and requestCallTeardown post them as
     * literals, while register posts ACTION_DEREGISTER (1).
     */
    public static final int                             ACTION_SEND_DTMF                                = 3;
    public static final int                             ACTION_SHUT_DOWN_STACK  = 5;
    public static final int                             ACTION_CODE_6                                   = 6;
    public static final int                             ACTION_CODE_11                                  = 11;
    public static final int                             ACTION_CODE_12                                  = 12;
    public static final int                             ACTION_CODE_17                                  = 17;
    
    /**
     * A parameter key of the same kind as the ACTION_PARAM_* strings that the posting methods
     * below use as Hashtable keys.
     */
    public static final String                    ACTION_PARAM_PUBLISH_BASIC_STATUS = "ACTION_PARAM_PUBLISH_BASIC_STATUS";

    /**
     * MIME type of an SDP body, as defined by the SDP standard.
     */
    public static final String                    SDP_CONTENT_TYPE                                   = 
        "application/sdp";

    /**
     * "3.1.2" contains no '@', so the conditional takes its second branch and the value is
     * "Android MC Client #3.1.2 (3102)"; the " Manual Build" suffix is produced only when the
     * version string contains '@'.
     */
    private static String                 userAgent                                               = "Android MC Client #"
                                                                                                                                        + ("3.1.2".contains("@")
                                                                                                                                                        ? " Manual Build"
                                                                                                                                                        : "3.1.2 (3102)");

    /** Connection to the SIP stack. */
    private com.jalreto.stack.gov.nist.microedition.a.k stackConnector;

    /** Connection of the incoming INVITE. */
    private com.jalreto.stack.a.a.a.a.e          inviteConnection;

    /** Connection of the outgoing INVITE. */
    private com.jalreto.stack.a.a.a.a.b          currentConnection;

    /** The REGISTER request. */
    private com.jalreto.stack.gov.nist.siplite.c.d registerRequest;

    /** Cseq counter of the REGISTER request. */
    private int                                   registerCseq;

    /**
     * Every posting method below builds a new Hashtable, wraps it with an action code in a
     * ResponseHeaders and puts it here, so the callers never wait for the action itself to run.
     */
    private final MessageQueue            actionQueue = new MessageQueue();

    /** Lock guarding creation and configuration of the rtpManager. */
    protected static final Object                           RTP_LOCK = new Object();

    /** Media configuration handed to the RtpManager. */
    private AudioFrameSource                          mediaConfig;

    /** Local RTP port handed to the RtpManager. */
    protected int                                 rtpPort;

    /**
     * The RtpManager is the object responsible for sending and listening to
     * RTP.
     */
    public RtpManager                            rtpManager;

    /** Protocol version of the server, reported by getServerProtocolVersion(). */
    private int serverProtocolVersion;

    /** Stores the REGISTER request and initialises the Cseq counter from it. */
    protected final void setRegisterRequest(com.jalreto.stack.gov.nist.siplite.c.d request)
    {
        // The request must be non-null, because its j() value is read on the next line to seed
        // registerCseq; incrementSequence then counts up from that seed.
        registerRequest = request;
        registerCseq = registerRequest.j();
    }

    /** Posts ACTION_SEND_DTMF with the digits to send to the action queue. */
    public final void sendDtmf(String dtmfs, RegistrationStateMachine regState,
                    com.jalreto.stack.a.a.a.a.c responseListener)
    {
        // Hashtable rejects null keys and values, so passing a null dtmfs, regState or
        // responseListener throws NullPointerException here, before anything is queued.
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
        // Every log call in this class is guarded by the same static boolean, so when it is false
        // none of the log strings are built.
        if (com.jalreto.stack.gov.nist.a.c.a)
        {
            StringUtils.getInstance().log(1, "startRtpTraffic() called in sipstackhelper");
        }
        // RTP_LOCK is static, so all helper instances share this one lock; holding it keeps this
        // method from reading rtpManager while startRtpPrepare2 is replacing it.
        synchronized (RTP_LOCK)
        {
            if (com.jalreto.stack.gov.nist.a.c.a)
            {
                StringUtils.getInstance().log(0,
                                "startRtpTraffic(): synchronized block entered by thread " + Thread.currentThread());
            }
            // The direction string is converted by parseDirection before the lock-protected check,
            // so a bad direction fails before rtpManager is touched.
            final int direction = parseDirection(loc_direction);
            // Only a manager created earlier, normally by startRtpPrepare2, is updated. The local
            // side comes from the rtpPort and mediaConfig fields, and the remote side from the
            // arguments.
            if (this.rtpManager != null)
            {
                //
                // configure the rtp session
                //
                this.rtpManager.updateSdp(direction, remoteAddress, remoteRtpPort, rtpPort, packetTime, mediaConfig,
                			SipService.getInstance().regStateMachine.commLog);
            }
            else
            {
                // With no manager the remote parameters are simply dropped; the caller gets no
                // exception and only a log line records it.
                if (com.jalreto.stack.gov.nist.a.c.a)
                {
                    StringUtils.getInstance().log(3, "startRtpTraffic(): existing RtpManager not found");
                }
            }
        }
        if (com.jalreto.stack.gov.nist.a.c.a)
        {
            StringUtils.getInstance().log(0,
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
        // Unlike startRtpTraffic2, this replaces rtpManager with a new manager that already knows
        // the remote address, port and packet time. It then starts the manager at once, with no
        // later configuration step.
        int direction = parseDirection(loc_direction);
        if (com.jalreto.stack.gov.nist.a.c.a)
            StringUtils.getInstance().log(1, "startRtp() called in sipstackhelper");
        // The final (byte)0 argument is the same as in startRtpPrepare2.
        this.rtpManager = new RtpManager(direction, remoteAddress, remoteRtpPort, rtpPort, packetProt, mediaConfig,
                        useTcpTunneling, SipService.getInstance().regStateMachine.commLog, (byte)0);
        if (com.jalreto.stack.gov.nist.a.c.a)
            StringUtils.getInstance().log(0, "startRtp() calling rtpManager.startRtp()");
        this.rtpManager.start();
    }

    /**
     * Creates and starts a new rtpManager without a remote side. Call
     * startRtpTraffic2 to configure it.
     */
    public final void startRtpPrepare2(final boolean useTcpTunneling) throws RtpException, IOException
    {
        if (com.jalreto.stack.gov.nist.a.c.a)
            StringUtils.getInstance().log(1, "startRtpPrepare() called in sipstackhelper");
        // The new manager is built and started inside RTP_LOCK, so startRtpTraffic2 waits until
        // start() has returned before it can reconfigure it.
        synchronized (RTP_LOCK)
        {
            if (com.jalreto.stack.gov.nist.a.c.a)
            {
                StringUtils.getInstance().log(0,
                                "startRtpPrepare(): synchronized block entered by thread " + Thread.currentThread());
            }
            // The manager is built with direction 2, an empty remote address and remote port 0;
            // the packet time comes from Settings2 rather than from a peer, because no SDP has
            // been parsed yet.
            this.rtpManager = new RtpManager(2, "", 0, rtpPort,
                            Settings2.getPacketTime(), mediaConfig, useTcpTunneling, SipService.getInstance().regStateMachine.commLog, (byte)0);

            if (com.jalreto.stack.gov.nist.a.c.a)
            {
                StringUtils.getInstance().log(0, "startRtpPrepare() calling rtpManager.startRtp()");
            }
            this.rtpManager.start();
        }
        if (com.jalreto.stack.gov.nist.a.c.a)
        {
            StringUtils.getInstance().log(0,
                            "startRtpPrepare(): synchronized block exited by thread " + Thread.currentThread());
        }
    }

    public final boolean isNewVersion()
    {
        // True for a server protocol version of 602 or above.
        return serverProtocolVersion >= 602;
    }
 
    /**
     * Posts ACTION_CODE_17 for the given registration state machine to the
     * action queue.
     * 
     * @param theDialog the registration state machine
     */
    public final void notifyRegStateChange(RegistrationStateMachine theDialog)
    {
        // A null theDialog makes Hashtable.put throw NullPointerException, so nothing is queued.
        Hashtable<String, RegistrationStateMachine> map = new Hashtable<String, RegistrationStateMachine>();
        map.put("ACTION_PARAM_REG_STATE_MACHINE", theDialog);
        ResponseHeaders serm = new ResponseHeaders(ACTION_CODE_17, map);
        actionQueue.put(serm);
    }

    /**
     * Pauses or resumes our rtpManager.
     */
    public final void setRtpPaused(final boolean rtpPaused)
    {
        // rtpManager must be set: only SipStackException is caught and printed, and any other
        // exception, including a NullPointerException when no manager exists, reaches the caller.
        try
        {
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
        // Runs on the caller's thread, but it only queues action 8 through requestCallTeardown.
        if (com.jalreto.stack.gov.nist.a.c.a)
        { StringUtils.getInstance().log(0, "teardownAfterUserEndedCall() called"); }
        try
        {
            // The catch below covers runtime failures raised while looking up the service or
            // building and queuing the action; these are logged, not rethrown.
            this.requestCallTeardown(SipService.getInstance().regStateMachine);
        }
        catch (RuntimeException rex)
        {
            String errorMsg = "WARNING: failed to send SIP BYE to other side: " + rex.toString();
            if (com.jalreto.stack.gov.nist.a.c.a)
            { StringUtils.getInstance().log(4, errorMsg); }
        }
    }

    /**
     * Posts ACTION_DEREGISTER for the given registration state machine to the
     * action queue.
     */
    public final void register(RegistrationStateMachine regState)
    {
        // The method name says register, but the code it posts is ACTION_DEREGISTER (1), not the
        // literal 4 used by unregister.
        Hashtable<String, RegistrationStateMachine> map = new Hashtable<String, RegistrationStateMachine>();
        map.put("ACTION_PARAM_REG_STATE_MACHINE", regState);
        ResponseHeaders serm = new ResponseHeaders(ACTION_DEREGISTER, map);
        actionQueue.put(serm);
    }

    /**
     * Posts action 4 for the given registration state machine to the action
     * queue.
     */
    public final void unregister(RegistrationStateMachine regState)
    {
        Hashtable<String, RegistrationStateMachine> map = new Hashtable<String, RegistrationStateMachine>();
        map.put("ACTION_PARAM_REG_STATE_MACHINE", regState);
        ResponseHeaders serm = new ResponseHeaders(4, map);
        actionQueue.put(serm);
    }

    /**
     * Posts action 8 for the given registration state machine to the action
     * queue.
     */
    public final void requestCallTeardown(RegistrationStateMachine regState)
    {
        Hashtable<String, RegistrationStateMachine> map = new Hashtable<String, RegistrationStateMachine>();
        map.put("ACTION_PARAM_REG_STATE_MACHINE", regState);
        // Unlike the other posting methods, this builds the ResponseHeaders inline, but the map
        // holds the same single ACTION_PARAM_REG_STATE_MACHINE entry.
        actionQueue.put(new ResponseHeaders(8, map));
    }

    /** We are done with the stack and want to free up resources */
    public final void shutDown(final RegistrationStateMachine regState)
    {
        if (com.jalreto.stack.gov.nist.a.c.a)
        {
            StringUtils.getInstance().log(1, "Sip stack helper " + Integer.toHexString(hashCode())
                            + " shutDown has been called");
        }
        // stopStack2 runs to completion on the calling thread before ACTION_SHUT_DOWN_STACK is
        // queued, so the queued action is always posted after it has returned.
        stopStack2();
        if (com.jalreto.stack.gov.nist.a.c.a)
        {
            StringUtils.getInstance().log(
                            0,
                            "Sip stack helper " + Integer.toHexString(hashCode())
                                            + " going to push ACTION_SHUT_DOWN_STACK to queue");
        }
        // The regState travels under the same key that the other posting methods use.
        final Hashtable<String, RegistrationStateMachine> map = new Hashtable<String, RegistrationStateMachine>();
        map.put("ACTION_PARAM_REG_STATE_MACHINE", regState);
        final ResponseHeaders serm = new ResponseHeaders(ACTION_SHUT_DOWN_STACK, map);
        actionQueue.put(serm);
        if (com.jalreto.stack.gov.nist.a.c.a)
        {
            StringUtils.getInstance().log(0,
                            "Sip stack helper " + Integer.toHexString(hashCode()) + "  pushed ACTION_SHUT_DOWN_STACK to queue");
        }
    }

    /**
     * Another party is calling us.
     */
    public final void startIncomingCall() throws RtpException, IOException
    {

        // The cast requires inviteConnection to also be an instance of m; otherwise
        // ClassCastException propagates, because this method has no catch.
        final com.jalreto.stack.a.a.a.a.m incomingSdpInviteRequest = (com.jalreto.stack.a.a.a.a.m) inviteConnection;

            // Random.nextInt(bound) returns 0 to bound-1, so the port falls in
            // [getDefaultRtpPort(), getDefaultRtpPort() + getDefaultRtpPortStart() - 1]. nextInt
            // throws IllegalArgumentException if getDefaultRtpPortStart() is not positive.
            final int port = new Random().nextInt(Settings2.getDefaultRtpPortStart()) + Settings2.getDefaultRtpPort();
            // port should always be even
            final int portPrime = port + port % 2;

            // The chosen even port goes to respond200ToPeerInvite, and the SDP string it returns
            // is what gets parsed below to find the remote media endpoint.
            String sdpContent = respond200ToPeerInvite(incomingSdpInviteRequest, portPrime);
            // The peer is cleared, and onCallAccepted runs, before any RTP is started; an
            // exception later in this method therefore leaves the call accepted with no media.
            SipService.getInstance().callManager.setPeer((PhoneNumberEntry) null);
            CallUtils.onCallAccepted();

                if (com.jalreto.stack.gov.nist.a.c.a)
        {
                    StringUtils.getInstance().log(1, "not in handover scenario, start rtp");
                }
                // The remote address, remote port, ptime and tunneling flag all come from one
                // parse of the returned SDP.
                final SdpParser sdpParser = new SdpParser(sdpContent);
                final String remoteAddress = sdpParser.getRemoteAddress();
                final int remoteRtpPort = sdpParser.getRemotePort();
                final int ptime = sdpParser.getPacketTime();
                final boolean useTunneling = sdpParser.useTcpTunneling();
                if(com.jalreto.stack.gov.nist.a.c.a)
                    StringUtils.getInstance().log(1, "other side wants to use tcptunneling: " + useTunneling);
                
                // A ptime accepted by CallUtils.isSupportedPacketTime is passed through unchanged;
                // any rejected value is replaced by Settings2.getPacketTime(). So if the peer's
                // value fails the check, RTP runs at the local default rather than at the peer's
                // rate.
                int usedPacketTime = ptime;
                if(!CallUtils.isSupportedPacketTime(ptime))
                {
                    if(com.jalreto.stack.gov.nist.a.c.a) StringUtils.getInstance().log(2, "other side sent ptime " + ptime + " but we can't handle it");
                    usedPacketTime = Settings2.getPacketTime();
                    if(com.jalreto.stack.gov.nist.a.c.a) StringUtils.getInstance().log(2, "using ptime " + usedPacketTime + " instead");
                }
                else
                {
                    if(com.jalreto.stack.gov.nist.a.c.a) StringUtils.getInstance().log(1, "other side sent ptime " + ptime + " which we can handle, using that");                    
                }
                
                // describeDirection derives the direction string from the parsed SDP, and
                // startRtp3 turns it back into a number with parseDirection.
                startRtp3(describeDirection(sdpParser), remoteAddress, remoteRtpPort, usedPacketTime, useTunneling);

        if(com.jalreto.stack.gov.nist.a.c.a)StringUtils.getInstance().log(0, "done showInCallScreen");
    }

    /**
     * Declines an incoming call using 603.
     */
    public final void declineCall() {
        try {
            // Any exception from the cast or from the calls on the request, including a null
            // inviteConnection, is caught below and only logged, so the caller never learns
            // whether the decline went out.
            final com.jalreto.stack.a.a.a.a.m inviteRequest = (com.jalreto.stack.a.a.a.a.m)inviteConnection;
            inviteRequest.a(603);
            inviteRequest.b("Contact");
            inviteRequest.a("Contact", buildContactHeader());
            inviteRequest.e();
        } catch (Exception ex) {
            if (com.jalreto.stack.gov.nist.a.c.a) {
                StringUtils.getInstance().log(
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
        // The outgoing connection currentConnection must exist, but a null one only produces a
        // logged exception here.
        try
        {
            if(com.jalreto.stack.gov.nist.a.c.a) StringUtils.getInstance().log(1, "cancelOutgoingInvite() called");
            // If building or sending the CANCEL throws, the exception is logged and stopRtp2
            // still runs in the finally block.
            final com.jalreto.stack.a.a.a.a.b sipCancellation = currentConnection.b();
            sipCancellation.b("Contact");
            sipCancellation.a("Contact", buildContactHeader());
            sipCancellation.e();
        }
        catch (final Exception ex)
        {
            if(com.jalreto.stack.gov.nist.a.c.a) StringUtils.getInstance().log(4, "Exception trying to send cancel: " + ex.toString());            
        }
        finally
        {
            try
            {
                // stopRtp2 itself checks rtpManager for null, so this cleanup is safe to run even
                // when no media was started.
                stopRtp2();
            }
            catch (final IOException ioe)
            {
                if(com.jalreto.stack.gov.nist.a.c.a) StringUtils.getInstance().log(4, "Exception stopping rtp: " + ioe.toString());
            }
        }
    }

    /**
     * Restarts the existing RtpManager.
     */
    public final void restartRtp2() throws RtpException, IOException
    {
        // The log text reports fixed values (false and true); nothing in this method reads them.
        if(com.jalreto.stack.gov.nist.a.c.a)
            StringUtils.getInstance().log(1,
                            "restartRtp() called.  stop: " + false + " ignorePlayerStopEvents: " + true);
        if (rtpManager == null)
        {
            if(com.jalreto.stack.gov.nist.a.c.a)
                StringUtils.getInstance().log(3, "rtpManager is null, not calling stopRtp()");
        }
        else
        {
            if(com.jalreto.stack.gov.nist.a.c.a) StringUtils.getInstance().log(0, "restartRtp() calling startRtp()");
            // start() is called again on the same manager instead of building a new one, so the
            // earlier direction, remote endpoint and packet time are kept.
            rtpManager.start(); // restart rtp
        }
    }

    /**
     * Stops the rtpManager.
     */
    public final void stopRtp2() throws IOException
    {
        if(com.jalreto.stack.gov.nist.a.c.a) StringUtils.getInstance().log(0, "stopRtp() called in sipstackhelper");
        // A missing manager is logged at level 3 and otherwise ignored, so stopRtp2 can be called
        // repeatedly or before any RTP was created. rtpManager is not cleared afterwards, so later
        // calls reach the stopped manager.
        if (rtpManager != null)
        {
            if(com.jalreto.stack.gov.nist.a.c.a) StringUtils.getInstance().log(0, "stopRtp() calling rtpManager.stopRtp()");
            rtpManager.stop();
        }
        else
        {
            if(com.jalreto.stack.gov.nist.a.c.a)
                StringUtils.getInstance().log(3, "rtpManager is null, not calling stopRtp()");
        }
    }

    /**
     * Stops the playback player of the rtpManager.
     */
    public final void stopRtpPlaybackPlayer2() throws IOException
    {
        if(com.jalreto.stack.gov.nist.a.c.a) StringUtils.getInstance().log(1, "stopRtpPlaybackPlayer() called in sipstackhelper");
        // Like stopRtp2, this skips the call with a log line when no manager exists.
        if (rtpManager != null)
        {
            if(com.jalreto.stack.gov.nist.a.c.a)StringUtils.getInstance().log(0, "stopRtpPlaybackPlayer() calling rtpManager.stopRtpPlaybackPlayer()");
            rtpManager.stopPlaybackPlayer();
        }
        else
        {
            if(com.jalreto.stack.gov.nist.a.c.a)StringUtils.getInstance().log(3, "rtpManager is null, not calling stopRtpPlaybackPlayer()");
        }
    }

    /**
     * Starts the playback player of the rtpManager.
     */
    public final void startRtpPlaybackPlayer2() throws RtpException
    {
            if(com.jalreto.stack.gov.nist.a.c.a) StringUtils.getInstance().log(1, "startRtpPlaybackPlayer() called.  ignorePlayerStopEvents: " + true);
            // The same null check as stopRtpPlaybackPlayer2; only RtpException from startPlayback
            // reaches the caller.
            if (rtpManager == null)
            {
                if(com.jalreto.stack.gov.nist.a.c.a)StringUtils.getInstance().log(3, "rtpManager is null, not calling startRtpPlaybackPlayer()");
            }
            else
            {
                if(com.jalreto.stack.gov.nist.a.c.a) StringUtils.getInstance().log(0, "startRtpPlaybackPlayer() calling rtpManager.startRtpPlaybackPlayer()");
                rtpManager.startPlayback();
            }
    }

    /** Simple utility method to increment the Cseq. */
    protected final void incrementSequence()
    {
        // There is no upper-bound check; after Integer.MAX_VALUE the int wraps to a negative
        // value.
        this.registerCseq++;
    }

    public final boolean isStackUnset()
    {
        // True until a stack connection has been stored in stackConnector.
        return stackConnector == null;
    }

    public final int getServerProtocolVersion()
    {
        return serverProtocolVersion;
    }

    /**
     * rtpManager must be set: a SipStackException is printed and reported as false, but a null
     * manager throws NullPointerException.
     */
    public final boolean isRtpRunning() 
    {
        try
        {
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
        // Null-safe, unlike setRtpPaused and isRtpRunning; with no manager this does nothing.
        if(this.rtpManager != null)
            this.rtpManager.attachRecorder();
    }
}
