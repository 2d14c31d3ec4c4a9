/*
 * Holds running counters for recorded audio (frames, silence, drops, jitter, late frames, delays,
 * pending samples and bytes) in one lazily created shared instance. Callers feed it through
 * addBytes, addPendingSamples and incrementDropCount, and clear it through reset(). reset() zeroes
 * most fields and also resets CallStatistics, while resetCounters() separately clears
 * lateDelayCount, delayCount and pendingCount. Several increment methods raise two counters at
 * once, so those pairs can drift apart across resets.
 */
package com.jalreto.mcclient.media;

import com.jalreto.mcclient.Settings2;

/**
 * Singleton holding frame, delay and byte counters.
 */
public final class RecordingStats {

	private long frameCount;
	private long silenceCount;
	private long dropCount;
	private long jitterCount;
	
	private long lateFrames;
	/**
	 * Raised together with lateFrames but cleared only by resetCounters(), so after a reset() it
	 * can exceed lateFrames.
	 */
	private long lateDelayCount;
	private long delaySum;
	/**
	 * Raised together with delaySum but, like lateDelayCount, kept by reset() and cleared only by
	 * resetCounters().
	 */
	private long delayCount;
	private long delayValue;
	
	private int pendingCount = 0;
	private int runCount;

	private long lastValue;
	private long frameSamples;
	/** Number of positive values passed to setDelayValue */
	private int positiveDelayCount;
	
	private long checkpoint;
	private long threshold;
	
	private long bytesTotal;

	/** The instance of this class */
	private static RecordingStats instance = null;

    /** Constructor. */
	public RecordingStats() {
		super();
		this.reset();
	}

	/** Get the instance of the singleton class. */
	public static RecordingStats getInstance() {
		// Created on the first call without synchronization; the constructor is public too, so
		// other instances can exist next to this one.
		if (instance == null) instance = new RecordingStats();
		return instance;
	}

	/** Resets the counters (except lateDelayCount and delayCount) and the call statistics. */
	public final void reset() {
		this.frameCount = 0;
		this.silenceCount = 0;
		this.dropCount = 0;
		this.jitterCount = 0;
		this.lateFrames = 0;
		this.delaySum = 0;
		this.delayValue = 0;
		this.lastValue = 0;
		
		this.lastValue = 0;
		this.frameSamples = 0;
		this.checkpoint = 0;
		this.threshold = 0;
		this.bytesTotal = 0;

		this.pendingCount = 0;
		this.runCount = 0;
		
	    this.positiveDelayCount = 0;
	    
	    // Also clears the shared CallStatistics, so any reset of the recording counters resets the
	    // call statistics as well.
	    CallStatistics.getInstance().reset();
	}

	public final void addBytes(long count) {
		this.bytesTotal += count;
	}

	/** Threshold scaled by a codec-dependent factor. */
	private long getThresholdFrames() {
		// Scales threshold by codec: for u-law 80 becomes 80 / 8 = 10, otherwise 80 / (10/6) = 48,
		// and the float result is truncated toward zero.
		long frames;
		if ( Settings2.isUlawCodec() ) {
			frames = (long) (this.threshold  / (8.0f / 1.0f));
		}
		else {
			frames = (long) (this.threshold / (10.0f / 6.0f));  
		}
	    return frames;
	}
	
	private long getBytesTotal() { return this.bytesTotal; }
	
	private int getPendingCount() { return this.pendingCount; }
	private void incrementRunCount() { this.runCount += 1; }
	private int getRunCount() { return this.runCount; }

	private void incrementFrameSamples() { this.frameSamples += 1; }
	/**
	 * Adds to frameSamples, the same counter that incrementFrameSamples() raises by one.
	 */
	public final void addPendingSamples(int i) { this.frameSamples += i; }
	private long getFrameSamples() { return this.frameSamples; }
	
	private void incrementFrameCount() { this.frameCount += 1; }
	private void incrementJitterCount() { this.jitterCount += 1; }
	
	private void incrementLateFrames() { this.lateFrames += 1; this.lateDelayCount += 1; }
	private void incrementDelaySum() { this.delaySum += 1; this.delayCount += 1; }
	private void incrementSilenceCount() { this.silenceCount += 1; }
	private void setCheckpoint(long c) { this.checkpoint = c; }
	/**
	 * Stores any value, but zero and negative values do not raise positiveDelayCount.
	 */
	private void setDelayValue(long c) { 
		this.delayValue = c;  
		if ( c > 0) this.positiveDelayCount += 1;
	}
	private void addPendingCount(int c) { this.pendingCount += c ; }
	private void setPendingCount(int c) { this.pendingCount = c; }
	private void removePendingCount(int c) { this.pendingCount -= c; }
	private void setLastValue(long c) { this.lastValue = c; }
	private void setThreshold(long c) { this.threshold = c; }
	private void setFrameSamples(long c) { this.frameSamples = c; } 
	private void setBytesTotal(long c) { this.bytesTotal = c;}
	
	private void resetCounters() {this.lateDelayCount = 0; this.delayCount = 0; this.pendingCount = 0;}
	
	private long getCheckpoint() { return this.checkpoint; }
	public final void incrementDropCount() { this.dropCount += 1; }
	private long getDropCount() { return this.dropCount; }
	
	/** Get the number of jitter frames that have happened */
	private long getJitterCount() { return this.jitterCount; }
	private long getFrameCount() { return this.frameCount; }
	
	private long getLateFrames() { return this.lateFrames; }
	private long getLateDelayCount() { return this.lateDelayCount; }
	private long getDelaySum() { return this.delaySum; }
	private long getDelayCount() { return this.delayCount; }
	private long getDelayValue() { return this.delayValue; }
	private int getPositiveDelayCount() { return this.positiveDelayCount; }
	
	private static void doNothing()  { }

	private long getLastValue() { return this.lastValue; }
	private long getSilenceCount() {return this.silenceCount; }
	
	private static void doNothingSet() { }

	/** Get the threshold value */
	private long getThreshold() { return this.threshold;  }
	

}
