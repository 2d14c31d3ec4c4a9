package com.jalreto.util;

/**
 * Represents the logging levels.
 */
public enum LogLevel {
	/**
	 * Listed from most verbose to most severe.
	 */
	VERBOSE,
	DEBUG,
	INFO,
	WARNING,
	ERROR;
}
