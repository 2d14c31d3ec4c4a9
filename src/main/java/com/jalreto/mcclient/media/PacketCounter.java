package com.jalreto.mcclient.media;

/**
 *
 * Utility class for counting incoming RTP packets
 *
 */
final class PacketCounter
{
    /** Packet count at which the limit is reached */
    private static final int LIMIT = 5;

    /** The payload type */
    private byte payloadType;

    /** Number of packets of this payload  type that have arrived so far */
    private int count;

    /** Total size of all packets of this payload type so far */
    private int sum;

    /**
     * Instantiates a new packet counter
     *
     * @param payloadType
     * 		The rtp packet's payload type
     */
    public PacketCounter(byte payloadType)
    {
        // count and sum start at zero, so hasCount() stays false until increment() is first
        // called.
        this.payloadType = payloadType;
        this.count = 0;
        this.sum = 0;
    }

    /**
     * Increments packet count
     */
    public final void increment()
    {
        // Separate from add(); callers record the packet size with add() themselves.
        count++;
    }

    /**
     * Increments total packet sizes with new RTP packet length
     *
     * @param size
     * 		The size, in bytes
     */
    public final void add(int size)
    {
        // An int that is never reset; it wraps past Integer.MAX_VALUE.
        sum += size;
    }

    /**
     * True if this PacketCounter has been updated with the arrival of at least one packet of this payload type
     *
     * @return true, if successful
     */
    public final boolean hasCount()
    {
        return count != 0;
    }

    /**
     * True if 4 packets of this payload type have already arrived
     *
     * @return true, if successful
     */
    public final boolean isFour()
    {
        // True only at exactly four; it turns false again once a fifth packet is counted.
        return count == 4;
    }

    /**
     * True if at least 5 packets have arrived
     *
     * @return true, if is at limit
     */
    public final boolean isAtLimit()
    {
        // The literal 5 equals LIMIT.
        return count >= 5;
    }

    /**
     * Gets the packet's payload type
     *
     * @return the payload type
     */
    public final byte getPayloadType()
    {
        return payloadType;
    }

    /**
     * Gets the sum of all packets of this payload type received so far
     *
     * @return the sum
     */
    public final int getSum()
    {
        return sum;
    }
}
