/*
 * Holds the call-handling options: three plain flags plus an AutoIgnoreSettings and a
 * NatRefreshSettings object, each created with this instance as owner. writeXml appends one child
 * element per option to the given parent, and readXml takes back a single element per call, chosen
 * by node name, so the shared tag and attribute names tie the two together. release replaces
 * out-of-range auto-ignore and NAT values with fallbacks, and toString renders each value on its
 * own line.
 */
package com.jalreto.callsettings;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.jalreto.util.StringUtils;

/** Assembled call settings */
public final class CallOptions extends ElementWalker {

	// Tags
	private final String autoAcceptTag = "AutoAccept";
	private final String autoIgnoreTag = "AutoIgnore";
	private final String doNotDisturbTag = "DoNotDisturb";
	private final String blockCallerIdTag = "BlockCallerId";
	private final String natMappingRefreshTag = "NATMappingRefresh";

	/**
	 * Sub-options element AutoIgnore
	 */
	private AutoIgnoreSettings autoIgnore;
	/**
	 * Sub-options element DoNotDisturb
	 */
	private boolean doNotDisturb;
	/**
	 * Sub-options element BlockCallerId
	 */
	private boolean blockCallerId;
	/**
	 * Sub-options element NatRefresh
	 */
	private NatRefreshSettings natRefresh;
	/**
	 * Sub-options element AutoAccept
	 */
	private boolean autoAccept;

	/**
	 * Constructs initiallized call options
	 */
	public CallOptions() {
		// Constructor defaults differ from resetToDefaults: here the auto-ignore timeout is 0 and
		// the NAT type is REFRESH_TYPE_1, whereas resetToDefaults sets the timeout to 15 and the
		// type to REFRESH_TYPE_2.
		this.autoIgnore = new AutoIgnoreSettings(this);
		this.doNotDisturb = false;
		this.blockCallerId = false;
		this.natRefresh = new NatRefreshSettings(this);
		this.autoAccept = false;
	}

	/**
	 * Constructs initiallized copy of the specified source call options
	 * 
	 * @param src source call options
	 */
	public CallOptions(CallOptions src) {
		// The nested settings are copied into new objects owned by this instance rather than
		// shared with src, so later changes to either side stay separate.
		this.autoIgnore = new AutoIgnoreSettings(this, src.autoIgnore);
		this.doNotDisturb = src.doNotDisturb;
		this.blockCallerId = src.blockCallerId;
		this.natRefresh = new NatRefreshSettings(this, src.natRefresh);
		this.autoAccept = src.autoAccept;
	}

	private void setAutoAccept(boolean enabled) {
		this.autoAccept = enabled;
	}

	private void setDoNotDisturb(boolean enabled) {
		this.doNotDisturb = enabled;
	}

	private void setBlockCallerId(boolean enabled) {
		this.blockCallerId = enabled;
	}

	private boolean isAutoAccept() {
		return this.autoAccept;
	}

	private boolean isDoNotDisturb() {
		return this.doNotDisturb;
	}

	private boolean isBlockCallerId() {
		return this.blockCallerId;
	}

	private AutoIgnoreSettings getAutoIgnore() {
		return this.autoIgnore;
	}

	private NatRefreshSettings getNatRefresh() {
		return this.natRefresh;
	}

	@Override
	public final void resetToDefaults() {
		this.autoIgnore.setEnabled(false);
		this.autoIgnore.setTimeout((short)15);
		this.doNotDisturb = false;
		this.blockCallerId = false;
		this.natRefresh.setEnabled(false);
		this.natRefresh.setTimeout((short)0);
		this.natRefresh.setType(NatRefreshSettings.REFRESH_TYPE_2);
		this.autoAccept = false;
	}

