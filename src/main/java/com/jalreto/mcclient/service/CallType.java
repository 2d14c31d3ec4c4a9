/*
 * Holds two int call-type codes, 0 and 1, on an enum with no constants.
 */
package com.jalreto.mcclient.service;

public enum CallType {
    
    ;
    
    public static final int TYPE_DIRECT = 0;
    public static final int TYPE_CALLBACK = 1;
}
