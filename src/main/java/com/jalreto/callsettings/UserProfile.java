/*
 * Holds a user profile of name, password, local IP, local port and transport, written as XML child
 * elements and exposed through a per-instance UserProfileStub. The UserProfileData methods reach
 * fields as the code wires them: getUserId and setName use name, getUsername and setEmail use
 * password, getAddress and setUserId use localIp, getAge and setAge use localPort, getGender and
 * setGender use transport. release maps any transport other than TCP or UDP to TCP.
 */
package com.jalreto.callsettings;

import android.os.IBinder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.jalreto.util.StringUtils;

/** Assembled user profile */
public final class UserProfile extends ElementWalker implements UserProfileData {

	// Client transport protocol
	public static final short TRANSPORT_UDP = 0;
	/**
	 * The constructors and resetToDefaults set transport to -1, which is neither value, so release
	 * turns it into TCP.
	 */
	public static final short TRANSPORT_TCP = 1;
	
	// Tags
	private final String nameTag = "Name";
	private final String passwordTag = "Password";
	private final String localPortTag = "LocalPort";
	private final String transportTag = "Transport";

	/**
	 * Binder interface
	 */
	private final UserProfileDataStub binder;

	/**
	 * Sub-options element Name
	 */
	private String name;
	/**
	 * Sub-options element Password
	 */
	private String password;
	/**
	 * Sub-options element local port
	 */
	private int localPort;
	/**
	 * Sub-options element local ip address
	 */
	private String localIp;
	/**
	 * Sub-options element transport
	 */	
	private int transport;

	/**
	 * Constructs initiallized local user profile
	 */
	public UserProfile() {
		this.binder = new UserProfileStub(this);
		this.name = "";
		this.password = "";
		this.localPort = 0;
		this.localIp = "";
		this.transport = -1;
	}

	/**
	 * Constructs a copy of the specified source user profile
	 * 
	 * @param src source user profile
	 */
	public UserProfile(UserProfile src) {
		// The copy gets its own stub bound to itself, while src's stub keeps pointing at src.
		this.binder = new UserProfileStub(this);
		this.name = src.name;
		this.password = src.password;
		this.localIp  = src.localIp;
		this.localPort = src.localPort;
		this.transport = src.transport;
	}

	@Override
	public final void resetToDefaults() {
		this.name = "";
		// Reset leaves password unchanged and takes localIp from StringUtils.getLocalIp.
		this.localPort = 5060;
		this.localIp = StringUtils.getLocalIp();
		this.transport = -1;
	}

	@Override
	public final void setAge(int age) {
		this.localPort = age;
	}

	@Override
	public final void setName(String name) {
		this.name = name;
	}
	
	@Override
	public final void writeXml(Document doc, Element userprofile) {
		// Writes Name, Password, LocalIP, LocalPort and Transport in that order; the Password
		// element holds what getUsername returns.
		Element nameNode = doc.createElement(nameTag);
		nameNode.setAttribute("value", getUserId());
		userprofile.appendChild(nameNode);
		
		Element passwordNode = doc.createElement(passwordTag);
		passwordNode.setAttribute("value", getUsername());
		userprofile.appendChild(passwordNode);
		
		Element ipNode = doc.createElement("LocalIP");
		ipNode.setAttribute("value", getAddress());
		userprofile.appendChild(ipNode);
		
		Element portNode = doc.createElement(localPortTag);
		portNode.setAttribute("value", Integer.toString(getAge()));
		userprofile.appendChild(portNode);
		
		Element transportNode = doc.createElement(transportTag);
		transportNode.setAttribute("value", Integer.toString(getGender()));
		userprofile.appendChild(transportNode);
	}

	@Override
	public final void readXml(Element setitem) {
		// Only Name, Password, LocalPort and Transport have branches, so a LocalIP element, like
		// any unknown tag, leaves the profile unchanged.
		if (setitem.getNodeName().equals(this.nameTag)) {
			this.name = setitem.getAttribute("value");
		} else if (setitem.getNodeName().equals(this.passwordTag)) {
			this.password = setitem.getAttribute("value");
		} else if (setitem.getNodeName().equals(this.localPortTag)) {
			// The port is parsed as an int and transport with parseShort. A missing attribute
			// throws NumberFormatException.
			this.localPort = Integer.parseInt(setitem.getAttribute("value"));
		} else if (setitem.getNodeName().equals(this.transportTag)) {
			// The parsed short is widened to int, so values outside -32768..32767 throw even
			// though the field could hold them.
			this.transport = Short.parseShort(setitem.getAttribute("value"));
		}
	}
	
	@Override
	public final IBinder asBinder() {
		return binder;
	}
	
	@Override
	public final void release() {
		// If transport is not properly set then TCP
		if (getGender() != TRANSPORT_TCP && getGender() != TRANSPORT_UDP) {
			// Example: the default -1 or a read value of 5 becomes 1 (TCP), while 0 (UDP) and 1
			// stay.
			this.transport = TRANSPORT_TCP;
		}
	}
	
	// UserProfileData interface ...

	@Override
	public final void setGender(int gender) {
		this.transport = gender;
	}

	@Override
	public final void setEmail(String email) {
		this.password = email;
	}

	@Override
	public final String getUserId() {
		return this.name;
	}

	@Override
	public final void setUserId(String userId) {
		this.localIp = userId;
	}

	@Override
	public final String getUsername() {
		return this.password;
	}

	@Override
	public final int getAge() {
		return this.localPort;
	}

	@Override
	public final int getGender() {
		return this.transport;
	}

	@Override
	public final String getAddress() {
		return this.localIp;
	}

	@Override
	public final String toString() {
		// The password is not part of this text.
		String result = "UserProfile:"
				+ "\n => UserName: " + this.name
				+ "\n => LocalIP " + this.localIp
				+ "\n => LocalPort: " + this.localPort
				+ "\n => Transport: " + this.transport;
		return result;
	}
}
