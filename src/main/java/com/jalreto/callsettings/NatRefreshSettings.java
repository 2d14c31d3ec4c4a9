package com.jalreto.callsettings;

/**
 * Nat refresh settings options
 */
public final class NatRefreshSettings {

	/** Nat-Refresh type 1 */
	public static final byte REFRESH_TYPE_1 = 1;
	/** Nat-Refresh type 2 */
	public static final byte REFRESH_TYPE_2 = 2;
	
	/** Call options reference */
	final CallOptions owner;

	/** Element "Enabled" */
	boolean enabled;
	
	/** Element "Type"*/
	private byte type;
	
	/** Element "timeout" */
	private short timeout;

	/**
	 * Constructs initiallized nat refresh options
	 * 
	 * @param owner Call options reference
	 */
	public NatRefreshSettings(CallOptions owner) {
		// Starts disabled with type 1 and timeout 0, while CallOptions.resetToDefaults uses type
		// 2.
		this.owner = owner;
		this.enabled = false;
		this.type = NatRefreshSettings.REFRESH_TYPE_1;
		this.timeout = (short) 0;
	}

	/**
	 * Constructs initiallized copy of the specified source options
	 * 
	 * @param owner Call options reference
	 * @param natRefresh nat refresh settings options
	 */
	public NatRefreshSettings(CallOptions owner, NatRefreshSettings natRefresh) {
		// The values are copied into a settings object bound to the new owner.
		this.owner = owner;
		this.enabled = natRefresh.enabled;
		this.type = natRefresh.type;
		this.timeout = natRefresh.timeout;
	}

	/**
	 * Sets the type value.
	 * 
	 * @param type The type value to set.
	 */
	public final void setType(byte type) {
		// Any byte is stored. CallOptions.release keeps only REFRESH_TYPE_1 or REFRESH_TYPE_2 and
		// uses 2 otherwise, and only while enabled.
		this.type = type;
	}

	/**
	 * Sets the timeout value.
	 * 
	 * @param timeout The timeout value to set.
	 */
	public final void setTimeout(short timeout) {
		// There is no range check. CallOptions.release replaces 0 or less with 15 while enabled.
		this.timeout = timeout;
	}

	/**
	 * Sets if the nat-refesh is enabled.
	 * 
	 * @param enabled The enabled value to set.
	 */
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Gets if the nat-refresh is enabled.
	 * 
	 * @return Returns the enabled info.
	 */
	public final boolean isEnabled() {
		return enabled;
	}

	/**
	 * Gets the type of nat-refresh.
	 * 
	 * @return Returns the type.
	 */
	public final byte getType() {
		return this.type;
	}

	/**
	 * Gets the timeout for nat-refresh.
	 * 
	 * @return Returns the timeout.
	 */
	public final short getTimeout() {
		return this.timeout;
	}
}
