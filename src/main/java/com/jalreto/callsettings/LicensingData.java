package com.jalreto.callsettings;

import android.os.IBinder;

import com.jalreto.mcclient.service.FileLogger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds the License section: licence key, the server based licensing flag (1 on), the HTTPS port
 * of the licence server and the expiry. Each value is stored as its own XML element with a value
 * attribute.
 */
public final class LicensingData extends ElementWalker implements LicensingData2 {
	private final LicensingDataStub binder;
	private String licenseKey;
	private int serverBasedLicensing;
	private String httpsPort;
	private long expire;

	// ---- XML tags
	private final String licenseKeyTag = "LicenseKey"; // STRING
	private final String serverBasedLicensingTag = "ServerBasedLicensing"; // INT
	private final String httpsPortTag = "HttpsPort"; // STRING
	private final String expireTag = "Expire"; // LONG
	private final String valueTag = "value";

	/**
	 * Text values start empty and numbers at 0, so writeXml always has a non-null value.
	 */
	public LicensingData() {
		binder = new LicensingDataBinder(this);
		licenseKey = "";
		serverBasedLicensing = 0;
		httpsPort = "";
		expire = 0L;
	}

	/**
	 * Copies all values. The copy gets a fresh binder bound to itself.
	 */
	public LicensingData(final LicensingData licensingBckUp) {
		binder = new LicensingDataBinder(this);
		licenseKey = licensingBckUp.licenseKey;
		serverBasedLicensing = licensingBckUp.serverBasedLicensing;
		httpsPort = licensingBckUp.httpsPort;
		expire = licensingBckUp.expire;
	}

	@Override
	public void resetToDefaults() {
	}

	@Override
	public void release() {
	}

	@Override
	public String getLicenseKey() {
		return licenseKey;
	}

	@Override
	public int getServerBasedLicensing() {
		return serverBasedLicensing;
	}

	@Override
	public String getHttpsPort() {
		return httpsPort;
	}

	@Override
	public long getExpire() {
		return expire;
	}

	@Override
	public void writeXml(Document doc, Element root) {
		Element element = doc.createElement(licenseKeyTag);
		element.setAttribute(valueTag, licenseKey);
		root.appendChild(element);

		element = doc.createElement(serverBasedLicensingTag);
		element.setAttribute(valueTag, String.valueOf(serverBasedLicensing));
		root.appendChild(element);

		element = doc.createElement(httpsPortTag);
		element.setAttribute(valueTag, httpsPort);
		root.appendChild(element);

		element = doc.createElement(expireTag);
		element.setAttribute(valueTag, String.valueOf(expire));
		root.appendChild(element);
	}

	@Override
	public void readXml(Element element) {
		// A number that does not parse is logged and leaves its field at the previous value, as
		// in ModePreferences.
		try {
			if (element.getNodeName().equals(licenseKeyTag)) {
				licenseKey = element.getAttribute(valueTag);
			} else if (element.getNodeName().equals(serverBasedLicensingTag)) {
				serverBasedLicensing = Integer.parseInt(element.getAttribute(valueTag));
			} else if (element.getNodeName().equals(httpsPortTag)) {
				httpsPort = element.getAttribute(valueTag);
			} else if (element.getNodeName().equals(expireTag)) {
				expire = Long.parseLong(element.getAttribute(valueTag));
			}
		} catch (Exception e) {
			FileLogger.logException(e);
		}
	}

	/**
	 * The licence key itself is not listed.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("License:\n");
		sb.append(" => ");
		sb.append(serverBasedLicensingTag);
		sb.append(": ");
		sb.append(serverBasedLicensing);
		sb.append("\n");
		sb.append(" => ");
		sb.append(httpsPortTag);
		sb.append(": ");
		sb.append(httpsPort);
		sb.append("\n");
		sb.append(" => ");
		sb.append(expireTag);
		sb.append(": ");
		sb.append(expire);
		return sb.toString();
	}

	@Override
	public IBinder asBinder() {
		return this.binder;
	}
}
