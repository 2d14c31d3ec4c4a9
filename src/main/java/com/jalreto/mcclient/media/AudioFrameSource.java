/*
 * Declares a frame source that is started, then returns or previews SizedBuffer frames.
 */
package com.jalreto.mcclient.media;

public interface AudioFrameSource
{

    public abstract void start();

    public abstract SizedBuffer nextFrame();

    public abstract SizedBuffer peekFrame();
}
