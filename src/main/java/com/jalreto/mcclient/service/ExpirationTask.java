package com.jalreto.mcclient.service;

import com.jalreto.util.LogLevel;
import com.jalreto.util.StringUtils;

/**
 * A simple task that notifies a license manager that license has expired.
 */
final class ExpirationTask implements Runnable {
	/**
	 * Constructs this task.
	 *
	 * @param owner The owner
	 */
	ExpirationTask(LicenseManager owner) {
		this.owner = owner;
	}

	/** The owner of this task. */
	private final LicenseManager owner;

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		StringUtils.log("LicenseControl", "ExpirationTimer: license has expired!",
				LogLevel.INFO);
		owner.expireClient();
		owner.onLicenseExpired();
	}
}
