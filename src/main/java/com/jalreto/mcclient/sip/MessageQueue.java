/*
 * Blocking FIFO of objects: put appends and wakes one waiting thread, and take blocks while the
 * queue is empty, then removes and returns the oldest element.
 */
package com.jalreto.mcclient.sip;

import java.util.Vector;

public final class MessageQueue {

	private final Vector queue = new Vector();

	@SuppressWarnings("unused")
	private int size() {
		return this.queue.size();
	}
	
	public final Object take() throws InterruptedException {
		synchronized (this.queue) {
			// The loop makes a thread that wakes to an empty queue wait again.
			while (this.queue.isEmpty())
				queue.wait();
			Object obj = queue.elementAt(0);
			queue.removeElement(obj);
			return obj;
		}
	}
	
	public final void put(Object msg) {
		synchronized (this.queue) {
			queue.addElement(msg);
			queue.notify();
		}
	}
}
