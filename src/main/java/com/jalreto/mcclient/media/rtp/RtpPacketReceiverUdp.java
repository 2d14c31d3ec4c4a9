package com.jalreto.mcclient.media.rtp;

import com.jalreto.platform.device.api.io.Datagram;
import com.jalreto.platform.device.api.io.DatagramTransport;
import com.jalreto.platform.device.api.io.TransportChannel;
import com.jalreto.stack.api.sip.core.connection.DebugFlags;
import com.jalreto.util.StringUtils;

import java.io.IOException;

/**
 * Receiver thread of a {@link PcmRtpSession}: reads datagrams from the session's UDP socket, parses them as
 * RTP and hands the packets of the session's payload type to its listener. Packets of other payload types
 * (telephone events, comfort noise) are left out. It runs until the session is shut down; when the session
 * reopens its socket (re-INVITE) it goes on with the new one.
 */
final class RtpPacketReceiverUdp extends Thread {

    /** Largest packet taken in, in bytes */
    private static final int MAX_PACKET_SIZE = 2048;

    /** Pause after a failed read before the socket is asked again, in ms */
    private static final long RETRY_DELAY_MS = 20;

    private final PcmRtpSession session;

    RtpPacketReceiverUdp(PcmRtpSession session) {
        super("RtpPacketReceiverUdp");
        this.session = session;
    }

    @Override
    public void run() {
        byte[] packet = new byte[MAX_PACKET_SIZE];
        AudioFrame frame = new AudioFrame(MAX_PACKET_SIZE);
        AudioEventListener listener = session.getListener();
        if (listener != null) {
            listener.onStart();
        }
        while (!session.isShutDown()) {
            TransportChannel channel = session.getRtpSocket();
            try {
                if (!(channel instanceof DatagramTransport)) {
                    throw new IOException("no UDP socket open");
                }
                DatagramTransport transport = (DatagramTransport) channel;
                Datagram datagram = transport.newDatagram(packet, packet.length);
                transport.receive(datagram);
                if (!frame.readPacket(datagram.getData(), datagram.getLength())) {
                    if (DebugFlags.trace) StringUtils.getLogger().trace("RtpPacketReceiverUdp: not an RTP packet, " + datagram.getLength() + " bytes");
                    continue;
                }
            } catch (IOException e) {
                if (session.isShutDown()) {
                    break;
                }
                // The session may be reopening its socket for new SDP values: ask again shortly.
                if (channel == session.getRtpSocket()) {
                    if (DebugFlags.enabled) StringUtils.getLogger().log(2, "RtpPacketReceiverUdp: receive failed: " + e.toString());
                    try {
                        sleep(RETRY_DELAY_MS);
                    } catch (InterruptedException ie) {
                        // shutDown interrupts; the loop condition decides
                    }
                }
                continue;
            }
            if (frame.getPayloadType() != session.payloadType) {
                continue;
            }
            listener = session.getListener();
            if (listener != null) {
                listener.onFrame(new AudioFrameEvent(session, frame));
            }
        }
        listener = session.getListener();
        if (listener != null) {
            listener.onStop();
        }
        if (DebugFlags.enabled) StringUtils.getLogger().log(1, "RtpPacketReceiverUdp stopped");
    }
}
