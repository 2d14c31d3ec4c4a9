package com.jalreto.mcclient.media;

import com.jalreto.platform.device.api.io.Datagram;
import com.jalreto.platform.device.api.io.DatagramTransport;
import com.jalreto.platform.device.api.io.TransportChannel;
import com.jalreto.platform.device.api.media.MediaPlayer;
import com.jalreto.platform.device.api.media.PlayerSource;
import com.jalreto.platform.device.api.media.control.VolumeControl;
import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.media.rtp.AmrRtpSession;
import com.jalreto.mcclient.media.rtp.AudioEventListener;
import com.jalreto.mcclient.media.rtp.PcmRtpSession;
import com.jalreto.mcclient.media.rtp.RtpException;
import com.jalreto.mcclient.media.rtp.RtpSession;
import com.jalreto.stack.api.sip.core.connection.DebugFlags;
import com.jalreto.stack.api.sip.core.connection.SessionParams;
import com.jalreto.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * Runs one call's RTP media: a sender with its recorder and a receiving session with a jitter
 * buffer and player, for a direction and a codec taken from the settings.
 */
public final class RtpManager {

    public static final int DIRECTION_SEND = 0;

    public static final int DIRECTION_RECEIVE = 1;

    public static final int DIRECTION_SEND_RECEIVE = 2;

    // Supported codecs
    public static final String CODEC_ULAW = "ulaw";

    public static final String CODEC_AMR = "amr";

    public static final String CODEC_ILBC = "ilbc";

    private static final int FALSE = 0;

    private static final int TRUE = 1;

    private RtpSession rtpSession;

    private MediaPlayer receivedPlayer;

    private AudioPlayerThread player;

    // The RTP player
    @SuppressWarnings("unused")
    private MediaPlayer fallbackPlayer;

    // Recorder thread
    private AudioRecorderThread recorder;

    // InputStream for RTP playback
    private AudioBufferInputStream playbackStream;

    private int direction = DIRECTION_SEND_RECEIVE;

    // Sender
    private RtpStreamSender rtpStreamSender = null;

    private int peerPort = -1;

    private int listenPort = -1;

    private volatile int running = FALSE;

    private volatile int playbackRunning = FALSE;

    protected boolean stopped = false;

    private long ssrc = 1;

    private boolean substituteSource = false;

    // for acoustic echo cancellation
    private AudioProcessing audioProcessing = null;

    private String peerIp;

    private int ptime;

    private AudioFrameSource listener;

    private boolean tcpTunnelingEnabled;

    private SessionParams sipContext;

    private String codec;

    /**
     * Constructor. RtpManager is initialized for the given direction.
     * Use the updateSdp method to change the direction.
     * 
     * @param direction
     * @param peerIP
     * @param peerPort
     * @param listenPort
     * @param ptime
     * @param listener
     * @param tcpTunnelingEnabled
     * @param c
     */
    private RtpManager(int direction, String peerIP, int peerPort,
	    int listenPort, int ptime, AudioFrameSource listener,
	    boolean tcpTunnelingEnabled, SessionParams c) {
	this.direction = direction;
	peerIp = peerIP;
	this.peerPort = peerPort;
	this.listenPort = listenPort;
	this.ptime = ptime;
	this.listener = listener;
	this.tcpTunnelingEnabled = tcpTunnelingEnabled;
	sipContext = c;
	// A random value from 0 up to Integer.MAX_VALUE - 1, drawn once per instance and passed to
	// every sender created.
	ssrc = (new Random()).nextInt(Integer.MAX_VALUE);
	
	if (StringUtils.isEmpty((String) null)) {
	    if (Settings2.isUlawCodec())
		codec = CODEC_ULAW;
	    else
		codec = CODEC_ILBC;
	}
	else { 
	    codec = null;
	}

	// Stats for recorder
	RecordingStats.getInstance().reset();

    }

    /**
     * Constructor. RtpManager is initialized for the given direction.
     * Use the updateSdp method to change the direction.
     * 
     * @param dir
     * @param peerIp
     * @param peerPort
     * @param listenPort
     * @param ptime
     * @param listener
     * @param tcpTunnelingEnabled
     * @param sipContext
     * @param marker
     */
    public RtpManager(int dir, String peerIp, int peerPort, int listenPort,
	    int ptime, AudioFrameSource listener, boolean tcpTunnelingEnabled,
	    SessionParams sipContext, byte marker) {
	this(dir, peerIp, peerPort, listenPort, ptime, listener,
		tcpTunnelingEnabled, sipContext);
    }

