package com.jalreto.mcclient.service;

import android.content.Context;

import com.jalreto.util.LogLevel;
import com.jalreto.util.StringUtils;

import java.io.File;
import java.io.IOException;

public final class LockFile {
	private static final String LOG_TAG = "LockFile";

	/**
	 * the lock file object
	 */
	private File lockFile;
	private boolean lockExists;

	public LockFile(Context context, String lockFileName) {
		File filesDir = context.getFilesDir();
		String fileName = filesDir.getAbsolutePath() + File.separator
				+ lockFileName;

		StringUtils.log(LOG_TAG, "Lock File file name and place: " + fileName,
				LogLevel.DEBUG);
		lockFile = new File(fileName);

		lockExists = lockFile.exists();
	}

	/**
	 * @return whether the lock file existed when this object was created
	 */
	private boolean wasLockPresent() {
		return lockExists;
	}

	/**
	 * Creates the lock file.
	 */
	public final void acquire() {
		try {
			lockFile.createNewFile();
		} catch (IOException ex) {
			FileLogger.logException(ex);
		}
	}

	/**
	 * Deletes the lock file.
	 */
	public final void release() {
		lockFile.delete();
	}

	public final boolean isLocked() {
		return lockFile.exists();
	}
}
