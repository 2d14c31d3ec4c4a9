package com.jalreto.sip.uri;

/**
 * Address of a SIP server as host and port. Port 0 means no port was
 * given.
 */
public final class SipUri {

	/** Host name or address, without the port. */
	private final String host;

	/** Port number, 0 when none was given. */
	private final int port;

	/**
	 * Builds the address from a host and a port.
	 */
	public SipUri(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * Parses "host" or "host:port". A part after the last ':' that is not a number stays in the
	 * host, and the port is then 0. For example "proxy.example:5061" gives host "proxy.example" and
	 * port 5061.
	 */
	public SipUri(String address) {
		String host = address;
		int portNumber = 0;
		if (address != null) {
			int colon = address.lastIndexOf(':');
			if (colon >= 0) {
				try {
					portNumber = Integer.parseInt(address.substring(colon + 1).trim());
					host = address.substring(0, colon);
				} catch (NumberFormatException e) {
					portNumber = 0;
				}
			}
		}
		this.host = host;
		this.port = portNumber;
	}

	/**
	 * Copies host and port of the given address.
	 */
	public SipUri(SipUri src) {
		this.host = src.host;
		this.port = src.port;
	}

	/**
	 * Returns the host part.
	 */
	public String getHost() {
		return this.host;
	}

	/**
	 * Returns the port, 0 when none was given.
	 */
	public int getPort() {
		return this.port;
	}

	/**
	 * Returns "host", or "host:port" when the port is greater than 0.
	 */
	@Override
	public String toString() {
		if (this.port > 0) {
			return this.host + ":" + this.port;
		}
		return this.host;
	}
}