    private static void clearRecorderState() {
	AudioRecorderThread.beginGsm2SipHandover();
    }

    private static void resetRecorderState() {
	AudioRecorderThread.finishGsm2SipHandover();
    }

    /**
     * Check if the requested volume is the same as the current volume, adjust
     * if neccesary.
     * 
     * @param volCtl
     *            the volcontrol object
     * @param vol
     *            the wanted volume
     * @return the actual volume after adjustment
     */
    private static int adjustVolume(VolumeControl volCtl, int vol) {
	// Returns -1 when no volume control is available; otherwise the level the control reports
	// after the last step.
	if (volCtl == null)
	    return -1;

	int volx = volCtl.getLevel();
	if (volx > vol) {
	    for (int j = volx; j > vol;) {
		j -= 10;
		if (j < 0)
		    j = 0;
		volx = volCtl.updateLevel(j);
	    }
	}
	else if (volx < vol) {
	    for (int j = volx; j < vol;) {
		j += 10;
		if (j > 100)
		    j = 100;
		volx = volCtl.updateLevel(j);
	    }
	}
	return volx;
    }

    /**
     * 0 is the static RTP payload type for u-law; 96 and 97 are in the dynamic range 96 to 127, so
     * the peer learns their codec from the SDP. Any other codec, including null, throws.
     */
    private static int getPayloadType(String codec) {
	if (CODEC_ULAW.equals(codec)) {
	    return 0;
	}
	else if (CODEC_AMR.equals(codec)) {
	    return 96;
	}
	else if (CODEC_ILBC.equals(codec)) {
	    return 97;
	}
	else
	    throw new IllegalArgumentException("No payload type for codec: "
		    + codec);
    }

    /**
     * Returns the first VolumeControl among the player's controls, or null when there is none.
     */
    private static VolumeControl findVolumeControl(MediaPlayer mp8) {
	for (PlayerSource source : mp8.getControls())
	    if (source instanceof VolumeControl) {
		return (VolumeControl) source;
	    }

	return null;
    }

    private AudioEventListener createCodecHandler(String codec, AudioBufferInputStream audioBufferInputStream) {
	if (CODEC_ULAW.equals(codec) || CODEC_ILBC.equals(codec)) {
	    int ptime = this.ptime;
	    return new StreamFrameListener(audioBufferInputStream);
	}
	else {
	    throw new IllegalArgumentException("Unknown codec: " + codec) ;
	}
    }

    /*
     * Create the RTP sender and the recorder for the current codec and start
     * them.
     */
    private RtpSession startRtpSend2(int pt, int ptime) throws IOException {
	if (DebugFlags.enabled)
	    StringUtils.getLogger().log(1, "startRtpSend()");

	// -1 marks a port that was never set; sending needs a real peer port.
	if (peerPort == -1) {
	    throw new IllegalStateException("peerPort is invalid");
	}

	if (DebugFlags.enabled) {
	    StringUtils.getLogger().log(1, "create rtp sender thread");
	    StringUtils.getLogger().log(1, "direction: " + direction);
	    StringUtils.getLogger().log(1, "listenPort: " + listenPort);
	    StringUtils.getLogger().log(1, "peerIP: " + peerIp);
	    StringUtils.getLogger().log(1, "peerPort: " + peerPort);
	    StringUtils.getLogger().log(1, "p_type: " + pt);
	    StringUtils.getLogger().log(1, "ptime: " + ptime);
	    StringUtils.getLogger().log(1, "mTcpTunnelingEnabled: " + tcpTunnelingEnabled);
	}

	if (CODEC_ULAW.equals(codec)) {
	    rtpStreamSender = new PcmRtpStreamSender(direction, listenPort,
		    peerIp, peerPort, pt, ptime, listener, tcpTunnelingEnabled,
		    sipContext, ssrc, audioProcessing);
	}
	else if (CODEC_ILBC.equals(codec)) {
	    rtpStreamSender = new IlbcRtpStreamSender(direction, listenPort,
		    peerIp, peerPort, pt, ptime, listener, tcpTunnelingEnabled,
		    sipContext, ssrc, audioProcessing);
	}
	else {
	    throw new RuntimeException("Codec not supported: " + codec);
	}

	if (DebugFlags.enabled) {
	    StringUtils.getLogger().log(0, "creating recorder");
	}

	// init recorder with the frame size of the RTP sender
	if (recorder != null) {
	    // Halt any previous recorder before replacing it, so two recorders never feed audio at the
	    // same time.
	    recorder.stopRecording();
	}

	// The recorder writes into the sender's output stream and uses the sender's samplesPerFrame,
	// so recorded frames match what the sender packetizes.
	recorder = new AudioRecorderThread(
		(RecorderOutputStream) rtpStreamSender.getOutputStream(),
		rtpStreamSender, rtpStreamSender.samplesPerFrame, ptime);

	if (DebugFlags.enabled) {
	    StringUtils.getLogger().log(0, "calling recorder.start()");
	}
	recorder.start();

	if (StringUtils.isNotEmpty(peerIp)) {
	    if (DebugFlags.enabled) {
		StringUtils.getLogger().log(0,
			"calling rtpStreamSender.start(), rtpStreamSender: "
				+ rtpStreamSender);
	    }
	    // Without a peer IP the sender is created but not started; updateSdp starts it once the
	    // session has a transport.
	    rtpStreamSender.start();
	    if (DebugFlags.enabled) {
		StringUtils.getLogger().log(0, "called rtpStreamSender.start() without errors");
	    }
	}
	else {
	    if (DebugFlags.enabled)
		StringUtils.getLogger()
			.log(0,
				"not calling rtpStreamSender.start() because there is no peer IP yet");
	}
	return rtpStreamSender.getRtpSession();
    }

