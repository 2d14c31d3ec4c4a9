package com.jalreto.mcclient.media;

/**
 *
 * Encodes PCM samples to iLBC frames and writes them to the output stream
 *
 */
public final class IlbcEncoderOutputStream extends RecorderOutputStream
{
    
    /**
     * Holds one 50-byte iLBC frame and is reused on every call.
     */
    private byte[] encodedBuffer = new byte[50];
    
    /**
     * Instantiates a new ilbc encoder output stream.
     *
     * @param bufferSize
     * 		The buffer size
     */
    public IlbcEncoderOutputStream(int bufferSize, AudioProcessing processing)
    {
        super(bufferSize, processing);
    }
    
    /*
     * @see com.jalreto.mcclient.media.RecorderOutputStream#processSamples(short[], int, int)
     */
    @Override
    public final void processSamples(short[] samples, int offset, int count)
    {
    	// gain is the mic volume read at construction. It is applied in place, before encoding.
    	AudioGain.applyGain(samples, offset, count, gain);
        processing.ilbcEncode(encodedBuffer, samples, offset, count);
        // The full 50 bytes are written whatever ilbcEncode returns.
        write(encodedBuffer, 0, 50);
    }
}
