package com.jalreto.mcclient.call;

/**
 * Listener for call state events (set on SipStackHelper with setCallListener).
 */
public interface CallStateListener {
}