    /*
     * Create the playback stream for the current codec, link it to the RTP
     * session and start the player.
     */
    private void startRtpReceive2(RtpSession s) throws RtpException {
	long startTime = System.currentTimeMillis();
	if (DebugFlags.enabled)
	    StringUtils.getLogger().log(1,
		    "RtpManager.startRtpReceive called at: "
			    + System.currentTimeMillis());

	// Calculate frames per packet for buffer size

	final int framesPerPacket = RtpStreamSender.getNumFramesPerPacket(ptime, getPayloadType(codec));
	// Packet time in ms for the player
	int r_ptime = 20;
	// Create the appropriate playbackStream and player for the chosen codec
	if (CODEC_ULAW.equals(codec)) {
	    // The buffer scales with frames per packet, 160 per frame here; with 2 frames per packet
	    // it holds 320.
	    JitterBuffer b = new JitterBuffer(
		    framesPerPacket * 160, 20);
	    playbackStream = new PcmBufferInputStream(b, codec, ptime, audioProcessing);

	}
	else if (CODEC_ILBC.equals(codec)) {
	    // Player packet time follows the codec: 30 ms for iLBC, 20 ms otherwise.
	    r_ptime = 30;
	    JitterBuffer b = new JitterBuffer(
		    framesPerPacket * 50, 30);
	    playbackStream = new IlbcBufferInputStream(b, codec, ptime, audioProcessing);

	}
	else {
	    if (DebugFlags.enabled)
		StringUtils.getLogger()
			.log(3,
				"startRtpReceive(): ERROR: unsupported codec detected, using u-law as fallback");

	    JitterBuffer b = new JitterBuffer(
		    framesPerPacket * 160, 20);
	    playbackStream = new PcmBufferInputStream(b, codec, ptime, audioProcessing);

	}

	// link RTP session to playback stream
	final String codec = this.codec; 

	s.setListener(createCodecHandler(codec, playbackStream));

	if (StringUtils.isNotEmpty(peerIp)) {
	    if (DebugFlags.enabled)
		StringUtils.getLogger()
			.log(0,
				"RtpManager.startRtpReceive(): now starting RTP receiver thread");
	    // The receiver thread waits for a peer IP, but the player below starts either way and
	    // plays from the buffer as data arrives.
	    s.startReceiver();
	}
	else {
	    if (DebugFlags.enabled)
		StringUtils.getLogger()
			.log(0,
				"RtpManager.startRtpReceive(): socket not yet set up, not starting RTP receiver thread now");
	}

	// Create the player
	player = new AudioPlayerThread(playbackStream, r_ptime);
	player.start();

	long duration = System.currentTimeMillis() - startTime;
	if (DebugFlags.enabled)
	    StringUtils.getLogger()
		    .log(0, "RtpManager.startRtpReceive finished after " + duration
			    + " ms");
    }

