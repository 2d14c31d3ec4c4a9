package com.jalreto.mcclient.media;

/**
 *
 * Utility class for compiling statistics during a VoIP call.
 *
 */
public final class CallStatistics {

    /** Singleton instance of this class */
    private static CallStatistics instance = null;

    /** Push count */
    private long pushCount;

    /** Pop count */
    private long popCount;

    /** Late frame count */
    private long lateCount;

    /** Silence count */
    private long silenceCount;

    /** Empty count */
    private long emptyCount;

    /**
     * Instantiates a new audio stats.
     */
    public CallStatistics() {

        // All counters start at zero.
        reset();
    }
    
    /**
     * Creates the shared instance lazily, with no locking of its own. JitterBuffer calls it from
     * its synchronized poll and put.
     */
    public static CallStatistics getInstance()
    {
        if(instance == null) instance = new CallStatistics();
        return instance;
    }

    /**
     * Sets the empty count.
     *
     * @param value    the value
     */
    private void setEmptyCount(long value) {

        this.emptyCount = value;
    }

    /**
     * Gets the push count.
     *
     * @return the push count
     */
    private long getPushCount() {

        return pushCount;
    }

    /**
     * Gets the pop count.
     *
     * @return the pop count
     */
    private long getPopCount() {

        return popCount;
    }

    /**
     * Gets the late count.
     *
     * @return the late count
     */
    private long getLateCount() {

        return lateCount;
    }

    /**
     * Gets the silence count.
     *
     * @return the silence count
     */
    private long getSilenceCount() {

        return silenceCount;
    }

    /**
     * Gets the empty count.
     *
     * @return the empty count
     */
    private long getEmptyCount() {

        return emptyCount;
    }

    /**
     * Increment the Empty count
     */
    private void bumpEmpty() {

        emptyCount++;
    }
    
    /**
     * Reset
     */
    public final void reset()
    {
        // Clears every counter but keeps the instance.
        pushCount = 0;
        popCount = 0;
        lateCount = 0;
        silenceCount = 0;
        emptyCount = 0;
    }
    
    public final void onPush()
    {
        // Counted on every put, even for frames that are then rejected.
        ++pushCount;
    }
    
    public final void onEmpty()
    {
        // Counts rejected puts: oversize, late and duplicate frames.
        ++emptyCount;
    }
    
    public final void onLate()
    {
        ++lateCount;
    }
    
    public final void onPop()
    {
        ++popCount;
    }
    
    public final void onSilence()
    {
        // Called for silent, concealed and skipped polls alike.
        ++silenceCount;
    }
}
