package com.jalreto.mcclient.service;

/**
 * An interface for an object that will be notified about any event of
 * {@link LicenseManager}.
 */
public interface LicenseListener {
	/**
	 * Called when the license has expired.
	 */
	void onExpired();
}
