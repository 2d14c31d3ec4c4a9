package com.jalreto.mcclient.media;

import com.jalreto.mcclient.Settings2;

/**
 *
 * Converts recorded PCM samples to bytes, with optional echo cancellation, and writes them to the output stream
 *
 */
public final class PcmRecorderOutputStream extends RecorderOutputStream
{

    /**
     * Staging buffer of 1600 bytes, reused on every call.
     */
    private byte[] pcmBuffer = new byte[1600];

    /*
     * Whether or not Acoustic Echo Cancellation is enabled
     */
    private boolean aecEnabled = Settings2.isEchoCancellationEnabled();

    /**
     * Instantiates a new pcm recorder output stream.
     *
     * @param bufferSize    The buffer size
     */
    public PcmRecorderOutputStream(int bufferSize, AudioProcessing processing)
    {
        super(bufferSize, processing);
        // u-law code of a zero sample
        silenceByte = (byte) 0xFF;
    }

    /*
     * @see com.jalreto.mcclient.media.RecorderOutputStream#processSamples(short[], int, int)
     */
    @Override
    public final void processSamples(short[] captureBuffer, int offset, int bufferLength)
    {
        // Near-end samples are echo-cancelled in place before conversion, so the bytes written
        // carry the processed audio.
        if (processing != null && aecEnabled) {
	        // Process samples for AEC in whole blocks of 80 samples
			int aecSize = bufferLength - (bufferLength % 80);
			// Whole blocks only, e.g. 170 samples gives 160. The last 10 samples are left
			// unprocessed.
			if (aecSize > 0) {

                processing.aecProcess(captureBuffer, offset, aecSize);
            }
        }

        MediaConfig.samplesToBytes(captureBuffer, offset, pcmBuffer, bufferLength, gain);
        write(pcmBuffer, 0, bufferLength);
    }
}
