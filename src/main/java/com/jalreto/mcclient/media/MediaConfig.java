package com.jalreto.mcclient.media;

/**
 *
 * Conversion between 16-bit linear samples and the bytes of the u-law RTP payload (G.711 u-law, payload
 * type 0, one byte per sample).
 *
 */
public final class MediaConfig
{

    /**
     * Added to the magnitude before the segment is found
     */
    private static final int BIAS = 0x84;

    /**
     * Largest magnitude that is encoded without clipping
     */
    private static final int CLIP = 32635;

    /**
     * Linear value of each u-law byte
     */
    private static final short[] DECODE_TABLE = new short[256];

    static {
        for (int i = 0; i < 256; i++) {
            DECODE_TABLE[i] = decode((byte) i);
        }
    }

    private MediaConfig()
    {
    }

    /**
     * Decodes n u-law bytes of src, from srcOffset, into samples of dst, from dstOffset.
     */
    public static void bytesToSamples(byte[] src, int srcOffset, short[] dst, int dstOffset, int n)
    {
        for (int i = 0; i < n; i++) {
            dst[dstOffset + i] = DECODE_TABLE[src[srcOffset + i] & 0xFF];
        }
    }

    /**
     * Applies the microphone gain to n samples of src from off (in place, as {@link AudioGain} does for the
     * iLBC path) and encodes them as u-law into dst from index 0.
     */
    public static void samplesToBytes(short[] src, int off, byte[] dst, int n, int gain)
    {
        AudioGain.applyGain(src, off, n, gain);
        for (int i = 0; i < n; i++) {
            dst[i] = encode(src[off + i]);
        }
    }

    /**
     * G.711 u-law encoding of one linear sample.
     */
    static byte encode(short sample)
    {
        int pcm = sample;
        int sign = (pcm >> 8) & 0x80;
        if (sign != 0) {
            pcm = -pcm;
        }
        if (pcm > CLIP) {
            pcm = CLIP;
        }
        pcm += BIAS;
        int exponent = 7;
        for (int mask = 0x4000; (pcm & mask) == 0 && exponent > 0; mask >>= 1) {
            exponent--;
        }
        int mantissa = (pcm >> (exponent + 3)) & 0x0F;
        return (byte) ~(sign | (exponent << 4) | mantissa);
    }

    /**
     * G.711 u-law decoding of one byte.
     */
    static short decode(byte ulaw)
    {
        int u = ~ulaw & 0xFF;
        int sign = u & 0x80;
        int exponent = (u >> 4) & 0x07;
        int mantissa = u & 0x0F;
        int magnitude = (((mantissa << 3) + BIAS) << exponent) - BIAS;
        return (short) (sign != 0 ? -magnitude : magnitude);
    }
}
