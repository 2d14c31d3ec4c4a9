/*
 * Holds three int service-state codes, 0 to 2, on an enum with no constants.
 */
package com.jalreto.mcclient.service;

public enum ServiceState {
    ;
    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_ENDED = 2;
}
