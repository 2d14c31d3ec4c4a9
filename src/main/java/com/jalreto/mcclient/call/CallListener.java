package com.jalreto.mcclient.call;

/**
 * Listener that SipStackHelper reports call events to (set with setCallListener2).
 */
public interface CallListener {
}
