/*
 * Sends and receives RTP audio over UDP datagrams through a DatagramTransport opened with
 * Connector. The constructor and updateSdpData follow the same order: open the socket with
 * createSocket, run initSession, then wrap the inherited buffer in a reusable Datagram. Each
 * sendPacket call builds a packet, copies it into that datagram, sends it and resets it.
 * startReceiver starts an RtpPacketReceiverUdp thread on this session. While no socket is open,
 * sendPacket sends nothing and startReceiver throws.
 */
package com.jalreto.mcclient.media.rtp;

import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.media.AudioFrameSource;
import com.jalreto.mcclient.media.SizedBuffer;
import com.jalreto.platform.device.api.io.Connector;
import com.jalreto.platform.device.api.io.Datagram;
import com.jalreto.platform.device.api.io.DatagramTransport;
import com.jalreto.platform.device.api.io.TrafficClassControl;
import com.jalreto.platform.device.api.io.TransportChannel;
import com.jalreto.stack.api.sip.core.connection.DebugFlags;
import com.jalreto.stack.api.sip.core.connection.SessionParams;
import com.jalreto.util.StringUtils;

import java.io.IOException;

public final class PcmRtpSession extends RtpSession {

	/**
	 * A single Datagram reused for every send. It is created after initSession and again after
	 * each updateSdpData, and sendPacket creates it itself if it is still null.
	 */
	private Datagram datagram  = null;
    /**
     * The inherited socket cast to DatagramTransport; it is null while no remote address has been
     * given.
     */
    private DatagramTransport rtpSocket = null;

        /**
         * Creates a new instance of RtpSession
         */
        public PcmRtpSession(int streamMode, int localPort, String remote,
                               int rtpPort, int packetSize, AudioFrameSource frameSource,
                               SessionParams p, int packetTime, int payloadType)
                                           throws IOException {
        	super(streamMode,localPort, remote, 
        	      rtpPort, packetSize, frameSource, 
        	      p, packetTime, payloadType);
        	
        	if (DebugFlags.enabled) StringUtils.getLogger().log(0, "RtpSessionUdp ctor");

            createSocket();

        	initSession();
        	
            if (rtpSocket != null) {
                // The datagram wraps the inherited buffer as it stands after initSession, which is
                // why it is made only after that call.
                this.datagram = rtpSocket.newDatagram( this.buffer, buffer.length );
            }
        	
        }

        /**
         * Closes an existing RTP socket and opens a new one to the remote address.
         */
        private void createSocket() throws IOException {
            // The fields are cleared only when close succeeds; if close throws, the old references
            // stay until a new open replaces them.
            if (rtpSocket != null) {
                try {
                	if (DebugFlags.enabled) StringUtils.getLogger().log(1, "RtpSessionUdp.createSocket(): closing existing socket");
                    rtpSocket.close();
                    rtpSocket = null;
                    socket = null;
                } catch (IOException e) {
                    if (DebugFlags.enabled) StringUtils.getLogger().log(4, "IOException closing RTP socket: " + e.toString());
                }
            }

            if (!StringUtils.isEmpty(remoteAddress)) {
                if (DebugFlags.enabled) StringUtils.getLogger().log(1, "RtpSessionUdp connection parameters: " + sessionParams.getDatagramOptions());
                String connectionString = "udp://" + remoteAddress + ":" + rtpPort + ";" + localPort + "/" +
                        sessionParams.getDatagramOptions();
                if (DebugFlags.enabled) StringUtils.getLogger().log(1, "rtpsession connection string: " + connectionString);
                socket = Connector.open(connectionString);

                this.rtpSocket = (DatagramTransport) socket;
                
                //set the traffic class for QoS from the DSCP value supplied in the preferences
                try {
					((TrafficClassControl) rtpSocket).setTrafficClass(Settings2.getDscpRtp() * 4);
		        } catch (Exception e) {
		            // A failure to set the traffic class is only logged, and the socket stays open
		            // and usable.
		            if (DebugFlags.enabled) StringUtils.getLogger().log(4, "Error setting traffic class: " + e.toString());
		        }
                
                // remoteHost changes only when a socket was opened; with an empty address it keeps
                // its old value.
                this.remoteHost = remoteAddress;
            } else {
                if (DebugFlags.enabled) StringUtils.getLogger().log(1, "Not opening rtpsession socket, remoteIpAddress null/empty" );
            }
        }
        
