/*
 * Result of ConfigManager.writeConfig, separating internal failure from backup-only failure.
 */
package com.jalreto.config2;

public enum WriteStatus{
	SUCCESS,
	FAILURE,
	EXTERNAL_WRITE_FAILURE
}
