/*
 * Stand-in for the maker's platform I/O layer (com.jalreto.platform.device.api.io.StreamTransport, also seen
 * as com.jalreto.e.b.a.a.k), which is not to be had. J2ME StreamConnection shape over java.net.Socket. Only
 * the members the media code calls.
 */
package com.jalreto.platform.device.api.io;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A TCP connection opened from "socket://host:port".
 */
public interface StreamTransport extends TransportChannel {

    DataOutputStream openDataOutputStream() throws IOException;

    DataInputStream openDataInputStream() throws IOException;
}
