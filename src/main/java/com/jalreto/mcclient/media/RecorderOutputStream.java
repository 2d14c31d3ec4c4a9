package com.jalreto.mcclient.media;

import com.jalreto.mcclient.Settings2;
import com.jalreto.util.StringUtils;

import java.io.IOException;
import java.io.OutputStream;

/**
 *
 * Abstract implementation of OutputStream for recorded audio.
 *
 * <p>Uses a wrapped AudioSampleQueue to store incoming data.
 *
 */
public abstract class RecorderOutputStream extends OutputStream {
    
    /**
     * Fixed at 1024, separate from the constructor's frameSize. Silence pushes are capped at this
     * many bytes.
     */
    protected final int bufferSize = 1024;
    
    protected byte[] silenceBuffer;
    
    /**
     * The byte that encodes silence in this stream's format, pushed while paused. 0 unless a subclass
     * sets it.
     */
    protected byte silenceByte = 0;
    
    /**
     * volatile, so a pause() or resume() from another thread is seen by write().
     */
    protected volatile boolean paused = false;
    
    protected int gain;
    
    protected byte[] singleByte;
    
    protected AudioSampleQueue audioQueue;
    protected int frameSize;

    protected AudioProcessing processing = null;
    
    /*
     * Retrieves the queue of audio samples from the recorder stream.
     */
    public final AudioSampleQueue getAudioQueue() {

        return audioQueue;
    }
    
    /**
     * Instantiates a new recorder output stream.
     *
     * @param frameSize
     * 		The frame size of the queue
     */
    public RecorderOutputStream(int frameSize, AudioProcessing processing)
    {
        super();
        this.singleByte = new byte[1];
        silenceBuffer = new byte[bufferSize];

        // Read once at construction. Later volume changes do not reach this stream.
        this.gain = Settings2.getMicVolume();

        this.processing = processing;
        this.frameSize = frameSize;
        // The queue uses the frameSize passed in by the subclass, e.g. 1920 for PCM.
        audioQueue = new AudioSampleQueue(frameSize);
    }
    
    /*
     * Processes recorded samples and writes them to this stream.
     */
    public abstract void processSamples(short[] samples, int offset, int count) throws IOException;
    
    /*
     * Pushes len bytes of silence into the queue
     */
    private void pushSilence(int len) {
        
        // A paused write longer than 1024 bytes pushes only 1024 bytes of silence.
        if (len > bufferSize) {
            len = bufferSize;
        }
        
        for (int i = 0; i < len; i++) {
            
            silenceBuffer[i] = silenceByte;
        }
        
        if (com.jalreto.stack.api.sip.core.connection.DebugFlags.trace) {
            StringUtils.getLogger().debug(this.getClass().getName() + " write() pushing empty frame");
        }
        audioQueue.push(silenceBuffer, 0, len);
    }
    
    /*
     * Pushes len bytes of recorded audio into the queue
     */
    private void pushAudio(byte[] buffer, int off, int len) {
        
        if (com.jalreto.stack.api.sip.core.connection.DebugFlags.trace) {
            StringUtils.getLogger().debug(this.getClass().getName() + " write() pushing audio");
        }
        
        // Locks the queue object, so pushes are serialized with other code that locks the same
        // queue.
        synchronized(audioQueue) {
            audioQueue.push(buffer, off, len);
        }
    }
    
    /*
     * Replaces the queue with a new one.
     */
    private void resetQueue() {
        
        // Samples still in the old queue are dropped with it.
        audioQueue = new AudioSampleQueue(frameSize);
    }
    
    /*
     * Pauses operation of this output stream; silence is written instead
     */
    public final void pause() {
        
        this.paused = true;
    }
    
    /*
     * Resumes operation of this output stream
     */
    public final void resume() {
        
        this.paused = false;
    }
    
    /*
     * @see java.io.OutputStream#close()
     */
    @Override
    public void close() throws IOException {
        
        if (com.jalreto.stack.api.sip.core.connection.DebugFlags.enabled) {
            StringUtils.getLogger().log(0, this.getClass().getName() + " close() called");
        }
        // Only logs. The queue is left as it is.
        super.close();
    }
    
    /**
     * True if this RecorderOutputStream is currently paused.
     *
     * @return true, if is paused
     */
    public final boolean isPaused()
    {
        return paused;
    }
    
    /*
     * @see java.io.OutputStream#write(int)
     */
    @Override
    public void write(int oneByte) {
        
        singleByte[0] = (byte)oneByte;
        this.write(singleByte);
    }
    
    /*
     * @see java.io.OutputStream#write(byte[])
     */
    @Override
    public void write(byte[] buffer) {
        
        // A null buffer throws NullPointerException here, before the catch in the three-argument
        // write.
        this.write(buffer, 0, buffer.length);
    }
    
    /*
     * @see java.io.OutputStream#write(byte[], int, int)
     */
    @Override
    public void write(byte[] buffer, int off, int len) {
        
        try {
            
            if (com.jalreto.stack.api.sip.core.connection.DebugFlags.trace) {
                StringUtils.getLogger().debug("MicRecorderOutputStream write() called by recorder.  off: " + off + ", len: " + len);
            }
            
            // While paused, silence of the same length (at most 1024 bytes) is pushed in place of
            // the audio.
            if (paused) {
                pushSilence(len);
            } else {
                pushAudio(buffer, off, len);
            }
        } catch (RuntimeException ex) {
            
            if (com.jalreto.stack.api.sip.core.connection.DebugFlags.enabled) {
                StringUtils.getLogger().log(4, "Exception in MicRecorderOutputStream write(): " + ex.toString());
            }
        }
    }
    
}
