package com.jalreto.mcclient.media;

import com.jalreto.util.StringUtils;

import java.util.Arrays;

/**
 *
 * Concrete implementation of AudioBufferInputStream for ILBC data.
 *
 */
public final class IlbcBufferInputStream extends AudioBufferInputStream
{
	
	/*
	 * The ILBC frame size in number of audio samples
	 */
	private int ilbcFrameSize;

	/*
	 * A ready frame polled while the caller had no room for it, decoded on the next read
	 */
	private JitterFrame pendingFrame;

	/*
	 * Constructor
	 */
	public IlbcBufferInputStream(JitterBuffer jitterBuffer, String streamName, int frameSize, AudioProcessing processing)
	{

		super(jitterBuffer, streamName, frameSize, processing);
		StringUtils.getSampleRate();
		// 30 ms of audio at 8 kHz
		ilbcFrameSize = 240;
	}

	/*
	 * Flags old frames in JitterBuffer as invalid
	 */
	@Override
	protected final void flush()
	{
	}

	/*
	 * Creates a new jitterBuffer to match the new frameSize
	 */
	@Override
	protected final void resetJitterBuffer(int newFrameSize)
	{
		// Slots are fixed at 30 ms, one iLBC frame. The slot count follows from the configured
		// jitter buffer time.
		jitterBuffer = new JitterBuffer(newFrameSize, 30);
		pendingFrame = null;
	}

	/*
	 * Frees up allocated resources
	 */
	@Override
	protected final void release()
	{
	}

    /*
     * Reads decoded samples from the JitterBuffer; fills silence when no frame is ready
     */
    @Override
    public final int readSamples(short[] linearBuffer, int offset, int len)
    {

        if (linearBuffer == null) {

            if (com.jalreto.stack.api.sip.core.connection.DebugFlags.enabled) {
                StringUtils.getLogger().log(3, "linearBuffer is null, throwing exception");
            }
            throw new NullPointerException("linearBuffer is null ");
        }

        if (len < 0) {

            throw new IndexOutOfBoundsException("len is negative");
        }

        if (len == 0) {

            if (com.jalreto.stack.api.sip.core.connection.DebugFlags.enabled) {
                StringUtils.getLogger().log(0, "len == 0, return 0");
            }
            return 0;
        }

        int c = 0;
        JitterFrame jf = (pendingFrame != null) ? pendingFrame : jitterBuffer.poll();
        pendingFrame = null;
        // Any status other than READY (silent, concealed or skipped) yields one frame of zeros,
        // capped at len, e.g. 240 samples.
        if (jf.status != JitterBuffer.STATUS_READY) {

            // Fill buffer
            c = Math.min(len, ilbcFrameSize);
            Arrays.fill(linearBuffer, offset, offset + c, (short)0);
            return c;
        }

        // Not enough room for one decoded frame
        if (len < ilbcFrameSize + c) {

            // With c still 0 this tests len < 240. The frame just polled is kept for the next
            // read.
            pendingFrame = jf;
            return 0;
        }

        while (jf.status == JitterBuffer.STATUS_READY) {

            // Decodes into linearBuffer at offset + c. The returned count is added to c.
            int res = processing.ilbcDecode(linearBuffer, offset + c, jf.data, jf.data.length);
            c += res;
            // Stops when another 240-sample frame would pass len, e.g. len 480 takes two frames.
            if (c + ilbcFrameSize > len) {
                break;
            }
            jf = jitterBuffer.poll();
        }

        // Gain 0 matches no case in applyGain, so the decoded samples are left unchanged.
        AudioGain.applyGain(linearBuffer, offset, len, 0);
        return c;
	}

	@Override
	protected float getGain() {
		// 5/3, about 1.67.
		return 5f/3f;
	}
}
