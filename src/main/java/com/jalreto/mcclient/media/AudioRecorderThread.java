/*
 * Captures 16-bit mono microphone audio at 8000 Hz on a dedicated thread and hands each frame to a
 * RecorderOutputStream. The static handover methods make the thread give up the microphone during
 * a switch between the VoIP and GSM paths. Callers that begin a handover set a shared volatile
 * flag; run() sees it, releases its AudioRecord and notifies HANDOVER_LOCK, which ends the wait of
 * up to five seconds in waitForSip2GsmHandover. The finish methods clear the flag and notify
 * again, after which run() builds a new AudioRecord. During its first reads run() also counts how
 * many frames return quickly and reports the rounded average to the RtpStreamSender as jitter
 * buffer depth.
 */
package com.jalreto.mcclient.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Process;

import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.sip.CallUtils;
import com.jalreto.util.LogLevel;
import com.jalreto.util.StringUtils;

import java.io.IOException;

public class AudioRecorderThread extends Thread {

	private static final String TAG = AudioRecorderThread.class.getSimpleName();

	protected static final int SAMPLE_RATE = 8000;
	protected static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	protected static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
	protected static final int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;

	/**
	 * MEASUREMENT_RUN_LIMIT caps curRun, while MEASUREMENT_RUNS sizes measuredFrames and the ring
	 * buffer and divides the sum; with both at 10, measuring stops exactly when the average is
	 * reported.
	 */
	private static final int MEASUREMENT_RUN_LIMIT = 10;
	protected static final int MEASUREMENT_RUNS = 10; 
	/**
	 * Two minutes (1000*60*2 = 120000 ms) between checks that a VoIP call is still active or
	 * incoming; both the main loop and the handover wait loop use it.
	 */
	protected static final int CHECK_INTERVAL_MS = 1000*60*2;
		
	private final RecorderOutputStream recorderOutput;
	private RtpStreamSender callback;
	/* frame size in samples */
	private int frameSize;

	/* set this to false in order to stop recording; true from the start, so a stop that comes
	 * before run() begins (a call failing at once) holds */
	private volatile boolean running = true;

	/**
	 * Read time in milliseconds: a read faster than this minus 5 counts a frame toward the current
	 * measurement run, and a slower one closes the run.
	 */
	private int delayThreshold;
	
	/**
	 * Static, so a handover pauses whichever recorder thread is running; run() reads the flag on
	 * each loop pass and the four handover methods write it.
	 */
	private static final Object HANDOVER_LOCK = new Object();
	private static volatile boolean handoverInProgress = false;
	
	public AudioRecorderThread(final RecorderOutputStream recorderOutput, RtpStreamSender callback, int frameSize, int delayThreshold) {

		this.frameSize = frameSize;
		this.recorderOutput = recorderOutput;
		this.callback = callback;
		this.delayThreshold = delayThreshold;
	}

	/**
	 * Method used to tell this class if a handover (from SIP to GSM) is being prepared. In this case, the recorder
	 * pauses its recording and this method waits up to five seconds for it.
	 */
	public static void waitForSip2GsmHandover(AudioRecorderThread recorderThread) {
		// Stays false if reading the setting throws, so then only
		// StringUtils.requiresAudioSeparation() can trigger the wait.
		boolean audioSeparationEnabled = false;
		try {
			audioSeparationEnabled = Settings2.isAudioSeparationEnabled();
		} catch (Exception ex) {
			StringUtils.logException(TAG, "Exception while accessing config data: ", ex);
		}
		if (audioSeparationEnabled || StringUtils.requiresAudioSeparation() ) {
			// Without a live recorder nothing would notify the lock, so the wait is skipped
			// instead of running the full five seconds.
			if (recorderThread != null && recorderThread.isAlive()) {
				handoverInProgress = true;
				StringUtils.log(TAG, "notifyHandoverSip2GsmInProgress(): waiting for Recorder to pause...", LogLevel.DEBUG);
				synchronized (HANDOVER_LOCK) {
					try {
						// Returns early when run() notifies after releasing its AudioRecord, or
						// when releaseHandoverWaiters() fires; otherwise the caller goes on after
						// 5000 ms.
						HANDOVER_LOCK.wait(5000);
					} catch (Exception ex) {
						StringUtils.logException(TAG, "Exception while trying to wait on handover wait lock: ", ex);
					}
				}
				StringUtils.log(TAG, "notifyHandoverSip2GsmInProgress(): waiting finished.", LogLevel.DEBUG);
			}
		}
	}
	
