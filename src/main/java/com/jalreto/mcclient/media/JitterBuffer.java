package com.jalreto.mcclient.media;

import com.jalreto.mcclient.Settings2;

import java.util.Arrays;

/**
 *
 * Fixed-size Jitter compensation buffer.
 *
 *
 *  <p>Uses a fixed array of slots, one for each audio frame.  The position of a given audio frame in this buffer is determined by sequencenum - expectedSeqnum.
 *
 */
public final class JitterBuffer
{
    // Result values
    /**
     * The result for an operation that was not handled
     */
    public static final int RESULT_IGNORED = 0;

    /**
     * The result for an operation that stored a frame
     */
    public static final int RESULT_STORED = 1;

    /**
     * The result for a frame that arrived too late
     */
    public static final int RESULT_LATE = 2;

    /**
     * The result for a frame whose slot was already occupied
     */
    public static final int RESULT_DUPLICATE = 3;

    // State values
    /**
     * State value indicating the buffer is empty.
     */
    public static final int STATE_EMPTY = 0;

    /**
     * State value indicating the buffer ran empty and is refilling
     */
    public static final int STATE_UNDERRUN = 1;

    /**
     * State value indicating the buffer is primed and ready for playback
     */
    public static final int STATE_PRIMED = 2;

    /**
     * RTP packet sequence value of -999 indicates that no packets were received
     */
    public static final int NO_SEQUENCE = -999;


    /**
     * Older frames within this many sequence numbers are dropped as late; beyond it the sequence is realigned
     */
    public static final int MAX_LATE = 100;


    /**
     * Largest sequence jump that keeps the buffered frames; a larger jump clears the buffer
     */
    public static final int MAX_JUMP = 3000;


    /*
     * Return states for JitterFrames
     */

    /**
     * Indicates that the {@code data} member field of this JitterFrame is not valid.
     */
    public static final int STATUS_SKIPPED = 0;

    /**
     * Indicates that the {@code data} member field of this JitterFrame is valid.
     */
    public static final int STATUS_READY = 1;

    /**
     * Indicates that data is buffered but the buffer is still refilling.
     */
    public static final int STATUS_CONCEALED = 2;

    /**
     * Indicates that the buffer is empty.
     */
    public static final int STATUS_SILENT = 3;



    /**
     * Storage for the audio of all slots
     */
    private byte[] storage;

    /**
     * Status for each slot
     */
    private int[] slotOccupied;

    /**
     * Controls whether the buffer is currently empty, refilling or primed.
     */
    private volatile int state;

    /**
     * The size of one frame, in bytes.
     */
    private int frameBytes;

    /**
     * The total number of audio frame entries
     */
    private int slotCount;

    /**
     * The amount of contiguous data present.
     */
    private int buffered;

    /**
     * The sequence number that corresponds to the slot at readIndex
     */
    private int nextSequence;

    /**
     * The index of the slot where the next frame will be read.
     */
    private int readIndex;

    /**
     * The threshold number of slots where data must be present for full buffering, eventually leading to a primed state
     */
    private int primeThreshold;

    /**
     * Keep an out frame to minimize GC overhead
     */
    private JitterFrame outFrame;

    /**
     * When true, the prime threshold is lowered to one frame once ready data is read
     */
    private boolean reducedDelay;

    /**
     * Instantiates a new jitter buffer.
     *
     * @param frameBytes    The frame size, in bytes
     * @param frameMs       Frame size in milliseconds
     */
    public JitterBuffer(int frameBytes, int frameMs)
    {
        this.primeThreshold = 0;
        this.readIndex = 0;
        this.nextSequence = NO_SEQUENCE;
        this.buffered = 0;
        this.frameBytes = frameBytes;
        this.reducedDelay = false;

        this.state = STATE_EMPTY;

        // Number of slots covering the configured buffer time, rounded up
        int frameCount = Settings2.getJitterBuffer() / frameMs;
        // Rounds up, e.g. a 100 ms setting with 30 ms frames gives 3 + 1 = 4 slots. A setting
        // below frameMs gives 1 slot.
        this.slotCount = ((Settings2.getJitterBuffer() % frameMs) != 0 ? 1 : 0) + frameCount;

        // One contiguous array. Slot i covers bytes i*frameBytes to (i+1)*frameBytes-1.
        this.storage = new byte[slotCount * frameBytes];

        this.slotOccupied = new int[slotCount];
        for (int i = 0; i < slotCount; i++) {
            slotOccupied[i] = 0;
        }
        // Priming needs half the slots occupied, e.g. 4 slots need 2. A single slot needs 1.
        if (slotCount > 1) {
            primeThreshold = slotCount / 2;
        } else {
            primeThreshold = 1;
        }
        // The one JitterFrame returned by every poll. Callers must finish with it before the next
        // poll overwrites it.
        outFrame = new JitterFrame(frameBytes);
    }

