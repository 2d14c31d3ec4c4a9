package com.jalreto.callsettings;

/**
 * Auto-ignore settings options
 */
public final class AutoIgnoreSettings {

	/** Call options reference */
	final CallOptions owner;
	
	/**
	 * Sub-options element //Enabled
	 */
	private boolean enabled;
	
	/**
	 * Sub-options element //AfterDuration
	 */
	private short timeout;

	/**
	 * Constructs initiallized autoignore options
	 * 
	 * @param owner Call options reference
	 */
	public AutoIgnoreSettings(CallOptions owner) {
		// Starts disabled with timeout 0. CallOptions.resetToDefaults sets 15, and
		// CallOptions.release replaces a timeout of 0 or less with 15 while enabled.
		this.owner = owner;
		this.enabled = false;
		this.timeout = (short)0;
	}

	/**
	 * Constructs initiallized copy of the specified source options
	 * 
	 * @param owner Call options reference
	 * @param autoIgnore auto-ignore options
	 */
	public AutoIgnoreSettings(CallOptions owner, AutoIgnoreSettings autoIgnore)
	{
		// The values are copied, but the new object is bound to the new owner, so it belongs to
		// the new CallOptions.
		this.owner = owner;
		this.enabled = autoIgnore.enabled;
		this.timeout = autoIgnore.timeout;
	}

	/**
	 * Sets the timeout value.
	 * 
	 * @param timeout The timeout value to set.
	 */
	public final void setTimeout(short timeout) {
		// There is no range check here; any short, including 0 or negative values, is stored.
		this.timeout = timeout;
	}

	/**
	 * Sets if the element is enabled.
	 * 
	 * @param enabled The enabled value to set.
	 */
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Gets if the element is enabled.
	 * 
	 * @return Returns the enabled info.
	 */
	public final boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * Gets the timeout value.
	 * 
	 * @return Returns the timeout.
	 */
	public final short getTimeout() {
		return this.timeout;
	}
}
