/*
 * Starts a named thread that prepares an Android Looper and runs its message loop. The constructor
 * blocks until that Looper exists, so getLooper can be used right away, for example to build a
 * Handler on it.
 */
package com.jalreto.mcclient.service;

import android.os.Looper;

final class LooperThread implements Runnable {
	private final Object lock;
    private Looper looper;
    final Ringer ringer;
    
    public LooperThread(Ringer ringer, String name) {
        super();
        this.ringer = ringer;
        lock = new Object();
        (new Thread(null, this, name)).start(); 
        // Wait for the Looper to initialize before returning
        synchronized (lock) { 
            // The loop covers spurious wakeups and a notify sent before wait; interrupts are
            // ignored, so construction only returns once looper is set.
            while (looper == null) {
                try {
                    lock.wait();
                } catch (InterruptedException ex) {
                }
            }
        } // synchronized
    } // constructor

	private void quitLooper() {
		looper.quit();
	}
	
	public final Looper getLooper() {
        return looper;
    }
    
	public final void run() {    	
        synchronized (lock) {
            Looper.prepare();
            looper = Looper.myLooper();
            lock.notifyAll();
        } // synchronized
        Looper.loop();
    }
}
