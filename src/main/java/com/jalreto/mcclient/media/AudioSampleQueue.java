package com.jalreto.mcclient.media;

/**
 *
 * Byte FIFO between the recorder, which pushes encoded audio, and the RTP sender, which reads it out in
 * whole frames.
 *
 * <p>Holds at most the capacity given at construction. When a push does not fit, the oldest bytes are
 * dropped to make room, so the queue keeps the newest audio. Callers that need available() and read() to
 * agree lock on the queue object.
 *
 */
public final class AudioSampleQueue
{

    /**
     * Ring storage
     */
    private final byte[] data;

    /**
     * Index of the oldest byte
     */
    private int head = 0;

    /**
     * Number of bytes queued
     */
    private int count = 0;

    /**
     * Instantiates a new audio sample queue.
     *
     * @param capacity
     * 		The most bytes the queue holds
     */
    public AudioSampleQueue(int capacity)
    {
        data = new byte[capacity];
    }

    /**
     * Appends len bytes of buffer, starting at off.
     */
    public final synchronized void push(byte[] buffer, int off, int len)
    {
        if (len > data.length) {
            // only the newest capacity bytes can be kept
            off += len - data.length;
            len = data.length;
        }
        int free = data.length - count;
        if (len > free) {
            // drop the oldest bytes
            int drop = len - free;
            head = (head + drop) % data.length;
            count -= drop;
            RecordingStats.getInstance().incrementDropCount();
        }
        int tail = (head + count) % data.length;
        int first = Math.min(len, data.length - tail);
        System.arraycopy(buffer, off, data, tail, first);
        System.arraycopy(buffer, off + first, data, 0, len - first);
        count += len;
        RecordingStats.getInstance().addBytes(len);
    }

    /**
     * Number of bytes queued.
     */
    public final synchronized int available()
    {
        return count;
    }

    /**
     * Takes the oldest len bytes (at most what is queued) into dst from index 0.
     *
     * @return the number of bytes taken
     */
    public final synchronized int read(byte[] dst, int len)
    {
        int n = Math.min(len, count);
        int first = Math.min(n, data.length - head);
        System.arraycopy(data, head, dst, 0, first);
        System.arraycopy(data, 0, dst, first, n - first);
        head = (head + n) % data.length;
        count -= n;
        return n;
    }

    /**
     * Empties the queue.
     */
    public final synchronized void reset()
    {
        head = 0;
        count = 0;
    }
}
