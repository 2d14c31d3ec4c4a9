package com.jalreto.mcclient.gui;

/**
 * Interface for connection listener to SIP service events.  There are only
 * service binding event so far.
 */
public interface SipServiceListener {
    
    /**
     * Host agent has successfully connected to SIP Service.
     */
    void onConnected();
}
