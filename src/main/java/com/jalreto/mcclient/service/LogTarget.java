package com.jalreto.mcclient.service;

/**
 * Where FileLogger writes its lines: nowhere, to the debugger only, or to the debugger and the log
 * file.
 */
public enum LogTarget {
    OFF,
    TERMINAL,
    FILE;
}
