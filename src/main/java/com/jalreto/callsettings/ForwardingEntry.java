package com.jalreto.callsettings;

//////////////////////////////////////////////////////////////////////////////
/**
 * A single forwarding entry.
 * 
 */
public final class ForwardingEntry {

	/** Constant for entry field separation */
	private static final String SEPARATOR = "-";

	/** Attribute defines type of forwarding */
	private String name;

	/** Attribute defines if this type of forwarding is enabled */
	private boolean enabled;

	/** Attribute defines target number for forwarding */
	private String target = "";

	//////////////////////////////////////////////////////////////////////////////
	ForwardingEntry() {
	}

	//////////////////////////////////////////////////////////////////////////////
	ForwardingEntry(String entry) {
		// The format is name-flag[-target]. For example, "UA-1-123" gives name UA, enabled, target
		// "123", and any nonzero flag means enabled. Fewer than two fields throw
		// ArrayIndexOutOfBoundsException, and a non-integer flag throws NumberFormatException.
		String[] list = entry.split(SEPARATOR);
		this.name = list[0];
		if (Integer.parseInt(list[1]) == 0) {
			this.enabled = false;
		} else {
			this.enabled = true;
		}
		// split drops trailing empty fields, so "UA-1-" leaves target empty. Only the third field
		// is used, so text after a further '-' is dropped.
		if (list.length >= 3) {
			this.target = list[2];
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	public final String getName() {
		return this.name;
	} //endOf method

	//////////////////////////////////////////////////////////////////////////////
	public final void setName(String name) {
		this.name = name;
	} //endOf method

	//////////////////////////////////////////////////////////////////////////////
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	} //endOf method

	//////////////////////////////////////////////////////////////////////////////
	public final boolean isEnabled() {
		return this.enabled;
	} //endOf method

	//////////////////////////////////////////////////////////////////////////////
	public final void setTarget(String target) {
		this.target = target;
	} //endOf method

	//////////////////////////////////////////////////////////////////////////////
	public final String getTarget() {
		return this.target;
	} //endOf method

	//////////////////////////////////////////////////////////////////////////////
	@Override
	public final boolean equals(Object entry) {
		// name must be set before comparing, while target starts as the empty string. Forwardings
		// relies on this through List.equals.
		boolean result = false;
		if (entry instanceof ForwardingEntry) {
			ForwardingEntry fwEntry = (ForwardingEntry) entry;
			if (this.name.equals(fwEntry.name)
					&& this.enabled == fwEntry.enabled
					&& this.target.equals(fwEntry.target))
			{
				result = true;
			}
		}
		return result;
	} //endOf method

} //endOf class