	@Override
	public final void writeXml(Document doc, Element interfaceget) {
		// Children are appended in a fixed order (AutoAccept, AutoIgnore, DoNotDisturb,
		// BlockCallerId, NATMappingRefresh), with booleans written as true or false and numbers in
		// decimal.
		Element autoAcceptNode = doc.createElement(autoAcceptTag);
		autoAcceptNode.setAttribute("value", Boolean.toString(this.autoAccept));
		interfaceget.appendChild(autoAcceptNode);
		
		Element autoIgoreNode = doc.createElement(autoIgnoreTag);
		autoIgoreNode.setAttribute("value", Boolean.toString(this.autoIgnore.isEnabled()));
		autoIgoreNode.setAttribute("timeout", Short.toString(this.autoIgnore.getTimeout()));
		interfaceget.appendChild(autoIgoreNode);
		
		Element doNotDisturbNode = doc.createElement(doNotDisturbTag);
		doNotDisturbNode.setAttribute("value", Boolean.toString(this.doNotDisturb));
		interfaceget.appendChild(doNotDisturbNode);
		
		Element blockCallerIdNode = doc.createElement(blockCallerIdTag);
		blockCallerIdNode.setAttribute("value", Boolean.toString(this.blockCallerId));
		interfaceget.appendChild(blockCallerIdNode);
		
		Element natRefreshNode = doc.createElement(natMappingRefreshTag);
		// Unlike the other elements, NAT refresh stores its flag under use, next to type and
		// timeout; readXml reads the same three names.
		natRefreshNode.setAttribute("use", Boolean.toString(this.natRefresh.isEnabled()));
		natRefreshNode.setAttribute("type", Byte.toString(this.natRefresh.getType()));
		natRefreshNode.setAttribute("timeout", Short.toString(this.natRefresh.getTimeout()));
		interfaceget.appendChild(natRefreshNode);
	}

	@Override
	public final void readXml(Element setitem) {
		
		// Only one branch runs per call, and an element whose name matches no tag changes nothing.
		if (setitem.getNodeName().equals(this.autoAcceptTag)) {
			this.autoAccept = StringUtils.toBoolean(setitem.getAttribute("value"));
		} else if (setitem.getNodeName().equals(this.autoIgnoreTag)) {
			this.autoIgnore.setEnabled(StringUtils.toBoolean(setitem.getAttribute("value")));
			// Short.parseShort throws NumberFormatException for a value outside -32768..32767 or
			// an absent attribute, which DOM getAttribute returns as an empty string; the enabled
			// flag set just before stays applied.
			this.autoIgnore.setTimeout(Short.parseShort(setitem.getAttribute("timeout")));
		} else if (setitem.getNodeName().equals(this.doNotDisturbTag)) {
			this.doNotDisturb = StringUtils.toBoolean(setitem.getAttribute("value"));
		} else if (setitem.getNodeName().equals(this.blockCallerIdTag)) {
			this.blockCallerId = StringUtils.toBoolean(setitem.getAttribute("value"));
		} else if (setitem.getNodeName().equals(this.natMappingRefreshTag)) {
			// Timeout and type are parsed before the use flag, so a failing type leaves enabled
			// unchanged but keeps the new timeout.
			this.natRefresh.setTimeout(Short.parseShort(setitem.getAttribute("timeout")));
			this.natRefresh.setType(Byte.parseByte(setitem.getAttribute("type")));
			this.natRefresh.setEnabled(StringUtils.toBoolean(setitem.getAttribute("use")));
		}
	}

	@Override
	public final void release() {
		// Safety values for not correctly set values
		if (this.autoIgnore.isEnabled()) {
			// Example: an enabled auto-ignore with timeout 0 or -5 gets 15, while a disabled one
			// keeps whatever timeout it has, including 0.
			if (this.autoIgnore.getTimeout() <= 0) {
				this.autoIgnore.setTimeout((short)15);
			}
		}
		if (this.natRefresh.isEnabled()) {
			// Any type other than REFRESH_TYPE_1 or REFRESH_TYPE_2, such as 0 or 7, becomes
			// REFRESH_TYPE_2; like the timeout repair below, this runs only while NAT refresh is
			// enabled.
			if (this.natRefresh.getType() != NatRefreshSettings.REFRESH_TYPE_2
					&& this.natRefresh.getType() != NatRefreshSettings.REFRESH_TYPE_1)
			{
				this.natRefresh.setType(NatRefreshSettings.REFRESH_TYPE_2);
			}
			if (this.natRefresh.getTimeout() <= 0) {
				this.natRefresh.setTimeout((short)15);
			}
		}
	}

	@Override
	public final String toString() {
		String result = "CallOptions:" + "\n => AutoIgnore: "
				+ this.autoIgnore.isEnabled() + ", AfterDuration: "
				+ this.autoIgnore.getTimeout() + "\n => DoNotDisturbMode: "
				+ this.doNotDisturb + "\n => BlockCallerId: "
				+ this.blockCallerId + "\n => UseNATRefresh: "
				+ this.natRefresh.enabled + ", NATTimeOut: "
				+ this.natRefresh.getTimeout() + ", NATRefreshType: "
				+ this.natRefresh.getType() + "\n => AutoAnswer: "
				+ this.autoAccept;
		return result;
	}
}
