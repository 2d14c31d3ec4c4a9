package com.jalreto.mcclient.media.rtp;

/**
 * Receives what an RTP session's receiver thread takes in.
 */
public interface AudioEventListener
{

    /**
     * The receiver thread started.
     */
    public abstract void onStart();

    /**
     * An RTP packet arrived.
     */
    public abstract void onFrame(AudioFrameEvent event);

    /**
     * The receiver thread stopped.
     */
    public abstract void onStop();

    /**
     * No packet arrived for a while.
     */
    public abstract void onIdle();
}
