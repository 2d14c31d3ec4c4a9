package com.jalreto.mcclient.media;

/**
 *
 * Utility class for passing byte arrays of arbitrary length
 *
 */
public final class SizedBuffer
{

    /**
     * Instantiates a new sized buffer.
     */
    public SizedBuffer()
    {
        super();
    }


    /**
     * Instantiates a new sized buffer.
     *
     * @param data
     * 		The data
     * @param len
     * 		The len
     */
    public SizedBuffer(byte[] data, int len)
    {
        // The array is kept as given, not copied. length may be smaller than data.length.
        this.data = data;
        this.length = len;
    }

    /**
     * The data for this buffer
     */
    public byte[] data;

    /**
     * The length of this buffer, in bytes
     */
    public int length;
}
