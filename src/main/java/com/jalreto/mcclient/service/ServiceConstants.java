package com.jalreto.mcclient.service;

/**
 * Constants used by the service.
 */
public enum ServiceConstants {
    ;

    public static final int CODE_OFF = 0;

    public static final int CODE_ON = 1;

}