    /**
     * Send a DTMF digit to the remote element by passing it to the
     * RtpStreamSender.
     * 
     * @param dc
     *            The key value. 1:9, *:#, A:D
     * @return false if there is no running sender
     */
    public final boolean sendDtmf(char dc) {
	// A digit is only queued on a sender thread that is still alive; otherwise false is returned.
	if ((rtpStreamSender != null) && (rtpStreamSender.isAlive()))
	    return rtpStreamSender.addDtmfDigit(dc);
	return false;
    }

    @SuppressWarnings("unused")
    private static InputStream getInputStream() {
	return null;
    }

    private static int getZero() {
	return 0;
    }

    /**
     * Release the playback stream.
     */
    private void stopPlayback() {
	if (playbackStream != null) {
	    playbackStream.release();
	}
    }

    private static void attachRecorderHelper() {
	AudioRecorderThread.finishSip2GsmHandover();
    }

    public final String getPeerIp() {
	return peerIp;
    }

    /**
     * Change RTP from one SDP data set to another, for re-invites etc.
     * 
     * @param direction
     * @param peerIP
     * @param peerPort
     * @param listenPort
     * @param ptime
     * @param listener
     * @param sipContext
     * @throws RtpException
     * @throws IOException 
     */
    public final void updateSdp(int direction, String peerIP, int peerPort,
	    int listenPort, int ptime, AudioFrameSource listener,
	    SessionParams sipContext) throws RtpException, IOException {
	if (DebugFlags.enabled)
	    StringUtils.getLogger().log(1, "RtpManager.updateSdpData() called");

	// set our params
	this.direction = direction;
	peerIp = peerIP;
	this.peerPort = peerPort;
	this.listenPort = listenPort;
	this.ptime = ptime;
	this.listener = listener;
	// we don't handle TCP tunneling for re-INVITE
	this.tcpTunnelingEnabled = false;
	this.sipContext = sipContext;
	
	// The codec is read again from the settings, so a changed setting takes effect on the next
	// update even in the middle of a call.
	if (Settings2.isUlawCodec())
	    codec = CODEC_ULAW;
	else 
	    codec = CODEC_ILBC;

	// we have active RTP receive session? update receive parameters
	if (rtpSession != null) {
	    // sanity check
	    if (ptime <= 0) {
		throw new IllegalStateException("Invalid ptime: " + ptime);
	    }

	    // calculate buffer size in bytes
	    final int rtpBufferSize = RtpStreamSender.computePayloadSize(RtpStreamSender
		    .getNumFramesPerPacket(ptime, getPayloadType(codec)), getPayloadType(codec));

	    rtpSession.updateSdpData(direction, listenPort, peerIP, peerPort,
		    rtpBufferSize, this.listener, this.sipContext, ptime, getPayloadType(codec));
	}
	else
	    {
		if (DebugFlags.enabled)
		    StringUtils.getLogger()
			    .log(1,
				    "RtpManager.updateSdpData(): rtpSession is null, not updating");
	    }

	// we have active RTP send session? update send parameters
	if (rtpStreamSender != null) {
	    if (DebugFlags.enabled) {
		StringUtils.getLogger().log(1, "update rtp sender thread");
		StringUtils.getLogger().log(1, "direction: " + direction);
		StringUtils.getLogger().log(1, "listenPort: " + listenPort);
		StringUtils.getLogger().log(1, "peerIP: " + peerIP);
		StringUtils.getLogger().log(1, "peerPort: " + peerPort);
		StringUtils.getLogger().log(1, "p_type: " + getPayloadType(codec));
		StringUtils.getLogger().log(1, "ptime: " + ptime);
		StringUtils.getLogger().log(1, "mTcpTunnelingEnabled: " + tcpTunnelingEnabled);
	    }

	    rtpStreamSender.configure(direction, getPayloadType(codec), ptime,
		    listener, false, sipContext);
	}

	// transport already set up? start sender and receiver
	if (rtpSession != null && rtpSession.getTransport() != null) {
	    // A sender that start() or an earlier update already started keeps running: a thread starts once.
	    if (rtpStreamSender != null && rtpStreamSender.getState() == Thread.State.NEW) {
		if (DebugFlags.enabled)
		    StringUtils.getLogger()
			    .log(0,
				    "RtpManager.updateSdpData(): calling rtpStreamSender.start(), rtpStreamSender: "
					    + rtpStreamSender);
		rtpStreamSender.start();
	    }

	    // Start the receiver thread
	    if (DebugFlags.enabled)
		StringUtils.getLogger()
			.log(0,
				"RtpManager.updateSdpData(): now starting RTP receiver thread");
	    rtpSession.startReceiver();
	}
	else
	    {
		if (DebugFlags.enabled)
		    StringUtils.getLogger()
			    .log(0,
				    "RtpManager.updateSdpData(): socket not yet set up, not starting RTP sender/receiver thread");
	    }

    }

