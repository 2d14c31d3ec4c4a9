package com.jalreto.mcclient.media.rtp;

import com.jalreto.e.b.a.a.a_2;
import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.media.AudioFrameSource;
import com.jalreto.mcclient.media.SizedBuffer;
import com.jalreto.stack.gov.nist.a.c;
import com.jalreto.stack.gov.nist.siplite.c_2;
import com.jalreto.util.StringUtils;

import java.io.IOException;

/**
 * UDP transport for RTP. One datagram is reused for every outgoing packet. updateSdpData reopens
 * the socket with the new parameters.
 */
public final class PcmRtpSession extends RtpSession {

	private com.jalreto.e.b.a.a.d datagram  = null;
    private com.jalreto.e.b.a.a.e rtpSocket = null;

        /**
         * Creates a new instance of RtpSession
         */
        public PcmRtpSession(int payloadType, int frameSize, String remote,
                               int rtpPort, int sampleRateInHertz, AudioFrameSource frameSource,
                               c_2 p, int version, int packetTime)
                                           throws IOException {
        	super(payloadType,frameSize, remote, 
        	      rtpPort, sampleRateInHertz, frameSource, 
        	      p, version, packetTime);
        	
        	if (c.a) StringUtils.getLogger().log(0, "RtpSessionUdp ctor");

            // Order matters: socket first, then initSession, then a datagram wrapping this.buffer.
            // Without a socket the datagram stays null and sendPacket does nothing.
            createSocket();

        	initSession();
        	
            if (rtpSocket != null) {
                this.datagram = rtpSocket.a( this.buffer, buffer.length );
            }
        	
        }

        /**
         * Closes an existing RTP socket and opens a new one to the remote address.
         */
        private void createSocket() throws IOException {
            // If closing throws, rtpSocket and socket keep the old object. They are replaced below
            // only when a remote address is present.
            if (rtpSocket != null) {
                try {
                	if (c.a) StringUtils.getLogger().log(1, "RtpSessionUdp.createSocket(): closing existing socket");
                    rtpSocket.o();
                    rtpSocket = null;
                    socket = null;
                } catch (IOException e) {
                    if (c.a) StringUtils.getLogger().log(4, "IOException closing RTP socket: " + e.toString());
                }
            }

            if (!StringUtils.isEmpty(remoteAddress)) {
                if (c.a) StringUtils.getLogger().log(1, "RtpSessionUdp connection parameters: " + sessionParams.b());
                String connectionString = "udp://" + remoteAddress + ":" + rtpPort + ";" + localPort + "/" +
                        sessionParams.b();
                if (c.a) StringUtils.getLogger().log(1, "rtpsession connection string: " + connectionString);
                socket = com.jalreto.e.b.a.a.c.a(connectionString);

                // The DSCP value times 4 fills the upper six bits of the traffic class, so DSCP 46
                // gives 184. A failure is only logged.
                this.rtpSocket = (com.jalreto.e.b.a.a.e) socket;
                
                //set the traffic class for QoS from the DSCP value supplied in the preferences
                try {
					((com.jalreto.e.a.a.b.b) rtpSocket).a(Settings2.getDscpRtp() * 4);
		        } catch (Exception e) {
		            if (c.a) StringUtils.getLogger().log(4, "Error setting traffic class: " + e.toString());
		        }
                
                this.remoteHost = remoteAddress;
            } else {
                if (c.a) StringUtils.getLogger().log(1, "Not opening rtpsession socket, remoteIpAddress null/empty" );
            }
        }
        
    /**
     * Updates fields from SDP data and recreates the socket.
     */
    @Override
    public final void updateSdpData(int payloadType, 
                              int frameSize,
                              String remote,
                              int rtpPort,
                              int sampleRateInHertz,
                              AudioFrameSource frameSource,
                              c_2 p,
                              int version,
                              int packetTime) throws IOException {    
    	if (c.a) StringUtils.getLogger().log(1, "RtpSessionUdp.updateSdpData() called");

        this.payloadType = payloadType;
        this.localPort = frameSize;
        this.remoteAddress = remote;
        this.rtpPort = rtpPort;
        this.sampleRate = sampleRateInHertz;
        this.frameSource = frameSource;
        this.sessionParams = p;
        this.version = version;
        this.packetBuffer = new SizedBuffer();
        this.packetTime = packetTime;

        // createSocket reads the fields assigned just above, so they must be set before it runs.
        createSocket();

        initSession();
        
        // The datagram is rebuilt so that it belongs to the newly opened socket.
        if (rtpSocket != null) {
            this.datagram = rtpSocket.a( this.buffer, buffer.length );
        }
    }

    /**
     * Sends a *pre-assembled* packet to the remote host.
     */
    @Override
    public final synchronized void sendPacket( AudioFrame frame ) 
    	throws RtpException, IOException
    {

        // Without a socket the whole send is skipped silently, including the packetSent count.
        if (!(rtpSocket == null)) {

        	checkSendState();

        // A missing datagram is created on demand from the current socket and this.buffer.
        if(datagram == null && !(rtpSocket == null)){
        	if (c.a) StringUtils.getLogger().log(0, "sendRtpPacket: datagram is null, creating new one");
            datagram = ((com.jalreto.e.b.a.a.e) getRtpSocket()).a( this.buffer, buffer.length );
        }

        SizedBuffer packet = buildPacket(frame); //make the RTP packet out of it

        // The same datagram object is filled for each packet, sent, and then i() is called on it
        // after counting.
        datagram.a( packet.data, packet.length );

        if (!(rtpSocket == null)) {
            ((com.jalreto.e.b.a.a.e) getRtpSocket()).b( datagram );
        }

        AudioFrame.packetSent();
        datagram.i();
        
        } //end if rtpSocket isn't null
    }      
    
    
    /**
     * Starts RTP receiver.
     */
    @Override
    public final void startReceiver() throws RtpException
    {
        if (socket == null) {
            throw new RtpException("No socket -- cannot receive packets! ");
        }

        if (socket == null) {
            throw new IllegalStateException("Socket is null.");
        }

        if ( receiverThread != null && receiverThread.isAlive()) {
            if (c.a) StringUtils.getLogger().log(0, "rtpPacketReceiver is already running, not starting.");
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
    public final a_2 getRtpSocket(){

        // Tracing only. The socket is returned as it is and may be null.
        if (c.e) StringUtils.getLogger().trace("getRtpSocket() enter");

        if (c.e) StringUtils.getLogger().trace("getRtpSocket() exit");

        return this.rtpSocket;
    }
}
