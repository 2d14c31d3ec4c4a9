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
        return frame.sequence & 0xFFFF;
    }

    @Test
    public void playsFramesInSequenceOrderAndMissingOnesAsSkipped() {
        put(10);
        put(13);
        put(11);
        assertEquals(10, poll());
        assertEquals(11, poll());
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
        put(10);
        assertEquals(11, poll());
        assertEquals(-JitterBuffer.STATUS_SILENT, poll());
    }

    @Test
    public void holdsAudioBackAfterAnUnderrunUntilPrimedAgain() {
        assertEquals(-JitterBuffer.STATUS_SILENT, poll());
        put(20);
        put(21);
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
}
