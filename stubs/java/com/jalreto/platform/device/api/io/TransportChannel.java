/*
 * Stand-in for the maker's platform I/O layer (com.jalreto.platform.device.api.io, also seen under the
 * obfuscated package com.jalreto.e.b.a.a), which is not to be had. J2ME Generic Connection Framework
 * shape over java.net. Only the members the media code calls.
 */
package com.jalreto.platform.device.api.io;

import java.io.IOException;

/**
 * A connection opened by {@link Connector#open(String)}.
 */
public interface TransportChannel {

    /**
     * Closes the connection and releases its socket.
     */
    void close() throws IOException;
}
