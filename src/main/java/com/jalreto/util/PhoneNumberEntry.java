/*
 * Mutable record of one phone number with its direction, label, display name and status flags.
 * toString renders it as a direction arrow, then the display name, then the label in parentheses
 * when one is set.
 */
package com.jalreto.util;

public final class PhoneNumberEntry {
	
	public int direction;
	public String number;
	public int sequence;
	public String label;
	
	public boolean active;
	public boolean forwarded;
	public boolean visible;
	public boolean pending;
	public boolean locked;
	
	public String displayName;

	
	public PhoneNumberEntry(int direction, String number, String label, String displayName) {
		super();

		pending = false;
		locked = false;

		this.direction = direction;
		this.number = number;
		this.label = label;
		this.active = true;
		this.forwarded = false;
		this.visible = true;
		// An empty display name falls back to the number, so the number is what appears in
		// toString.
		if (StringUtils.isNotEmpty(displayName)) {
			this.displayName = displayName;
		} else {
			this.displayName = this.number;
		}
	}
	
	public PhoneNumberEntry(String number, String label) {
		// The short form uses direction 0, so toString renders it with the '<- ' prefix, and the
		// number doubles as display name.
		this(0, number, label, number);
	}

	private String getNumber() {
		return number;
	}
	
	private String getLabel() {
		return label;
	}
	
	private String getDisplayName() {
		if (StringUtils.isEmpty(label)) {
			return displayName;
		} else {
			return (displayName + " (" + label + ")");
		}
	}
	
	private boolean isAvailable() {
		boolean retVal = true; 
		if (pending) {
			retVal = true;
		}
		return retVal;
	}
	
	@Override
	public final String toString() {
		StringBuffer buf = new StringBuffer();
		
		// Only direction 0 gives '<- '; any other value gives '-> '. For example, direction 0,
		// number 555 and label Work yields '<- 555 (Work)'.
		if (direction == 0) {
			buf.append("<- ");
		} else {
			buf.append("-> ");
		}
		buf.append(getDisplayName());
		return buf.toString();
	}
	
}
