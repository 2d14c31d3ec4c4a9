/*
 * Keeps one OTA URL string, exposed as a token through setToken and getToken. It is stored in a
 * single OtaUrl element whose value attribute holds the text. The binder from asBinder gives
 * remote callers locked access to the same field.
 */
package com.jalreto.callsettings;

import android.os.IBinder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class OtaRegistration extends ElementWalker implements OtaRegistrationData {
	private final OtaRegistrationStub binder;
	private String otaUrl;
	private final String  otaUrlTag = "OtaUrl";

	public OtaRegistration(){
		binder = new OtaRegistrationBinder(this);
		// Starts empty rather than null, so a fresh instance writes an empty value attribute.
		otaUrl = "";
	}
	
	public OtaRegistration(final OtaRegistration otaReg){
		binder = new OtaRegistrationBinder(this);
		otaUrl = otaReg.otaUrl;
	}

	@Override
	public void release() {
		
	}

	@Override
	public final void resetToDefaults(){
	}
	
	@Override
	public void setToken(String url) {
		this.otaUrl = url;
	}
	
	@Override
	public String getToken() {
		return otaUrl;
	}
	
	@Override
	public void writeXml(Document doc, Element root) {
		Element element = doc.createElement(otaUrlTag);
		// ConfigWriter escapes the attribute text when it writes the file, so the URL is set as is.
		element.setAttribute("value", getToken());
		root.appendChild(element);
	}

	@Override
	public void readXml(Element element) {
		// Other tag names are ignored; a missing value attribute reads as an empty string under
		// DOM getAttribute.
		if (element.getNodeName().equals(otaUrlTag)) {
		
			this.setToken(element.getAttribute("value"));
		}
		
	}
	
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("OTARegistration:\n");
		sb.append(" => ");
		sb.append(otaUrlTag);
		sb.append(": ");
		sb.append(this.otaUrl);
		return sb.toString();
	}
	
	@Override
	public IBinder asBinder() {
		return this.binder;
	}

}