    /**
     * Set whether the playback stream uses its substitute data source.
     * 
     * @param substituteSource
     *            if true, sets substitution mode
     */
    public final void setSubstituteSource(boolean substituteSource) {

	if (this.substituteSource == substituteSource) {
	    if (DebugFlags.enabled)
		StringUtils.getLogger()
			.log(0,
				"RtpManager: not changing RTP data substitute source usage, is the same: "
					+ substituteSource);
	    return;
	}

	if (playbackStream == null) {
	    if (DebugFlags.enabled)
		StringUtils.getLogger()
			.log(3,
				"abis4playback is null, not setting RTP media substitute source usage");
	    return;
	}

	// The field changes only when the stream exists, so a request made before playback is set up
	// is dropped and can be repeated later.
	this.substituteSource = substituteSource;
	playbackStream.setSubstituting(substituteSource);
    }

    public final int getPeerPort() {
	return peerPort;
    }

    public final int getPtime() {
	return ptime;
    }

    public final boolean isTcpTunnelingEnabled() {
	return tcpTunnelingEnabled;
    }

    public final int getDirection() {
	return direction;
    }

    /**
     * Start the RTP session according to the current direction, receiving,
     * sending or duplex.
     * 
     * @throws RtpException 
     * @throws IOException 
     */
    public final void start() throws RtpException, IOException {
	// mark this object as started
	stopped = false;

	// 1. determine RTP payload type
	int pt = getPayloadType(codec);

	// Created before any sender or playback stream, because both are constructed with this
	// instance for echo cancellation; stop() destroys it in its finally block.
	this.audioProcessing = new AudioProcessing();
	// From here on stop() tears down whatever this call has started.
	running = TRUE;
	if (CODEC_ILBC.equals(codec)) {
	    // Initialize ilbc with a packet time of 30ms
	    audioProcessing.ilbcInit(30, Settings2.isEchoCancellationEnabled());
	}

	// 2. start sender if we need to send
	if ((direction == DIRECTION_SEND)
		|| (direction == DIRECTION_SEND_RECEIVE)) {
	    if (DebugFlags.enabled)
		StringUtils.getLogger().log(0, "calling startRtpSend");

	    final int ptime = this.ptime;

	    // In the send directions the receiver reuses the sender's RtpSession, so a duplex call has
	    // one session and the creation block below is skipped.
	    rtpSession = startRtpSend2(pt, ptime);
	}

	// 3. start receiver
	if ((direction == DIRECTION_RECEIVE)
		|| (direction == DIRECTION_SEND_RECEIVE)) {
	    // Only a receive-only start gets here with a null session; tunneling selects
	    // AmrRtpSession, otherwise PcmRtpSession.
	    if (rtpSession == null) {
		// sanity check
		if (ptime <= 0) {
		    throw new IllegalStateException("Invalid ptime: " + ptime);
		}

		final int rtpBufferSize = RtpStreamSender
			.computePayloadSize(RtpStreamSender.getNumFramesPerPacket(ptime,
				pt), pt);
		if (tcpTunnelingEnabled)
		    rtpSession = new AmrRtpSession(direction, listenPort,
			    peerIp, peerPort, rtpBufferSize, listener,
			    sipContext, ptime, pt);
		else
		    rtpSession = new PcmRtpSession(direction, listenPort,
			    peerIp, peerPort, rtpBufferSize, listener,
			    sipContext, ptime, pt);
	    }

	    if (DebugFlags.enabled)
		StringUtils.getLogger().log(0, "calling startRtpReceive");
	    startRtpReceive2(rtpSession);
	}

	// 4. in RECEIVE ONLY mode with a known peer IP, send a message from the
	// listen port to open a NAT pinhole
	if (direction == DIRECTION_RECEIVE) {
	    if (!"0.0.0.0".equalsIgnoreCase(peerIp)) {
		TransportChannel tc = rtpSession.getTransport();

		if (tc instanceof DatagramTransport) {
		    DatagramTransport dc = (DatagramTransport) tc;
		    // The content does not matter; the datagram goes out from the listen port so later
		    // incoming packets can pass a NAT.
		    final byte[] msgBytes = "Hello world\n".getBytes();
		    Datagram d = dc.newDatagram(msgBytes,
			    msgBytes.length);
		    if (DebugFlags.enabled)
			StringUtils.getLogger()
				.log(0,
					"created datagram w/ length: "
						+ msgBytes.length);
		    try {
			dc.send(d);
		    }
		    catch (Exception e) {
			if (DebugFlags.enabled)
			    StringUtils.getLogger().log(4,
				    "Exception while trying to poke a NAT pinhole: "
					    + e.toString());
		    }
		}
	    }
	}

	// running is already set above, so if start() throws, stop() still tears down what was
	// started; playbackRunning is set only after every step above succeeded.
	running = TRUE;
	playbackRunning = TRUE;
    }

