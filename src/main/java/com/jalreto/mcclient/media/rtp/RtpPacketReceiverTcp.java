package com.jalreto.mcclient.media.rtp;

import com.jalreto.mcclient.media.RtpStreamSender;
import com.jalreto.stack.api.sip.core.connection.DebugFlags;
import com.jalreto.util.StringUtils;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Receiver thread of an {@link AmrRtpSession}: reads RTP packets from the session's TCP tunnel and hands the
 * packets of the session's payload type to its listener. Packets follow one another on the stream without
 * a length prefix, as {@link AmrRtpSession#sendPacket(AudioFrame)} writes them, so a packet's length follows
 * from its header: telephone events (payload type 101) carry 4 bytes, audio carries the frames of one packet
 * time (160 bytes per 20 ms of u-law, 50 bytes per 30 ms of iLBC). It runs until the session is shut down
 * or the tunnel closes.
 */
final class RtpPacketReceiverTcp extends Thread {

    /** Payload type of RFC 2833 telephone events */
    private static final int PAYLOAD_DTMF = 101;

    /** Payload bytes of one telephone event */
    private static final int DTMF_PAYLOAD_SIZE = 4;

    /** Largest packet taken in, in bytes */
    private static final int MAX_PACKET_SIZE = 2048;

    private final AmrRtpSession session;

    RtpPacketReceiverTcp(AmrRtpSession session) {
        super("RtpPacketReceiverTcp");
        this.session = session;
    }

    /**
     * Payload bytes of an audio packet of the given payload type in this session.
     */
    private int audioPayloadSize(int payloadType) {
        if (payloadType == RtpStreamSender.PAYLOAD_PCMU) {
            return RtpStreamSender.getNumFramesPerPacket(session.packetTime, payloadType) * RtpStreamSender.FRAME_SIZE_NB;
        } else if (payloadType == RtpStreamSender.PAYLOAD_DYNAMIC_B) {
            return RtpStreamSender.getNumFramesPerPacket(session.packetTime, payloadType) * 50;
        }
        return session.packetSize - AudioFrame.HEADER_SIZE;
    }

    @Override
    public void run() {
        byte[] packet = new byte[MAX_PACKET_SIZE];
        AudioFrame frame = new AudioFrame(MAX_PACKET_SIZE);
        DataInputStream in = session.inputStream;
        AudioEventListener listener = session.getListener();
        if (listener != null) {
            listener.onStart();
        }
        try {
            while (!session.isShutDown() && in != null) {
                in.readFully(packet, 0, AudioFrame.HEADER_SIZE);
                int headerLength = AudioFrame.HEADER_SIZE + 4 * (packet[0] & 0xF);
                boolean extension = (packet[0] & 0x10) != 0;
                in.readFully(packet, AudioFrame.HEADER_SIZE, headerLength - AudioFrame.HEADER_SIZE);
                if (extension) {
                    in.readFully(packet, headerLength, 4);
                    int words = ((packet[headerLength + 2] & 0xFF) << 8) | (packet[headerLength + 3] & 0xFF);
                    in.readFully(packet, headerLength + 4, 4 * words);
                    headerLength += 4 + 4 * words;
                }
                if (frame.readHeader(packet, headerLength) < 0) {
                    throw new IOException("RTP tunnel out of step: no RTP header");
                }
                int payloadType = frame.getPayloadType();
                int payloadSize = payloadType == PAYLOAD_DTMF ? DTMF_PAYLOAD_SIZE : audioPayloadSize(payloadType);
                in.readFully(packet, headerLength, payloadSize);
                frame.readPayload(packet, headerLength, payloadSize);
                if (payloadType != session.payloadType) {
                    continue;
                }
                listener = session.getListener();
                if (listener != null) {
                    listener.onFrame(new AudioFrameEvent(session, frame));
                }
            }
        } catch (IOException e) {
            if (!session.isShutDown() && DebugFlags.enabled) {
                StringUtils.getLogger().log(4, "RtpPacketReceiverTcp: reading from the tunnel failed: " + e.toString());
            }
        }
        listener = session.getListener();
        if (listener != null) {
            listener.onStop();
        }
        if (DebugFlags.enabled) StringUtils.getLogger().log(1, "RtpPacketReceiverTcp stopped");
    }
}
