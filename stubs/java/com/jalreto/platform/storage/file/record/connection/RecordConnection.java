/*
 * Stand-in for the maker's platform file API (com.jalreto.platform.storage.file.record.connection), which is
 * not to be had. Only the member the media code calls.
 */
package com.jalreto.platform.storage.file.record.connection;

import java.io.IOException;

/**
 * A connection to a file that recorded audio is written to.
 */
public interface RecordConnection {

    void close() throws IOException;
}
