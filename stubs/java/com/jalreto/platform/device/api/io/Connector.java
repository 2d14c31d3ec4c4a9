/*
 * Stand-in for the maker's platform I/O layer (the connector seen as com.jalreto.e.b.a.a.c), which is not to
 * be had. J2ME Connector.open shape over java.net: "udp://" gives a DatagramSocket, "socket://" a Socket.
 */
package com.jalreto.platform.device.api.io;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Opens connections from URLs:
 * <ul>
 * <li>"udp://host:port;localport/options": a {@link DatagramTransport} bound to localport (any free port when
 * it is missing or 0) that sends to host:port;</li>
 * <li>"socket://host:port;options": a {@link StreamTransport} connected to host:port.</li>
 * </ul>
 * Both also are {@link TrafficClassControl}s. Options (such as "interface=wifi") name the network interface
 * on the device; here the host's routing picks it, so they are accepted and not used.
 */
public final class Connector {

    private Connector() {
    }

    public static TransportChannel open(String url) throws IOException {
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            throw new IllegalArgumentException("No scheme in connection URL: " + url);
        }
        String scheme = url.substring(0, schemeEnd).toLowerCase();
        String rest = url.substring(schemeEnd + 3);
        int slash = rest.indexOf('/');
        if (slash >= 0) {
            rest = rest.substring(0, slash);
        }
        String[] parts = rest.split(";");
        String hostPort = parts[0];
        int colon = hostPort.lastIndexOf(':');
        if (colon < 0) {
            throw new IllegalArgumentException("No port in connection URL: " + url);
        }
        String host = hostPort.substring(0, colon);
        int port = Integer.parseInt(hostPort.substring(colon + 1).trim());

        if ("udp".equals(scheme)) {
            int localPort = 0;
            if (parts.length > 1 && parts[1].trim().matches("[0-9]+")) {
                localPort = Integer.parseInt(parts[1].trim());
            }
            return new UdpTransport(host, port, localPort);
        }
        if ("socket".equals(scheme)) {
            return new TcpTransport(host, port);
        }
        throw new IllegalArgumentException("Unsupported connection scheme: " + scheme);
    }

    /** UDP connection over java.net.DatagramSocket. */
    private static final class UdpTransport implements DatagramTransport, TrafficClassControl {

        private final DatagramSocket socket;

        private final InetAddress remoteAddress;

        private final int remotePort;

        UdpTransport(String host, int port, int localPort) throws IOException {
            this.remoteAddress = InetAddress.getByName(host);
            this.remotePort = port;
            // A session reopens its socket on the same port at once (new SDP) while a receiver thread
            // may still be leaving receive() on the old one, which keeps the port until then.
            this.socket = new DatagramSocket(null);
            this.socket.setReuseAddress(true);
            this.socket.bind(new InetSocketAddress(localPort));
        }

        public Datagram newDatagram(byte[] buf, int size) {
            return new Datagram(buf, size);
        }

        public void send(Datagram datagram) throws IOException {
            socket.send(new DatagramPacket(datagram.getData(), 0, datagram.getLength(), remoteAddress, remotePort));
        }

        public void receive(Datagram datagram) throws IOException {
            byte[] buf = datagram.getData();
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            socket.receive(packet);
            datagram.setData(buf, packet.getLength());
        }

        public void setTrafficClass(int trafficClass) throws IOException {
            socket.setTrafficClass(trafficClass);
        }

        public void close() {
            socket.close();
        }
    }

    /** TCP connection over java.net.Socket. */
    private static final class TcpTransport implements StreamTransport, TrafficClassControl {

        private final Socket socket;

        TcpTransport(String host, int port) throws IOException {
            this.socket = new Socket(host, port);
        }

        public java.io.DataOutputStream openDataOutputStream() throws IOException {
            return new java.io.DataOutputStream(socket.getOutputStream());
        }

        public java.io.DataInputStream openDataInputStream() throws IOException {
            return new java.io.DataInputStream(socket.getInputStream());
        }

        public void setTrafficClass(int trafficClass) throws IOException {
            socket.setTrafficClass(trafficClass);
        }

        public void close() throws IOException {
            socket.close();
        }
    }
}