	public static void finishSip2GsmHandover() {
		releaseHandoverWaiters();
	}
	
	/**
	 * Method used to tell this class if a handover (from GSM to SIP) is being prepared. In this case, the recorder
	 * pauses as soon as it is started.
	 */
	public static void beginGsm2SipHandover() {
		boolean separationNeeded = false;
		try {
			separationNeeded = Settings2.isAudioSeparationEnabled();
		} catch (Exception ex) {
			StringUtils.logException(TAG, "Exception while accessing config data: ", ex);
		}
		if (separationNeeded ||
            Build.MODEL.contains("Milestone") ||
            Build.MODEL.contains("Droid")) {
			StringUtils.log(TAG, "notifyHandoverGsm2SipInProgress(): preparing Recorder to pause as soon as it is started...", LogLevel.DEBUG);
			// Only sets the flag: run() checks it before creating its first AudioRecord, so the
			// microphone is not opened until finishGsm2SipHandover() clears it.
			handoverInProgress = true;
		}
	}

	public static void finishGsm2SipHandover() {
		releaseHandoverWaiters();
	}
	
	private static void releaseHandoverWaiters() {
		// Cleared before notifying, so a run() loop that rechecks the flag each second resumes
		// recording.
		handoverInProgress = false;
		synchronized (HANDOVER_LOCK) {
			try {		
				StringUtils.log(TAG, "Potential handover finished, now waking any potentially waiting threads...", LogLevel.INFO);
				HANDOVER_LOCK.notifyAll();
			} catch (Exception ex) {
				StringUtils.logException(TAG, "Exception while notifying threads that wait on the handover wait lock: ", ex);
			}
		}
	}
	
	/**
	 * Stops the AudioRecorderThread, which will also stop the currently running recording.
	 * You should not try to start the same thread (an instance of this class) more than once.
	 */
	public final void stopRecording() {
		// The field is volatile, so the loop sees the change on its next pass, after any blocking
		// read or one-second sleep in progress has finished.
		this.running = false;
	}

	@Override
	public void run() {

		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

		// Buffer size in bytes: a fixed size when StringUtils asks for a large buffer, otherwise
		// the platform minimum raised to 6144 when it is 4096 or less; a reported 3200 becomes
		// 6144, while a reported 8192 stays.
		int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);
		if (StringUtils.requiresLargeRecordBuffer()) {
			minBufferSize = 11466; // device-specific buffer size
		} else if (minBufferSize <= 4096) {
			minBufferSize = 6144;
		}
		StringUtils.log(TAG, "AudioRecord bufferSize used: " + minBufferSize, LogLevel.DEBUG);

		AudioRecord audioRecord = null;