    /**
     * Stop the RTP session.
     * 
     * @throws IOException
     */
    public final void stop() throws IOException {
	// mark this object as stopped
	stopped = true;

	if (DebugFlags.enabled)
	    StringUtils.getLogger().log(1, "RptManager.stopRtp() called");

	if (running == FALSE) {
	    if (DebugFlags.enabled)
		StringUtils.getLogger().log(1, "rtp not running, don't try to do anything");
	    return;
	}

	// the finally block makes sure the audio processing is released
	try {
	    // stop recording and sending, if active
	    if ((direction == DIRECTION_SEND)
		    || (direction == DIRECTION_SEND_RECEIVE) || (rtpStreamSender != null)) {
		if (DebugFlags.enabled)
		    StringUtils.getLogger().log(0, "calling Recorder.halt()");
		if (recorder != null) {
		    recorder.stopRecording();
		}

		if (rtpStreamSender != null) {
		    rtpStreamSender.stopSending();
		    if (rtpStreamSender.isAlive()) {
			rtpStreamSender.interrupt();
		    }
		}

		// When no receive branch runs below, the session is shut down here.
		if ((direction == DIRECTION_SEND) && (player == null) && (playbackStream == null)) {
		    if (DebugFlags.enabled)
			StringUtils.getLogger().log(0, "calling rtpSession shutDown()");

		    // shutdown the receiver too
		    if (rtpSession != null) {
			rtpSession.shutDown();
			rtpSession = null;
		    }
		    else {
			if (DebugFlags.enabled)
			    StringUtils.getLogger().log(2, "rtpSession is null!");
		    }
		}
	    }

	    if ((direction == DIRECTION_RECEIVE)
		    || (direction == DIRECTION_SEND_RECEIVE) || (player != null)
		    || (playbackStream != null)) {
		if (player != null) {
		    if (DebugFlags.enabled)
			StringUtils.getLogger().log(0, "calling Player.halt()");

		    // The player stops before the session shuts down and before its input stream closes.
		    player.stopPlayback();

		    if (DebugFlags.enabled)
			StringUtils.getLogger().log(0, "calling Player.halt() finished");
		}

		// stop receiving
		if (DebugFlags.enabled)
		    StringUtils.getLogger().log(0, "calling rtpSession shutDown()");

		if (rtpSession != null) {
		    rtpSession.shutDown();
		    rtpSession = null;
		}
		else {
		    if (DebugFlags.enabled)
			StringUtils.getLogger().log(2, "rtpSession is null!");
		}

		if (DebugFlags.enabled)
		    StringUtils.getLogger().log(0, "calling close() on player's input stream");

		if (playbackStream != null)
		    playbackStream.close();
	    }
	}
	catch (RuntimeException e) {
	    if (DebugFlags.enabled)
		StringUtils.getLogger().log(4,
			"Got exception in RtpManager.stopRtp(): " + e.toString());
	    // The finally block below still destroys audioProcessing, but running stays TRUE because
	    // the rethrow skips the reset, so a later stop() runs the whole teardown again.
	    throw e;
	}
	finally {
	    if (this.audioProcessing != null) {
		this.audioProcessing.destroy();
		this.audioProcessing = null;
	    }
	}
	this.running = FALSE;
	this.playbackRunning = FALSE;
	if (DebugFlags.enabled)
	    StringUtils.getLogger().log(0, "RptManager.stopRtp() finished");

    }

