/*
 * Stand-in for the maker's platform I/O layer (com.jalreto.platform.device.api.io.Datagram, also seen as
 * com.jalreto.e.b.a.a.d), which is not to be had. J2ME Datagram shape. Only the members the media code calls.
 */
package com.jalreto.platform.device.api.io;

/**
 * A datagram buffer: an array and the number of bytes of it that are in use.
 */
public final class Datagram {

    private byte[] data;

    private int length;

    Datagram(byte[] data, int length) {
        setData(data, length);
    }

    /**
     * Uses the first length bytes of data as this datagram's content. The array is kept, not copied.
     */
    public void setData(byte[] data, int length) {
        if (length < 0 || length > data.length) {
            throw new IllegalArgumentException("length " + length + " outside the buffer of " + data.length);
        }
        this.data = data;
        this.length = length;
    }

    /**
     * Empties the datagram: the buffer stays, the length becomes 0.
     */
    public void reset() {
        this.length = 0;
    }

    public byte[] getData() {
        return data;
    }

    public int getLength() {
        return length;
    }
}
