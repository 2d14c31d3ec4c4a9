/*
 * Sends and receives RTP audio over a stream connection to the remote host, instead of datagrams.
 * The constructor passes all parameters to RtpSession, opens the connection with Connector, tries
 * to set its traffic class, opens the data streams, and then runs initSession. sendPacket writes
 * each packet from the inherited buildPacket to the output stream. startReceiver starts an
 * RtpPacketReceiverTcp thread on this session, and shutDown stops the base threads before it
 * closes both streams. When the remote address is empty, no connection is opened and the streams
 * stay null.
 */
package com.jalreto.mcclient.media.rtp;

import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.media.AudioFrameSource;
import com.jalreto.mcclient.media.SizedBuffer;
import com.jalreto.platform.device.api.io.Connector;
import com.jalreto.platform.device.api.io.StreamTransport;
import com.jalreto.platform.device.api.io.TrafficClassControl;
import com.jalreto.stack.api.sip.core.connection.DebugFlags;
import com.jalreto.stack.api.sip.core.connection.SessionParams;
import com.jalreto.util.StringUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class AmrRtpSession extends RtpSession {

	/**
	 * The same object as the inherited socket field, cast to StreamTransport; it stays null when
	 * the constructor was given no remote address.
	 */
	private StreamTransport connection   = null;
	/**
	 * Opened from the connection in the constructor and closed in shutDown; sendPacket writes
	 * every packet here.
	 */
	protected DataOutputStream     outputStream = null;
	protected DataInputStream      inputStream  = null;

        /**
         * Creates a new instance of RtpSession
         */
        public AmrRtpSession(int streamMode, int localPort, String remoteIpAddress,
                             int rtpPort, int packetSize, AudioFrameSource audioFrameSource,
                             SessionParams p, int packetTime, int payloadType)
                                           throws IOException {
        	// The super call stores the parameters in the inherited fields, so sessionParams is
        	// already set when the options are read below.
        	super(streamMode,localPort, remoteIpAddress, 
        	      rtpPort, packetSize, audioFrameSource, 
        	      p, packetTime, payloadType);
        	
            if (DebugFlags.enabled) StringUtils.getLogger().log(0, "RtpSessionTcp ctor");

            if (!StringUtils.isEmpty(remoteIpAddress)) {
                if (DebugFlags.enabled) StringUtils.getLogger().log(1, "RtpSessionTcp connection parameters: " + sessionParams.getStreamOptions());
                String connectionString = "socket://" + remoteIpAddress + ":"
                                          + rtpPort + sessionParams.getStreamOptions();
                if (DebugFlags.enabled) {
                    StringUtils.getLogger().log(1, "rtpsession connection string:: " + connectionString);
                    StringUtils.getLogger().log(0, "calling Connector.open");
                }
                // The inherited socket field is what startReceiver tests, so it is non-null only
                // when this branch ran.
                socket = Connector.open(connectionString);
                if (DebugFlags.enabled) StringUtils.getLogger().log(0, "Connector.open finished");
                connection = (StreamTransport) socket;
                
                //set the traffic class for QoS from the DSCP value supplied in the preferences
                try {
					((TrafficClassControl) connection).setTrafficClass(Settings2.getDscpRtp() * 4);
		        } catch (Exception e) {
		            // Failing to set the traffic class, including a transport that is not a
		            // TrafficClassControl, is only logged, so the call still goes ahead without
		            // QoS marking.
		            if (DebugFlags.enabled) StringUtils.getLogger().log(4, "Error setting traffic class: " + e.toString());
		        }
                
                // remoteHost is recorded only once the connection has opened without throwing.
                this.remoteHost = remoteIpAddress;
                
                outputStream = connection.openDataOutputStream();
                inputStream = connection.openDataInputStream();
            } else {
                if (DebugFlags.enabled) StringUtils.getLogger().log(1, "Not opening rtpsession socket, remoteIpAddress null/empty" );
            }

        	// initSession runs in both branches, so the session is initialised even with no
        	// connection.
        	initSession();
        }

    /**
     * Updates fields from SDP data.
     */
    @Override
    public final void updateSdpData(int streamMode, 
                             int localPort,
                             String remoteIpAddress,
                             int rtpPort,
                             int packetSize,
                             AudioFrameSource audioFrameSource,
                             SessionParams p,
                             int packetTime,
                             int payloadType) {    	
    	// Only logs: the connection, streams and fields keep the values they got in the
    	// constructor.
    	if (DebugFlags.enabled) StringUtils.getLogger().log(0, "RtpSessionTcp.updateSdpData() called");
    }

    /**
     * Sends a *pre-assembled* packet to the remote host.
     */
    @Override
    public final synchronized void sendPacket(AudioFrame audioFrame) throws IOException
    {
        // Only the first packet.length bytes of packet.data hold the packet, which is why write is
        // given that length.
        SizedBuffer packet = buildPacket(audioFrame); //make the RTP packet out of it

        //THIS IS THE LINE THAT SENDS THE PACKET
        outputStream.write(packet.data, 0, packet.length);

        // Reached only after write returns without throwing, so a failed write is not counted as
        // sent.
        AudioFrame.packetSent();		
    }      
    
    /**
     * Starts RTP receiver.
     */
    @Override
    public final void startReceiver() throws RtpException
    {
        // With no connection from the constructor, no receiver can be started and the caller gets
        // an RtpException.
        if (socket == null) {
            throw new RtpException("No socket -- cannot recieve packets! ");
        }

        if (socket == null) {
            throw new IllegalStateException("Socket is null.");
        }

        // A second call while the receiver thread is alive does nothing; a thread that has
        // finished is replaced by a new one.
        if ( receiverThread != null && receiverThread.isAlive()) {
            if (DebugFlags.enabled) StringUtils.getLogger().log(0, "rtpPacketReceiver is already running, not starting.");
            return;
        }

        this.receiverThread = new RtpPacketReceiverTcp(this);

        receiverThread.start();

    }

    /**
     * Shuts down this RTP sessions.
     */
    @Override
    public final void shutDown() {
        if (DebugFlags.enabled) StringUtils.getLogger().log(1, "shutDown called in " + this.getClass());
        
        // The base class stops its threads first, and only then are the streams closed. Each close
        // has its own try, so a failure closing the output stream still lets the input stream be
        // closed.
        super.shutDown(); // shut down threads

        // Close output stream
        try {
            if (outputStream != null) outputStream.close();
        } catch (Exception e) {
            if (DebugFlags.enabled) StringUtils.getLogger().log(4, "Error closing dataoutput stream: " + e.toString());
        }
        
        // Close input stream
        try {
            if (inputStream != null) inputStream.close();
        } catch (Exception e) {
            if (DebugFlags.enabled) StringUtils.getLogger().log(4, "Error closing dataInputStream stream: " + e.toString());
        }
    }
}