    /**
     * Updates fields from SDP data and recreates the socket.
     */
    @Override
    public final void updateSdpData(int streamMode, 
                              int localPort,
                              String remote,
                              int rtpPort,
                              int packetSize,
                              AudioFrameSource frameSource,
                              SessionParams p,
                              int packetTime,
                              int payloadType) throws IOException {    
    	if (DebugFlags.enabled) StringUtils.getLogger().log(1, "RtpSessionUdp.updateSdpData() called");

        // Every SDP field is replaced before createSocket, because the new connection string is
        // built from these fields.
        this.streamMode = streamMode;
        this.localPort = localPort;
        this.remoteAddress = remote;
        this.rtpPort = rtpPort;
        this.packetSize = packetSize;
        this.frameSource = frameSource;
        this.sessionParams = p;
        this.packetTime = packetTime;
        // A fresh SizedBuffer replaces the old packet buffer, so no state from the previous
        // packets carries into the renegotiated stream.
        this.packetBuffer = new SizedBuffer();
        this.payloadType = payloadType;

        createSocket();

        initSession();
        
        if (rtpSocket != null) {
            this.datagram = rtpSocket.newDatagram( this.buffer, buffer.length );
        }
    }

    /**
     * Sends a *pre-assembled* packet to the remote host.
     */
    @Override
    public final synchronized void sendPacket( AudioFrame frame ) 
    	throws RtpException, IOException
    {

        // With no socket, the whole method is skipped: nothing is built or counted, and no
        // exception is thrown.
        if (!(rtpSocket == null)) {

        	// checkSendState from the base class runs before any packet is built.
        	checkSendState();

        // This covers a datagram that was never created because there was no socket when the
        // constructor or updateSdpData last ran.
        if(datagram == null && !(rtpSocket == null)){
        	if (DebugFlags.enabled) StringUtils.getLogger().log(0, "sendRtpPacket: datagram is null, creating new one");
            datagram = ((DatagramTransport) getRtpSocket()).newDatagram( this.buffer, buffer.length );
        }

        SizedBuffer packet = buildPacket(frame); //make the RTP packet out of it

        // Only packet.length bytes are handed to the datagram, so leftover bytes in packet.data
        // are not sent.
        datagram.setData( packet.data, packet.length );

        if (!(rtpSocket == null)) {
            ((DatagramTransport) getRtpSocket()).send( datagram );
        }

        AudioFrame.packetSent();
        // Resetting the datagram after each send leaves it ready for the next setData.
        datagram.reset();
        
        } //end if rtpSocket isn't null
    }      
    
    
    /**
     * Starts RTP receiver.
     */
    @Override
    public final void startReceiver() throws RtpException
    {
        // A session without a socket cannot receive, so the caller gets an RtpException.
        if (socket == null) {
            throw new RtpException("No socket -- cannot receive packets! ");
        }

        if (socket == null) {
            throw new IllegalStateException("Socket is null.");
        }

        // While the receiver thread is alive, a repeated call only logs; a thread that has
        // finished is replaced.
        if ( receiverThread != null && receiverThread.isAlive()) {
            if (DebugFlags.enabled) StringUtils.getLogger().log(0, "rtpPacketReceiver is already running, not starting.");
            return;
        }

        this.receiverThread = new RtpPacketReceiverUdp(this);

        receiverThread.start();

    }


    /**
     * getRtpSocket
     *
     * @return the RTP socket
     */
    @Override
    public final TransportChannel getRtpSocket(){

        if (DebugFlags.trace) StringUtils.getLogger().trace("getRtpSocket() enter");

        if (DebugFlags.trace) StringUtils.getLogger().trace("getRtpSocket() exit");

        // Returns the same object as the inherited socket field, or null when no remote address
        // was set.
        return this.rtpSocket;
    }
}
