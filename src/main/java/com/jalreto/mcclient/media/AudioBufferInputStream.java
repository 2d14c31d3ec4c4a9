package com.jalreto.mcclient.media;

import com.jalreto.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 *
 * InputStream that pulls audio data from a JitterBuffer
 *
 */
public abstract class AudioBufferInputStream extends InputStream
{

    /*
     * The JitterBuffer frames are read from
     */
    protected JitterBuffer jitterBuffer;

    /*
     * The name of the stream
     */
    protected String streamName;

    /*
     * The frame size of the stream
     */
    protected int frameSize;

    /**
     * Only setSubstituting changes this, and it logs only when the state actually changes.
     */
    protected boolean substituting = false;

    /**
     * May be null. PcmBufferInputStream checks for that before its AEC calls.
     */
    protected AudioProcessing processing = null;

    /*
     * Gets the gain of this stream
     */
    protected abstract float getGain();

    /*
     * Constructor
     */
    public AudioBufferInputStream(JitterBuffer jitterBuffer, String streamName, int frameSize, AudioProcessing processing) {

        this.jitterBuffer = jitterBuffer;
        this.streamName = streamName;
        this.frameSize = frameSize;
        this.processing = processing;
    }

    /*
     * Reads samples from the stream
     */
    public abstract int readSamples(short[] linearBuffer, int offset, int len);

    /*
     * Flags old frames in JitterBuffer as invalid
     */
    protected abstract void flush();

    /*
     * Creates a new jitterBuffer to match the new frameSize
     */
    protected abstract void resetJitterBuffer(int newFrameSize);

    /*
     * Frees up allocated resources
     */
    protected abstract void release();

    /*
     * Adds a frame to the JitterBuffer, enlarging the buffer's frame size first if needed.
     */
    public final void writeFrame(int seqnum, byte[] data, int len)
    {
        // A frame longer than the slot size would not fit. The buffer is replaced with one whose
        // slots are len bytes, and every frame buffered so far is lost.
        if (jitterBuffer.getFrameSize() < len) {

            if (com.jalreto.stack.api.sip.core.connection.DebugFlags.enabled) {
                StringUtils.getLogger().log(2, "AudioBufferInputStream.write(): JitterBuffer frame size too small, must be adjusted.");
            }
            resetJitterBuffer(len);
        }
        // Goes to the current jitterBuffer field, which resetJitterBuffer may just have replaced.
        jitterBuffer.put(seqnum, data, len);
    }

    /*
     * Sets the substitute state
     */
    public final void setSubstituting(boolean newState) {

        // Repeated calls with the same state are ignored, so the log entries appear only on
        // transitions.
        if (substituting != newState) {

            substituting = newState;
            if (substituting) {
                if (com.jalreto.stack.api.sip.core.connection.DebugFlags.enabled) {
                    StringUtils.getLogger().log(0, "AudioBufferInputStream: switching to RTP data substitute resource.");
                }
            } else {
                if (com.jalreto.stack.api.sip.core.connection.DebugFlags.enabled) {
                    StringUtils.getLogger().log(0, "AudioBufferInputStream: switching back to comfort noise RTP data substitute");
                }
            }
        }
    }

    /*
     * Single byte read for InputStream.read()
     */
    private byte[] singleByte = new byte[1];

    @Override
    public synchronized int read() throws IOException {
        int read = read(singleByte, 0, 1);
        return (read == 1) ? (singleByte[0] & 0xFF) : -1;
    }

}