		// Skipped when a GSM-to-SIP handover was begun; audioRecord then stays null and the loop's
		// handover branch waits before creating one.
		if (!handoverInProgress) {
			audioRecord = new AudioRecord(AUDIO_SOURCE, SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT, minBufferSize);
			StringUtils.log(TAG, "AudioRecord created with the following parameters:\r\n"
					+ "audioFormat=" + audioRecord.getAudioFormat() + ", audioSource=" + audioRecord.getAudioSource() + ","
					+ " sampleRate=" + audioRecord.getSampleRate() + ", channelConfig=" + audioRecord.getChannelConfiguration() + ","
					+ " state=" + audioRecord.getState(), LogLevel.DEBUG);

			try {
				if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
					StringUtils.log(TAG, "Warning! AudioRecord not initialized, we will not be able to start the recording!", LogLevel.ERROR);
				}
				audioRecord.startRecording();
			} catch (Exception ex) {
				StringUtils.logException(TAG, "Exception when starting recording: ", ex);
				try {
					audioRecord.stop();
				} catch (IllegalStateException ex2) {
				}
				// A failed start leaves audioRecord null, so on its first pass without a pending
				// handover the main loop's else-if branch tries to create it again.
				audioRecord.release();
				audioRecord = null;
			}
		}
		
		int offset = 0;
		
		// Count failures when trying to read data
		int numTries = 0;
		// measurement run count in this cycle
		int curRun = 0;

		int[] measuredFrames = new int[MEASUREMENT_RUNS];
		// Ring buffer of MEASUREMENT_RUNS frames; with frameSize 160 it holds 1600 samples and
		// offset cycles through 0, 160, ..., 1440, 0.
		short[] audioBuffer = new short[frameSize*MEASUREMENT_RUNS];

		long checkStartTime = System.currentTimeMillis();

		// main loop

		// now start reading the data from microphone:
		while (running) {
			
			// Periodic liveness check, so the thread ends by itself if the call is gone without
			// stopRecording() being called.
			if (System.currentTimeMillis() - checkStartTime >= CHECK_INTERVAL_MS) {
				StringUtils.log(TAG, "Checking if VoIP call still in progress", LogLevel.DEBUG);
				if (!CallUtils.isCallActiveOrIncoming()) {
					StringUtils.log(TAG, "No VoIP call dialing, ringing or in progress => stopping recorder thread", LogLevel.ERROR);
					running = false;
					break;
				}
				checkStartTime = System.currentTimeMillis();
			}

			// Either the handover flag or a GSM call flagged in SipService makes the thread
			// release its AudioRecord and pause.
			if (handoverInProgress || SipService.gsmCallInProgress) {
				if (audioRecord != null) {
					StringUtils.log(TAG, "stop the sip audio recording", LogLevel.INFO);
					try {
						audioRecord.stop();
						audioRecord.release();
						audioRecord = null;
					} catch (IllegalStateException ex) {
						StringUtils.logException(TAG, "Exception while stopping the recording: ", ex);
					}
				}
				// Notified even when audioRecord was already null, so a waitForSip2GsmHandover
				// caller is woken once the microphone is free.
				synchronized (HANDOVER_LOCK) {
					try {		
						StringUtils.log(TAG, "Sip audio recording stopped, now waking any waiting threads...", LogLevel.INFO);
						HANDOVER_LOCK.notifyAll();
					} catch (Exception ex) {
						StringUtils.logException(TAG, "Exception while notifying threads that wait on the handover wait lock: ", ex);
					}
				}
				// Polls once per second instead of waiting on the lock; stopRecording() or the
				// two-minute call check ends the wait.
				while (running && (handoverInProgress || SipService.gsmCallInProgress))  {
					StringUtils.log(TAG, "Waiting for handover to finish", LogLevel.DEBUG);
					try {
						sleep(1000);
					} catch (InterruptedException ex) {
						// whatever, not so relevant...
					}
					
					if (System.currentTimeMillis() - checkStartTime >= CHECK_INTERVAL_MS) {
						StringUtils.log(TAG, "Checking if VoIP call still in progress", LogLevel.DEBUG);
						if (!CallUtils.isCallActiveOrIncoming()) {
							StringUtils.log(TAG, "No VoIP call dialing, ringing or in progress => stopping recorder", LogLevel.WARNING);
							running = false;
						}
						checkStartTime = System.currentTimeMillis();
					}
				}
				if (!running) {
					break;
				}
				StringUtils.log(TAG, "Recorder resuming after waiting for handover or other GSM call to finish.", LogLevel.DEBUG);
				// A fresh instance is needed because the old one was released; a start failure is
				// only logged and is left to the read-error branch below.
				audioRecord = new AudioRecord(AUDIO_SOURCE, SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT, minBufferSize);
				try {
					audioRecord.startRecording();
				} catch (IllegalStateException ex) {
					StringUtils.logException(TAG, "Exception while starting to record audio: ", ex);
				}
			} else if (audioRecord == null) {
				// recreate the recorder after it was dropped
				try {
					// Rebuilds the recorder on the loop pass after a read error or a failed first
					// start released it.
					audioRecord = new AudioRecord(AUDIO_SOURCE, SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT, minBufferSize);
					audioRecord.startRecording();
				} catch (IllegalStateException ex) {
					StringUtils.logException(TAG, ex);
				}
			}

			// read a frame of data from the microphone:
			if (audioRecord != null) {
				long delayTimeBeforeReading = System.currentTimeMillis();
				long delayTimeAfterReading;

				// Blocks until up to frameSize shorts arrive; the time this takes drives the
				// jitter measurement below.
				final int read = audioRecord.read(audioBuffer, offset, frameSize);
				delayTimeAfterReading = System.currentTimeMillis() - delayTimeBeforeReading;
				
				if (read >= 0) {
					
					if (curRun < MEASUREMENT_RUN_LIMIT) {
						
						StringUtils.log(TAG, "Time taken to read audio = "+delayTimeAfterReading, LogLevel.DEBUG);
						
						// With delayThreshold 20, a 12 ms read adds to measuredFrames[curRun],
						// while a read of 15 ms or more ends the run.
						if (delayTimeAfterReading < delayThreshold - 5) {
							// 'run' the JitterBufferDepth test
							measuredFrames[curRun]++;
						} else {
							StringUtils.log(TAG, "Measurement-run " + curRun + ": measuredFrames = " + measuredFrames[curRun], LogLevel.DEBUG);
							curRun++;
						
							if (curRun >= MEASUREMENT_RUNS) {
								
								int numFramesSum = 0;
								for (int numFrames : measuredFrames) {
									numFramesSum += numFrames;
								}
								// Rounded average over the ten runs: a sum of 23 gives 2.3 and
								// sets depth 2, and a sum of 25 gives 2.5, which rounds to 3.
								int numFramesAvg = Math.round((float)numFramesSum / (float)MEASUREMENT_RUNS);
								
								StringUtils.log(TAG, "Measurement finished, setting NumFramesDelayedInAudioRecord to "+numFramesAvg, LogLevel.DEBUG);
								callback.setJitterBufferDepth(numFramesAvg);
							}
						}
					}

					if (this.recorderOutput != null) {
						try {
							// Passes only the samples actually read; an IOException ends the loop,
							// and the cleanup after it releases the recorder.
							this.recorderOutput.processSamples(audioBuffer, offset, read);
						} catch (IOException e) {
							StringUtils.logException(TAG, "Exception while writing to recorderOutputStream: ", e);
							break;
						}
					}

					// Advances by a whole frame even on a short read, so each frame keeps a fixed
					// slot in the ring.
					offset = (offset + frameSize) % audioBuffer.length;
				} else {

					StringUtils.log(TAG, "Audiorecord read error, code: " + read, LogLevel.ERROR);

					// numTries is never reset, so the thread gives up on its twelfth read error
					// overall: errors one to eleven each release the recorder and raise numTries,
					// up to 11.
					if (numTries > 10) {
						StringUtils.log(TAG, "Aborting AudioRecording after 10 trials of starting the recording!", LogLevel.ERROR);
						break;
					}

					try {
						audioRecord.stop();
					} catch (IllegalStateException e) {
					}
					// Releasing and nulling makes the next pass recreate the recorder through the
					// else-if branch above.
					audioRecord.release();
					numTries += 1;
					audioRecord = null;
				}
			} else {
				StringUtils.log(TAG, "No AudioRecord instance available, skipping...", LogLevel.WARNING);
			}

		}

		// stop the recording
		if (audioRecord != null) {
			// stop() is called only on an initialized recorder, while release() runs in either
			// case to free the microphone.
			if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
				audioRecord.stop();
			}
			audioRecord.release();
		}
		
		StringUtils.log(TAG, "Recorder stopped", LogLevel.DEBUG);
		
	}
}
