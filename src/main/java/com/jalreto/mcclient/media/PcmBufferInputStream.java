package com.jalreto.mcclient.media;

import com.jalreto.mcclient.Settings2;
import com.jalreto.util.StringUtils;

import java.util.Arrays;

/**
 *
 * Concrete implementation of AudioBufferInputStream for raw pcm audio data.
 *
 */
public final class PcmBufferInputStream extends AudioBufferInputStream
{

    /*
     * Whether or not Acoustic Echo Cancellation is enabled
     */
    private boolean aecEnabled = Settings2.isEchoCancellationEnabled();

    /*
     * Ready frame taken from the jitter buffer but not yet read to its end
     */
    private JitterFrame pendingFrame = null;

    /*
     * How many bytes of pendingFrame were already read
     */
    private int pendingOffset = 0;

	@Override
	protected float getGain() {
		// 8.0, a fixed multiplier for PCM.
		return 8.0f;
	}
	
    /*
     * Constructor
     */
    public PcmBufferInputStream(JitterBuffer jitterBuffer, String streamName, int frameSize, AudioProcessing processing)
    {

        super(jitterBuffer, streamName, frameSize, processing);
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
		// 20 ms slots for PCM frames.
		jitterBuffer = new JitterBuffer(newFrameSize, 20);
		pendingFrame = null;
		pendingOffset = 0;
	}

	/*
	 * Frees up allocated resources
	 */
	@Override
	protected final void release()
	{
	}

    /*
     * Reads samples from Jitter buffer; fills silence when no frame is ready
     *
     */
    @Override
    public synchronized final int readSamples(short[] linearBuffer, int offset, int len)
    {

        if (linearBuffer == null) {

            if (com.jalreto.stack.api.sip.core.connection.DebugFlags.enabled) {
                StringUtils.getLogger().log(3, "b is null, throwing exception");
            }
            throw new NullPointerException("b is null ");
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

    	final byte[] bytes = new byte[linearBuffer.length];
    	JitterFrame jf;

        int c = 0;
        jf = (pendingFrame != null) ? pendingFrame : this.jitterBuffer.poll();
        pendingFrame = null;
        // Not ready: 160 samples of zeros, one 20 ms frame at 8 kHz, capped at len.
        if (jf.status != JitterBuffer.STATUS_READY) {

        	// Fill buffer
        	c = Math.min(len, 160);
        	Arrays.fill(linearBuffer, offset, offset + c, (short)0);
            return c;
        }

        int j = offset;
        int from = pendingOffset;
        pendingOffset = 0;
        while (jf.status == JitterBuffer.STATUS_READY) {

			// A frame larger than the room left is read in parts over several calls.
			final int length = Math.min(jf.data.length - from, len - c);
			System.arraycopy(jf.data, from, bytes, j, length);
			c += length;
			j += length;
			if (from + length < jf.data.length)
			{
				pendingFrame = jf;
				pendingOffset = from + length;
				break;
			}
			from = 0;

			if (len - c < this.jitterBuffer.getFrameSize())
			{
				break;
			}
			jf = this.jitterBuffer.poll();
		}

        // Only the samples written by this call, from offset on
        MediaConfig.bytesToSamples(bytes, offset, linearBuffer, offset, c);

        // Far-end audio goes to AEC only with a processing instance and AEC enabled when the
        // stream was created.
        if (processing != null && this.aecEnabled) {

	        // Pass far-end samples to AEC in whole blocks of 80 samples
			int aecSize = c - c % 80;

	        // Whole blocks only, e.g. c = 250 gives 240. Below 80, no far-end samples are passed.
	        if (aecSize > 0) {

	        	processing.aecFillFarend(linearBuffer, offset, aecSize);
	        }
		}

		return c;
	}
}
