package com.jalreto.mcclient.media.rtp;

import java.util.EventObject;

/**
 * An RTP packet received by a session, handed to its {@link AudioEventListener}.
 */
public final class AudioFrameEvent extends EventObject
{

    private static final long serialVersionUID = 1L;

    private final transient AudioFrame frame;

    /**
     * @param session
     * 		The session that received the packet
     * @param frame
     * 		The packet; the receiver reuses it for the next packet once the listener returns
     */
    public AudioFrameEvent(RtpSession session, AudioFrame frame)
    {
        super(session);
        this.frame = frame;
    }

    public final AudioFrame getFrame()
    {
        return frame;
    }
}
