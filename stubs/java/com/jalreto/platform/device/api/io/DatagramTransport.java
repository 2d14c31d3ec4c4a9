/*
 * Stand-in for the maker's platform I/O layer (com.jalreto.platform.device.api.io.DatagramTransport, also
 * seen as com.jalreto.e.b.a.a.e), which is not to be had. J2ME UDPDatagramConnection shape over
 * java.net.DatagramSocket. Only the members the media code calls.
 */
package com.jalreto.platform.device.api.io;

import java.io.IOException;

/**
 * A UDP connection opened from "udp://host:port;localport": it sends to host:port from localport and receives
 * whatever arrives on localport.
 */
public interface DatagramTransport extends TransportChannel {

    /**
     * Makes a datagram over the first size bytes of buf.
     */
    Datagram newDatagram(byte[] buf, int size);

    /**
     * Sends the datagram's content to the connection's remote address.
     */
    void send(Datagram datagram) throws IOException;

    /**
     * Blocks until a packet arrives and puts it in the datagram's buffer (as much as fits); the datagram's
     * length becomes the number of bytes received.
     */
    void receive(Datagram datagram) throws IOException;
}
