package com.jalreto.mcclient.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.jalreto.util.LogLevel;
import com.jalreto.util.StringUtils;

/**
 *
 * Plays PCM audio from an AudioBufferInputStream
 *
 */
public class AudioPlayerThread extends Thread {

	// STATIC
	private static final String TAG = AudioPlayerThread.class.getSimpleName();
	/**
	 * Read once, when the class loads, and shared by all instances.
	 */
	private static final int SAMPLE_RATE = StringUtils.getSampleRate();

	/**
	 * Whether or not we are running
	 */
	private volatile boolean running = true;

	/**
	 * The pcm buffer
	 */
	private short[] pcmBuffer;

	/**
	 * Estimated number of samples queued in the AudioTrack
	 */
	private double queuedSamples = 0f;

	/**
	 * The data source for this player
	 */
	private final AudioBufferInputStream source;

	/*
	 * The sound track object
	 */
	private AudioTrack audioTrack;

	/*
	 * The player's desired buffer fill level, in samples
	 */
	private int targetQueue = 0;

	/*
	 * When the last loop tick occurred
	 */
	private long lastTickMs = 0;

	/**
	 * The timestamp of current loop iteration
	 */
	private long nowMs;

	/**
	 * The time elapsed since previous loop iteration
	 */
	private long elapsedMs;

	/*
	 * The player's refill interval, in milliseconds
	 */
	private int frameMs;


	/**
	 * The frame size, in samples
	 */
	private int frameSamples;

	/**
	 * Instantiates a new audio player thread.
	 *
	 * @param source The data source for this player
	 * @param frameMs The time for which each refill action can provide data
	 */
	public AudioPlayerThread(AudioBufferInputStream source, int frameMs) {

		this.frameMs = frameMs;
		// Integer math, e.g. 8000 Hz and 20 ms give 160 samples.
		this.frameSamples = SAMPLE_RATE * this.frameMs / 1000;

		this.source = source;
	}

	/*
	 * Reads from the input stream and sends available data off to the AudioTrack interface.
	 */
	private void feedTrack() {

		try {

			// Asks for at most one refill interval. The returned count is in samples, despite the
			// variable name.
			int bytesRead = source.readSamples(pcmBuffer, 0, frameSamples);

			if (bytesRead > 0) {
				int pushed = audioTrack.write(pcmBuffer, 0, bytesRead);

				// Negative AudioTrack error codes are not added to the queue estimate.
				queuedSamples += Math.max(pushed, 0);
			}
		} catch (Exception e) {

			// A failed refill is logged, and the loop keeps running.
			StringUtils.logException(TAG, "Exception while reading from inputStream: ", e);
		}
	}

	/**
	 * Sets the running flag to false
	 *  and notifies the AudioPlayer thread.
	 */ 
	public final void stopPlayback() {

		// Cleared before notify, so the woken loop sees it and exits.
		running = false;

		synchronized(this) {

			notify();
		}
	}

	/*
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {

		int bytesRead = 0;
		int bytesWrote = 0;

		StringUtils.log(TAG, "Player thread started", LogLevel.DEBUG);

		// Increase priority
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

		// Determine buffer size
		int minBuff = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);

		// Minimum size rounded up to whole frames
		int buffSize = ((minBuff / frameSamples) + 1) * frameSamples;
		// buffSize rounds up to whole frames, e.g. minBuff 1024 with 160-sample frames gives (6 +
		// 1) * 160 = 1120 samples. The track gets 8 extra frames on top; its size is in bytes.
		audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, SAMPLE_RATE, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, (buffSize + (8 * frameSamples)) * 2, AudioTrack.MODE_STREAM);
		audioTrack.setPlaybackRate(SAMPLE_RATE);

		// The buffer level we strive to maintain
		targetQueue = (4 * frameSamples) + buffSize;

		// One array serves both the initial fill and the later refills.
		pcmBuffer = new short[buffSize];

		try {

			// Initial read from input stream
			int read = buffSize;
			// Loops until buffSize samples are read or playback stops. Zero frames from an empty
			// jitter buffer count toward it.
			while (read > 0 && running) {

				bytesRead += source.readSamples(pcmBuffer, bytesRead, read);
				read = buffSize - bytesRead;
			}

			// Initial fill
			bytesWrote = audioTrack.write(pcmBuffer, 0, pcmBuffer.length);
			queuedSamples = Math.max(bytesWrote, 0);

			// Playback starts only after the initial fill.
			audioTrack.play();

			//// main loop
			while (running) {
				
				try {
					synchronized(this) {
						
						lastTickMs = System.currentTimeMillis();
						
						// Refills only while the estimate is below buffSize plus four frames.
						if (queuedSamples < targetQueue) {
							
							feedTrack();							
						}
						
						audioTrack.play();
						// Wakes every half frame, or earlier when stopPlayback notifies.
						wait(frameMs / 2);
					}
				} catch (InterruptedException e) {

				}
				
				if(!running) {
					
					break;
				}
				
				// Estimate the samples played since the last tick
				nowMs = System.currentTimeMillis();
				elapsedMs = nowMs - lastTickMs;
				// Subtracts the samples played since the tick, e.g. 10 ms with 20 ms frames of 160
				// samples removes 80.
				queuedSamples -= (long)((double)elapsedMs / frameMs * frameSamples);
			}

			StringUtils.log(TAG, "Player stopped", LogLevel.DEBUG);

		} catch (Exception e) {

			StringUtils.logException(TAG, "Exception in Player: ", e);
		} finally {

			try {
				audioTrack.stop();
			} catch (IllegalStateException e) {

			}
			audioTrack.release();
		}
	}
}
