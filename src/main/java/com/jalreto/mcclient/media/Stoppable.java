/*
 * Declares one stop() call for components that can be halted.
 */
package com.jalreto.mcclient.media;

public interface Stoppable {

	public abstract void stop();
}