    /**
     * Stop the receiving player
     * 
     * @throws IOException
     */
    public final void stopPlaybackPlayer() throws IOException {
	// mark this object as stopped
	stopped = true;

	if (DebugFlags.enabled)
	    StringUtils.getLogger().log(1, "RptManager.stopRtpPlaybackPlayer() called");

	// Both flags must be set; running stays TRUE afterwards, so stop() can still release the
	// sender and the session.
	if ((running == FALSE) || (playbackRunning == FALSE)) {
	    if (DebugFlags.enabled)
		StringUtils.getLogger().log(0, "rtp not running, don't try to do anything");
	    return;
	}

	try {

	    // startPlayback starts a new player, so this one ends here
	    if (player != null)
		player.stopPlayback();

	    if (DebugFlags.enabled)
		StringUtils.getLogger().log(0, "calling close() on player's input stream");

	    if (playbackStream != null)
		playbackStream.close();

	    if (receivedPlayer != null) {
		if (DebugFlags.enabled)
		    StringUtils.getLogger().log(0, "calling receivedRtpPlayer.stop()");
		receivedPlayer.stop();

		if (DebugFlags.enabled)
		    StringUtils.getLogger().log(0, "calling receivedRtpPlayer.close()");
		receivedPlayer.close();
		if (DebugFlags.enabled)
		    StringUtils.getLogger().log(0, "receivedRtpPlayer.close() finished");
	    }
	}
	catch (RuntimeException e) {
	    StringUtils.getLogger().log(4,
		    "Got exception in RtpManager.stopRtpPlaybackPlayer(): "
			    + e.toString());
	    throw e;
	}
	this.playbackRunning = FALSE;

	if (DebugFlags.enabled)
	    StringUtils.getLogger().log(0, "RptManager.stopRtpPlaybackPlayer() finished");
    }

    /**
     * Start playing back the received and buffered RTP audio
     * @throws RtpException 
     */
    public final void startPlayback() throws RtpException {
	if (DebugFlags.enabled)
	    StringUtils.getLogger().log(0, "calling startRtpReceive");

	stopped = false;
	// Needs a session from an earlier start(); with rtpSession null the listener cannot be
	// attached.
	startRtpReceive2(rtpSession);
	// Set only after the receive path started, so a failure leaves playbackRunning unchanged.
	playbackRunning = TRUE;
	if (DebugFlags.enabled)
	    StringUtils.getLogger().log(0, "RTP playback started.");
    }

    /**
     * Temporarily pause transmitting RTP data to the peer endpoint
     */
    public final void pauseRtp() {
	// Needs a sender, which exists only after start() in a send direction; the same holds for
	// resumeRtp and isRtpActive.
	rtpStreamSender.startBuffering();
    }

    /**
     * Resume transmitting RTP data to the peer endpoint
     */
    public final void resumeRtp() {
	rtpStreamSender.stopBuffering();
    }

    /**
     * Check if the RTP stream is being delayed
     * 
     * @return True if the RTP stream is currently delayed
     */
    public final boolean isRtpActive() {
	return rtpStreamSender.isBuffering();
    }

    /**
     * Lower receive volume
     */
    public final void lowerVolume() {
	if (receivedPlayer == null)
	    return;
	VolumeControl volCtl = findVolumeControl(receivedPlayer);
	int vol = volCtl.getLevel();
	if (vol < 0)
	    return;
	// One step is 10 on a 0 to 100 scale, clamped; a level of 5 goes to 0, and raiseVolume takes
	// 95 to 100.
	vol -= 10;
	if (vol < 0)
	    vol = 0;
	vol = adjustVolume(volCtl, vol);
	if (DebugFlags.enabled)
	    StringUtils.getLogger().log(1, "lowerVolume: volume lowered to " + vol);
    }

    /**
     * Raise receive volume
     */
    public final void raiseVolume() {
	if (receivedPlayer == null)
	    return;
	VolumeControl volCtl = findVolumeControl(receivedPlayer);
	int vol = volCtl.getLevel();
	if (vol < 0)
	    return;
	vol += 10;
	if (vol > 100)
	    vol = 100;
	vol = adjustVolume(volCtl, vol);
	if (DebugFlags.enabled)
	    StringUtils.getLogger().log(1, "raiseVolume: volume raised to " + vol);
    }

    /**
     * Attach recorder to the current active GSM call.
     */
    public final void attachRecorder() {
	AudioRecorderThread.waitForSip2GsmHandover(recorder);
    }
}
