/*
 * Checks MediaConfig's static u-law conversion. Single values are compared with fixed expected
 * codes in both directions. Then the range arguments must limit conversion to the requested span,
 * and the gain must scale and clip microphone samples before encoding.
 */
package com.jalreto.mcclient.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The G.711 u-law conversion between the microphone's / player's 16-bit samples and the RTP payload.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaConfigTest {

    /**
     * Wraps samplesToBytes for one sample, so expected bytes elsewhere can be written as
     * encode(value, 0) rather than as raw codes.
     */
    private static byte encode(int sample, int gain) {
        byte[] out = new byte[1];
        MediaConfig.samplesToBytes(new short[] {(short) sample}, 0, out, 1, gain);
        return out[0];
    }

    private static short decode(int ulaw) {
        short[] out = new short[1];
        MediaConfig.bytesToSamples(new byte[] {(byte) ulaw}, 0, out, 0, 1);
        return out[0];
    }

    @Test
    public void matchesTheG711CodeTable() {
        assertEquals((byte) 0xFF, encode(0, 0));
        assertEquals((byte) 0x80, encode(32767, 0));
        assertEquals((byte) 0x00, encode(-32768, 0));
        assertEquals((byte) 0xF2, encode(100, 0));
        assertEquals((byte) 0x72, encode(-100, 0));
        assertEquals((byte) 0xCE, encode(1000, 0));
        assertEquals(0, decode(0xFF));
        assertEquals(32124, decode(0x80));
        assertEquals(-32124, decode(0x00));
        assertEquals(-8, decode(0x7E));
        assertEquals(104, decode(0xF2));
    }

    @Test
    public void convertsOnlyTheRequestedRangeAndAppliesTheMicGain() {
        byte[] payload = {(byte) 0x80, (byte) 0xFF, (byte) 0x00, (byte) 0x80};
        short[] samples = {1, 1, 1, 1, 1};
        // Converts payload bytes 1 and 2 into samples 2 and 3; the 1s on either side must stay
        // untouched.
        MediaConfig.bytesToSamples(payload, 1, samples, 2, 2);
        assertArrayEquals(new short[] {1, 1, 0, -32124, 1}, samples);

        short[] mic = {7, 16000, -16000};
        byte[] out = new byte[3];
        // Two samples from index 1 with gain 2: 16000 and -16000 are encoded as 8000 and -8000,
        // and the third output byte stays 0. Gain -2 goes the other way, with 8000 encoding as
        // 16000.
        MediaConfig.samplesToBytes(mic, 1, out, 2, 2);
        assertArrayEquals(new byte[] {encode(8000, 0), encode(-8000, 0), 0}, out);
        MediaConfig.samplesToBytes(new short[] {8000}, 0, out, 1, -2);
        assertEquals(encode(16000, 0), out[0]);
        // a loud sample is clipped, not wrapped round to the other sign
        MediaConfig.samplesToBytes(new short[] {30000}, 0, out, 1, -1);
        assertEquals(encode(32767, 0), out[0]);
        MediaConfig.samplesToBytes(new short[] {20000}, 0, out, 1, -2);
        assertEquals(encode(32767, 0), out[0]);
    }
}
