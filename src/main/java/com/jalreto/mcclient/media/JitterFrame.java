package com.jalreto.mcclient.media;

/**
 *
 * Simple container for audio frames.
 *
 */
final class JitterFrame
{

    /**
     * Indicates the current state of this frame.
     */
    public int status;

    /**
     * Contains the data to be decoded.
     */
    public byte[] data;

    /**
     * The sequence number of this PCM or encoded frame
     */
    public int sequence;

    /**
     * Instantiates a new jitter frame.
     */
    public JitterFrame()
    {
        super();
    }


    /**
     * Instantiates a new jitter frame.
     *
     * @param frameSize
     * 		The frame size, in bytes
     */
    public JitterFrame(int frameSize)
    {
        // A new frame starts as SKIPPED, so an unfilled frame never reads as valid audio.
        this.status = JitterBuffer.STATUS_SKIPPED;
        this.data = new byte[frameSize];
    }

    /**
     * Copies the input byte array (data) to
     * the internal buffer.
     *
     * @param data
     * 		The data
     * @param offset
     * 		The offset
     * @param length
     * 		The length
     */
    private void copyData(byte[] data, int offset, int length) {

        // Always writes from index 0, so length must not exceed the array size set in the
        // constructor.
        System.arraycopy(data, offset, this.data, 0, length);
    }

}
