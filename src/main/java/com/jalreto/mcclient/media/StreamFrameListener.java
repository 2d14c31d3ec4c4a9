package com.jalreto.mcclient.media;

import com.jalreto.mcclient.media.rtp.AudioEventListener;
import com.jalreto.mcclient.media.rtp.AudioFrame;
import com.jalreto.mcclient.media.rtp.AudioFrameEvent;

/**
 *
 * Simple implementation of a AudioEventListener, passes frames to an encapsulated AudioBufferInputStream.
 *
 */
public final class StreamFrameListener implements AudioEventListener
{
    
    /**
     * The stream this StreamFrameListener will write data to
     */
    private final AudioBufferInputStream stream;
    
    /**
     * Instantiates a new StreamFrameListener that will write to {@code stream}
     *
     * @param stream
     * 		The AudioBufferInputStream this listener will write to
     */
    public StreamFrameListener(AudioBufferInputStream stream)
    {
        // The target stream is fixed for the lifetime of the listener.
        this.stream = stream;
    }
    
    /*
     * @see com.jalreto.mcclient.media.rtp.AudioEventListener#onStart()
     */
    @Override
    public final void onStart()
    {
        
    }
    
    /*
     * @see com.jalreto.mcclient.media.rtp.AudioEventListener#onFrame(com.jalreto.mcclient.media.rtp.AudioFrameEvent)
     */
    @Override
    public final void onFrame(AudioFrameEvent event)
    {
        // Only references are taken here. The bytes are copied later, when the jitter buffer
        // stores the frame.
        final AudioFrame af = event.getFrame();
        final byte[] data = af.getData();
        final int length = af.getLength();
        final boolean debug = com.jalreto.stack.api.sip.core.connection.DebugFlags.enabled;
        // Sequence, data and length are passed on unchanged. writeFrame may rebuild the stream's
        // jitter buffer if length exceeds its slot size.
        stream.writeFrame(af.getSequence(), data, length);
    }
    
    /*
     * @see com.jalreto.mcclient.media.rtp.AudioEventListener#onStop()
     */
    @Override
    public final void onStop()
    {
        
    }
    
    /*
     * @see com.jalreto.mcclient.media.rtp.AudioEventListener#onIdle()
     */
    @Override
    public final void onIdle()
    {
        
    }
}
