package com.jalreto.mcclient.media.rtp;

/**
 * One RTP packet (RFC 3550): the header fields and the payload. Senders fill one with the setters and
 * hand it to {@link RtpSession#sendPacket(AudioFrame)}; receivers fill one from the bytes that arrived.
 *
 * <p>The sequence number of the next outgoing packet is the shared counter {@link #sequenceNumber}; each
 * session advances it with {@link #packetSent()} once a packet went out.
 */
public final class AudioFrame
{
    /** Size of the fixed RTP header, in bytes */
    public static final int HEADER_SIZE = 12;

    /** Sequence number of the next outgoing packet; 16 bits, wraps to 0 after 65535 */
    public static int sequenceNumber = 0;

    private int version;
    private int padding;
    private int extension;
    private int csrcCount;
    private int marker;
    private int payloadType;
    private int sequence;
    private long timestamp;
    private long ssrc;

    private byte[] payload;
    private int payloadLength;

    /**
     * Instantiates a new audio frame.
     *
     * @param size
     * 		The size of the whole packet, header included, in bytes
     */
    public AudioFrame(int size)
    {
        payload = new byte[Math.max(size - HEADER_SIZE, 0)];
        reset();
    }

    /**
     * Counts one packet as sent: the next packet gets the next sequence number.
     */
    public static synchronized void packetSent()
    {
        sequenceNumber = (sequenceNumber + 1) & 0xFFFF;
    }

    /**
     * Leaves count sequence numbers out, for packets skipped to catch up with the clock.
     */
    public static synchronized void skipSequenceNumbers(int count)
    {
        sequenceNumber = (sequenceNumber + count) & 0xFFFF;
    }

    /**
     * Clears the header fields and empties the payload.
     */
    public final void reset()
    {
        version = 0;
        padding = 0;
        extension = 0;
        csrcCount = 0;
        marker = 0;
        payloadType = 0;
        sequence = 0;
        timestamp = 0L;
        ssrc = 0L;
        payloadLength = 0;
    }

    /** Sets the RTP version, 2. */
    public final void setVersion()
    {
        version = 2;
    }

    /** No padding. */
    public final void setPadding()
    {
        padding = 0;
    }

    /** No header extension. */
    public final void setExtension()
    {
        extension = 0;
    }

    /** No contributing sources. */
    public final void setCsrcCount()
    {
        csrcCount = 0;
    }

    public final void setMarker(int marker)
    {
        this.marker = marker & 0x1;
    }

    public final void setPayloadType(int payloadType)
    {
        this.payloadType = payloadType & 0x7F;
    }

    public final void setSequenceNumber(int sequence)
    {
        this.sequence = sequence & 0xFFFF;
    }

    public final void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp & 0xFFFFFFFFL;
    }

    public final void setSsrc(long ssrc)
    {
        this.ssrc = ssrc & 0xFFFFFFFFL;
    }

    /**
     * Copies the first length bytes of data as the payload.
     */
    public final void setPayload(byte[] data, int length)
    {
        setPayload(data, 0, length);
    }

    private void setPayload(byte[] data, int offset, int length)
    {
        if (payload.length < length) {
            payload = new byte[length];
        }
        System.arraycopy(data, offset, payload, 0, length);
        payloadLength = length;
    }

    /** The payload; valid up to {@link #getLength()}. */
    public final byte[] getData()
    {
        return payload;
    }

    /** The payload length, in bytes. */
    public final int getLength()
    {
        return payloadLength;
    }

    /** The RTP sequence number, 0 to 65535. */
    public final int getSequence()
    {
        return sequence;
    }

    public final int getPayloadType()
    {
        return payloadType;
    }

    /**
     * Writes the packet (header, then payload) to dst from index 0.
     *
     * @return the packet length in bytes
     */
    final int writeTo(byte[] dst)
    {
        dst[0] = (byte) ((version << 6) | (padding << 5) | (extension << 4) | csrcCount);
        dst[1] = (byte) ((marker << 7) | payloadType);
        dst[2] = (byte) (sequence >> 8);
        dst[3] = (byte) sequence;
        dst[4] = (byte) (timestamp >> 24);
        dst[5] = (byte) (timestamp >> 16);
        dst[6] = (byte) (timestamp >> 8);
        dst[7] = (byte) timestamp;
        dst[8] = (byte) (ssrc >> 24);
        dst[9] = (byte) (ssrc >> 16);
        dst[10] = (byte) (ssrc >> 8);
        dst[11] = (byte) ssrc;
        System.arraycopy(payload, 0, dst, HEADER_SIZE, payloadLength);
        return HEADER_SIZE + payloadLength;
    }

    /**
     * Reads the header fields of a received packet of length bytes from src, starting at index 0. The
     * payload is not read; {@link #readPayload} does that once its length is known.
     *
     * @return the header length (fixed header plus CSRC list plus extension), or -1 when src does not hold
     * an RTP version 2 header
     */
    final int readHeader(byte[] src, int length)
    {
        if (length < HEADER_SIZE || ((src[0] >> 6) & 0x3) != 2) {
            return -1;
        }
        version = 2;
        padding = (src[0] >> 5) & 0x1;
        extension = (src[0] >> 4) & 0x1;
        csrcCount = src[0] & 0xF;
        marker = (src[1] >> 7) & 0x1;
        payloadType = src[1] & 0x7F;
        sequence = ((src[2] & 0xFF) << 8) | (src[3] & 0xFF);
        timestamp = ((long) (src[4] & 0xFF) << 24) | ((src[5] & 0xFF) << 16) | ((src[6] & 0xFF) << 8)
                | (src[7] & 0xFF);
        ssrc = ((long) (src[8] & 0xFF) << 24) | ((src[9] & 0xFF) << 16) | ((src[10] & 0xFF) << 8)
                | (src[11] & 0xFF);
        int headerLength = HEADER_SIZE + 4 * csrcCount;
        if (extension != 0) {
            if (length < headerLength + 4) {
                return -1;
            }
            int words = ((src[headerLength + 2] & 0xFF) << 8) | (src[headerLength + 3] & 0xFF);
            headerLength += 4 + 4 * words;
        }
        return headerLength <= length ? headerLength : -1;
    }

    /**
     * Takes length payload bytes from src at offset as this frame's payload.
     */
    final void readPayload(byte[] src, int offset, int length)
    {
        setPayload(src, offset, length);
    }

    /**
     * Reads a whole received packet of length bytes: header, then payload without any padding.
     *
     * @return false when the bytes are not an RTP packet
     */
    final boolean readPacket(byte[] src, int length)
    {
        int headerLength = readHeader(src, length);
        if (headerLength < 0) {
            return false;
        }
        int end = length;
        if (padding != 0) {
            end -= src[length - 1] & 0xFF;
        }
        if (end < headerLength) {
            return false;
        }
        readPayload(src, headerLength, end - headerLength);
        return true;
    }
}