    /*
     * Sets whether the buffer should keep its delay low
     */
    private void setReducedDelay(boolean reducedDelay) {

        this.reducedDelay = reducedDelay;
    }

    /*
     * Stores a frame in the slot for its sequence number
     */
    private int storeSlot(int seqNum, byte[] data, int length)
    {
        int res = RESULT_IGNORED;
        // A frame older than nextSequence by less than MAX_LATE is rejected as late. A larger gap
        // is taken as a sequence restart, and nextSequence is moved so this frame lands just after
        // the buffered ones.
        if (seqNum < nextSequence) {
            if (nextSequence - seqNum < MAX_LATE) {
                return RESULT_LATE;
            } else {
                nextSequence = seqNum - buffered;
            }
        }

        // With nothing buffered, the incoming frame defines the sequence at the read position.
        if (buffered == 0) {
            nextSequence = seqNum;
        }
        // Position relative to the read slot, e.g. nextSequence 10 and seqNum 12 give slot
        // readIndex + 2.
        int slotIndex = seqNum - nextSequence;
        // Past the last slot, jumps up to MAX_JUMP return RESULT_IGNORED so put() can free old
        // slots. Larger jumps clear the buffer and realign on this frame.
        if (slotIndex >= slotCount) {
            if (slotIndex > MAX_JUMP) {
                clearSlots();
                return storeSlot(seqNum, data, length);
            }
        } else {
            // Wraps the ring, e.g. readIndex 3, slotIndex 2, 4 slots gives index 1.
            int index = (readIndex + slotIndex) % slotCount;
            if (slotOccupied[index] != 0) {
                return RESULT_DUPLICATE;
            }

            int offset = index * frameBytes;
            // Copies only length bytes. The rest of the slot is filled with u-law silence (0xFF).
            System.arraycopy(data, 0, storage, offset, length);
            Arrays.fill(storage, offset + length, offset + frameBytes, (byte) 0xFF);
            slotOccupied[index] = 1;

            // buffered grows to cover the highest stored sequence, including gaps. Gap slots stay
            // 0 and read back as STATUS_SKIPPED.
            if (nextSequence + buffered <= seqNum) {
                // New buffered size
                buffered = slotIndex + 1;
            }
            res = RESULT_STORED;
        }
        return res;
    }

    /**
     * Removes the frame at the read position, or returns null if nothing is buffered.
     */
    private JitterFrame takeFrame()
    {
        // Same read step as poll(), but without state checks or statistics.
        JitterFrame jc = null;
        if (buffered > 0) {
            outFrame.status = this.slotOccupied[this.readIndex];
            int index = this.readIndex * this.frameBytes;
            System.arraycopy(storage, index, outFrame.data, 0, frameBytes);
            outFrame.sequence = this.nextSequence;

            slotOccupied[this.readIndex] = 0;
            nextSequence++;
            readIndex = (readIndex + 1) % slotCount;
            buffered--;
            jc = outFrame;
        }
        return jc;
    }

    /**
     * Drops the frame at the read position.
     */
    private void skipSlot()
    {
        // The caller must ensure buffered > 0, or buffered goes negative.
        slotOccupied[readIndex] = 0;
        nextSequence++;
        readIndex = (readIndex + 1) % slotCount;
        buffered--;
    }

    private static void warmUpStats() {
    }

    private static void coolDownStats() {
    }

    /**
     * Clears all the slots.
     */
    private synchronized void clearSlots() {

        for (int i = 0; i < slotCount; i++) {
            slotOccupied[i] = 0;
        }
        readIndex = 0;
        // With NO_SEQUENCE and buffered 0, the next stored frame resets nextSequence.
        nextSequence = NO_SEQUENCE;
        buffered = 0;
    }

    /**
     * Gets the number of buffered frames.
     *
     * @return the int
     */
    private int getBufferedCount() {

        return buffered;
    }

    /**
     * Count occupied.
     *
     * @return the int
     */
    private int countOccupied() {

        // Counts occupied slots anywhere in the ring, including beyond buffered.
        int sum = 0;
        for (int i = 0; i < slotCount; i++) {
            if (slotOccupied[i] == 1) {
                sum++;
            }
        }
        return sum;
    }

    /**
     * Gets the number of buffered bytes.
     *
     * @return the int
     */
    private synchronized int getBufferedBytes() {

        return buffered * frameBytes;
    }

    /**
     * Returns true if the buffer is in the underrun state
     *
     * @return true, if is underrun
     */
    private boolean isUnderrun() {

        return (state == STATE_UNDERRUN);
    }

