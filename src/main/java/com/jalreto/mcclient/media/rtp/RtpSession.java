package com.jalreto.mcclient.media.rtp;

import com.jalreto.mcclient.media.AudioFrameSource;
import com.jalreto.mcclient.media.SizedBuffer;
import com.jalreto.platform.device.api.io.TransportChannel;
import com.jalreto.stack.api.sip.core.connection.DebugFlags;
import com.jalreto.stack.api.sip.core.connection.SessionParams;
import com.jalreto.util.StringUtils;

import java.io.IOException;

/**
 * Base of the RTP transports (PcmRtpSession over UDP, AmrRtpSession over a TCP tunnel): keeps the session's
 * SDP values and its connection, turns {@link AudioFrame}s into packets and runs a receiver thread that hands
 * incoming packets to the listener.
 *
 * <p>The constructor and {@code updateSdpData} take their values in this order: stream mode (0 send, 1
 * receive, 2 both), local port, remote address, remote port, packet size in bytes (RTP header included),
 * frame source, session parameters, packet time in ms, payload type. They are kept in the fields below in
 * the same order.
 */
public abstract class RtpSession {

    /** Stream mode in which nothing is sent */
    private static final int MODE_RECEIVE = 1;

    /** The stream mode: 0 send, 1 receive, 2 both */
    protected int streamMode;

    /** Local RTP port */
    protected int localPort;

    /** Remote address from the SDP */
    protected String remoteAddress;

    /** Remote RTP port */
    protected int rtpPort;

    /** Packet size in bytes, RTP header included */
    protected int packetSize;

    protected AudioFrameSource frameSource;

    protected SessionParams sessionParams;

    /** Packet time in ms */
    protected int packetTime;

    /** RTP payload type of the audio */
    protected int payloadType;

    /** The packet built last by {@link #buildPacket(AudioFrame)}, over {@link #buffer} */
    protected SizedBuffer packetBuffer;

    /** Bytes of the outgoing packet */
    protected byte[] buffer;

    /** Remote address the connection was opened to */
    protected String remoteHost;

    /** The connection; null while there is no remote address */
    protected TransportChannel socket;

    protected Thread receiverThread;

    private volatile AudioEventListener listener;

    private volatile boolean shutDown = false;

    protected RtpSession(int streamMode, int localPort, String remoteAddress, int rtpPort, int packetSize,
            AudioFrameSource frameSource, SessionParams sessionParams, int packetTime, int payloadType)
            throws IOException {
        this.streamMode = streamMode;
        this.localPort = localPort;
        this.remoteAddress = remoteAddress;
        this.rtpPort = rtpPort;
        this.packetSize = packetSize;
        this.frameSource = frameSource;
        this.sessionParams = sessionParams;
        this.packetTime = packetTime;
        this.payloadType = payloadType;
        this.packetBuffer = new SizedBuffer();
    }

    /**
     * Applies new SDP values (same order as the constructor).
     */
    public abstract void updateSdpData(int streamMode, int localPort, String remoteAddress, int rtpPort,
            int packetSize, AudioFrameSource frameSource, SessionParams sessionParams, int packetTime,
            int payloadType) throws IOException;

    /**
     * Sends a packet built from the frame.
     */
    public abstract void sendPacket(AudioFrame frame) throws RtpException, IOException;

    /**
     * Starts the receiver thread unless it is running.
     */
    public abstract void startReceiver() throws RtpException;

    /**
     * Allocates the outgoing packet buffer for the current packet size.
     */
    protected final void initSession() {
        buffer = new byte[Math.max(packetSize, AudioFrame.HEADER_SIZE)];
        packetBuffer.data = buffer;
        packetBuffer.length = 0;
    }

    /**
     * Throws when this session may not send: it was shut down, or its stream mode is receive only (a call
     * on hold).
     */
    protected final void checkSendState() throws RtpException {
        if (shutDown) {
            throw new RtpException2(this, "RTP session is shut down");
        }
        if (streamMode == MODE_RECEIVE) {
            throw new RtpException2(this, "RTP session is receive only, not sending");
        }
    }

    /**
     * Serializes the frame (RTP header and payload) into {@link #buffer}.
     *
     * @return {@link #packetBuffer}, holding the packet
     */
    protected final SizedBuffer buildPacket(AudioFrame frame) {
        int size = AudioFrame.HEADER_SIZE + frame.getLength();
        if (buffer == null || buffer.length < size) {
            buffer = new byte[size];
        }
        packetBuffer.data = buffer;
        packetBuffer.length = frame.writeTo(buffer);
        return packetBuffer;
    }

    /**
     * Stops the receiver thread and closes the connection.
     */
    public void shutDown() {
        shutDown = true;
        Thread receiver = receiverThread;
        if (receiver != null) {
            receiver.interrupt();
        }
        TransportChannel channel = socket;
        if (channel != null) {
            try {
                channel.close();
            } catch (IOException e) {
                if (DebugFlags.enabled) StringUtils.getLogger().log(4, "Error closing RTP connection: " + e.toString());
            }
        }
    }

    /**
     * The connection packets are sent and received on; may be null.
     */
    public TransportChannel getRtpSocket() {
        return socket;
    }

    /**
     * The packet size in bytes, RTP header included.
     */
    public final int getPacketSize() {
        return packetSize;
    }

    /**
     * Sets who gets the received packets.
     */
    public final void setListener(AudioEventListener listener) {
        this.listener = listener;
    }

    /**
     * The connection, or null while none is open.
     */
    public final TransportChannel getTransport() {
        return socket;
    }

    final AudioEventListener getListener() {
        return listener;
    }

    final boolean isShutDown() {
        return shutDown;
    }
}
