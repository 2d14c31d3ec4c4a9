/*
 * Drives a JitterBuffer of 160-byte, 20 ms frames directly and checks it through the sequence
 * numbers and status codes that poll returns. The tests cover ordering, late and duplicate frames,
 * gaps, priming after an underrun, window sliding, the 16-bit sequence wrap and restarting after a
 * large jump. The last test also reads 40 ms packets through a PcmBufferInputStream. JUnit builds
 * a new instance per test, so each test starts with an empty buffer.
 */
package com.jalreto.mcclient.media;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of the receive-side jitter buffer (u-law, 20 ms frames of 160 bytes, the default 120 ms
 * buffer: 6 slots, primed again after an underrun once 3 are filled).
 */
@RunWith(RobolectricTestRunner.class)
public class JitterBufferTest {

    private final JitterBuffer buffer = new JitterBuffer(160, 20);

    private void put(int seq) {
        // The low byte of the sequence goes in the first byte and the high byte in the last, so
        // poll can check that the whole frame stored under that number came back; 65535 gives 0xFF
        // at both ends.
        byte[] frame = new byte[160];
        frame[0] = (byte) seq;
        frame[159] = (byte) (seq >> 8);
        buffer.put(seq, frame, frame.length);
    }

    /** Polls one frame; returns its sequence when it holds that frame's audio, else -status. */
    private int poll() {
        JitterFrame frame = buffer.poll();
        if (frame.status != JitterBuffer.STATUS_READY) {
            return -frame.status;
        }
        assertEquals("audio of frame " + frame.sequence, (byte) frame.sequence, frame.data[0]);
        assertEquals("audio of frame " + frame.sequence, (byte) (frame.sequence >> 8), frame.data[159]);
        // Masking keeps the returned number in 0..65535, the range the wrap test compares against.
        return frame.sequence & 0xFFFF;
    }

    @Test
    public void playsFramesInSequenceOrderAndMissingOnesAsSkipped() {
        put(10);
        put(13);
        put(11);
        assertEquals(10, poll());
        assertEquals(11, poll());
        // 12 never arrived, so its slot comes out as skipped; once 13 is played the buffer is
        // empty and reports silence.
        assertEquals(-JitterBuffer.STATUS_SKIPPED, poll());
        assertEquals(13, poll());
        assertEquals(-JitterBuffer.STATUS_SILENT, poll());
    }

    @Test
    public void dropsLateAndDuplicateFrames() {
        put(10);
        put(11);
        put(11);
        assertEquals(10, poll());
        // 10 has already been played, so this late copy must not come out again; the second 11
        // above was a duplicate.
        put(10);
        assertEquals(11, poll());
        assertEquals(-JitterBuffer.STATUS_SILENT, poll());
    }

    @Test
    public void holdsAudioBackAfterAnUnderrunUntilPrimedAgain() {
        assertEquals(-JitterBuffer.STATUS_SILENT, poll());
        put(20);
        put(21);
        // After the underrun two frames are not enough: the poll gives concealment until a third
        // arrives.
        assertEquals(-JitterBuffer.STATUS_CONCEALED, poll());
        put(22);
        assertEquals(20, poll());
        assertEquals(21, poll());
        assertEquals(22, poll());
    }

    @Test
    public void aFrameBeyondTheWindowPushesTheOldestOut() {
        for (int seq = 0; seq < 6; seq++) {
            put(seq);
        }
        put(8);
        // Six slots cover 0..5; holding 8 needs the window 3..8, so 0, 1 and 2 are pushed out and
        // 6 and 7 come out as skipped.
        assertEquals(3, poll());
        assertEquals(4, poll());
        assertEquals(5, poll());
        assertEquals(-JitterBuffer.STATUS_SKIPPED, poll());
        assertEquals(-JitterBuffer.STATUS_SKIPPED, poll());
        assertEquals(8, poll());
    }

    @Test
    public void followsTheSequenceNumberAcrossItsWrap() {
        put(65534);
        put(65535);
        put(0);
        put(1);
        assertEquals(65534, poll());
        assertEquals(65535, poll());
        assertEquals(0, poll());
        assertEquals(1, poll());
    }
    @Test
    public void aJumpBeyondMaxJumpStartsOverAtTheNewFrame() {
        put(10);
        put(11);
        // One more than MAX_JUMP past the newest frame: 10 and 11 are abandoned and play starts at
        // far.
        int far = 11 + JitterBuffer.MAX_JUMP + 1;
        put(far);
        put(far + 1);
        put(far + 2);
        assertEquals(far, poll());
        assertEquals(far + 1, poll());
        assertEquals(far + 2, poll());
    }

    @Test
    public void aShortFrameEndsInSilenceAndALongOneIsPlayedInParts() {
        byte[] loud = new byte[320];
        java.util.Arrays.fill(loud, (byte) 0x80);
        buffer.put(1, loud, 80);
        put(2);
        put(3);
        JitterFrame frame = buffer.poll();
        assertEquals(JitterBuffer.STATUS_READY, frame.status);
        assertEquals((byte) 0x80, frame.data[79]);
        assertEquals("u-law silence", (byte) 0xFF, frame.data[80]);

        // a 40 ms packet (320 bytes) is read by the player 20 ms (160 samples) at a time
        JitterBuffer packets = new JitterBuffer(320, 20);
        for (int seq = 1; seq <= 3; seq++) {
            packets.put(seq, loud, 320);
        }
        PcmBufferInputStream stream = new PcmBufferInputStream(packets, "PCMU", 320, null);
        short[] samples = new short[160];
        // Three 320-byte packets hold 960 samples, exactly six reads of 160; each 0x80 byte
        // decodes to 32124, as in MediaConfigTest.
        for (int read = 0; read < 6; read++) {
            assertEquals(160, stream.readSamples(samples, 0, 160));
            assertEquals("read " + read, 32124, samples[159]);
        }
    }
}
