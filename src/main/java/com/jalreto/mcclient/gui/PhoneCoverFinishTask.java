package com.jalreto.mcclient.gui;

/**
 * Finishes the phone cover activity.
 */
final class PhoneCoverFinishTask implements Runnable {

    /**
     * The activity this task finishes. run() calls finish() on it without a null check, so it must
     * be set.
     */
    final PhoneCover cover;
    /**
     * Creates a new instance with the given cover
     * @param aCover The cover
     */
    PhoneCoverFinishTask(PhoneCover aCover) { cover = aCover; }
 
    /**
     * Finishes phonecover GUI
     */
    @Override
    public final void run() {cover.finish();}

}