    /**
     * Returns true if the buffer is primed
     *
     * @return true, if is primed
     */
    private boolean isPrimed() {

        return (state == STATE_PRIMED);
    }

    /**
     * Gets 'reducedDelay' member field of this JitterBuffer
     *
     * @return the 'reducedDelay' member field of this JitterBuffer
     */
    private boolean isReducedDelay() {

        return reducedDelay;
    }

    /**
     * Updates this buffer to optimize for minimum latency
     */
    private void minimizePrime() {

        primeThreshold = 1;
    }

    /**
     * Retrieves a buffered frame from storage.
     *
     * @return the frame
     */
    public final synchronized JitterFrame poll() {
        
        // Every call counts as a pop, including those that return silence.
        CallStatistics.getInstance().onPop();
        JitterFrame jf = null;
        if (buffered == 0) {
            
            // Running empty sets UNDERRUN. Only put() leaves that state, once primeThreshold slots
            // are occupied.
            state = STATE_UNDERRUN;
            // Nothing to return
            outFrame.status = STATUS_SILENT;
            CallStatistics.getInstance().onSilence();
            // Returns the shared outFrame with stale data. Only its status is meaningful.
            return outFrame;
        }
        
        // Still refilling after running empty
        if (state == STATE_UNDERRUN) {
            
            // While refilling, buffered frames are held back and not consumed.
            outFrame.status = STATUS_CONCEALED;
            CallStatistics.getInstance().onSilence();
            return outFrame;
        }
        
        if (buffered > 0) {
            
            int index = this.readIndex * this.frameBytes;
            // Slot occupancy 0/1 equals STATUS_SKIPPED/STATUS_READY, so it serves directly as the
            // frame status.
            outFrame.status = this.slotOccupied[this.readIndex];
            System.arraycopy(storage, index, outFrame.data, 0, frameBytes);
            outFrame.sequence = this.nextSequence;
            
            // Frees the slot so a later frame for the same ring position is not taken as a
            // duplicate.
            slotOccupied[this.readIndex] = 0;
            nextSequence++;
            readIndex = (readIndex + 1) % slotCount;
            buffered--;
            jf = outFrame;
        }

        // Return audio if we have it
        if (jf.status == STATUS_READY) {
            
            jf.status = STATUS_READY;
            
            // Once ready audio is read, a reduced-delay buffer needs only one frame to prime again
            // after an underrun.
            if (reducedDelay) {
                primeThreshold = 1;
            }
            
            RecordingStats.getInstance().addPendingSamples(frameBytes);
            
        } else {
            
            jf.status = STATUS_SKIPPED;
            CallStatistics.getInstance().onSilence();
        }

        return jf;
    }

    /**
     * Accepts a frame and enters it into the buffer.
     *
     * @param seqNum    The sequence number assigned to this frame
     * @param data      Byte array
     * @param length    Length of byte array
     */
    public final synchronized void put(int seqNum, byte[] data, int length)
    {
        
        CallStatistics.getInstance().onPush();
        
        // Rejects frames larger than a slot or than the array, and negative lengths. A length of 0
        // is accepted.
        if (length < 0 || length > frameBytes || length > data.length) {
            // Frame does not fit into a slot
            CallStatistics.getInstance().onEmpty();
            return;
        }
        
        int res = storeSlot(seqNum, data, length);
        // Each pass frees the read slot and moves the window forward by one, until the frame fits.
        // LATE, DUPLICATE and STORED all end the loop.
        while (res == JitterBuffer.RESULT_IGNORED) {
            // Drop the oldest slot until the frame fits
            if (slotOccupied[readIndex] == 1) {
                
                CallStatistics.getInstance().onLate();
            }
            slotOccupied[readIndex] = 0;
            nextSequence++;
            readIndex = (readIndex + 1) % slotCount;
            buffered--;
            res = storeSlot(seqNum, data, length);
        }
        
        if (res == JitterBuffer.RESULT_STORED) {
            
            // Occupancy is counted only outside PRIMED, so a primed buffer skips the scan.
            if (this.state != STATE_PRIMED) {
                
                // Determine how many buffered
                int currentCount = 0;
                
                for (int i = 0; i < this.slotCount; i++) {
                    
                    if (slotOccupied[i] == 1) {
                        
                        currentCount++;
                    }
                }
                
                // Occupied slots, not buffered, decide priming, so gaps do not count toward the
                // threshold.
                if (currentCount >= primeThreshold) {
                    
                    this.state = STATE_PRIMED;
                }
            }
        } else {
            
            // LATE and DUPLICATE results are counted here.
            CallStatistics.getInstance().onEmpty();
        }
    }

    /**
     * Slot size in bytes. writeFrame compares incoming lengths against it.
     */
    public final int getFrameSize() { return frameBytes; }
}
