/*
 * Holds eight miscellaneous call settings, five as strings and three as ints, and moves them to
 * and from XML. writeXml appends one element per setting, each carrying a value attribute. readXml
 * takes one element per call and routes it by tag name to a setter. The interface setter and
 * getter names do not line up with the fields; each accessor is tied to a field as noted below.
 * The XML path pairs them so that every tag reads back into the field it was written from. Remote
 * callers reach the same state through the binder from asBinder, which locks this instance.
 */
package com.jalreto.callsettings;

import android.os.IBinder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class MiscSettings2 extends ElementWalker implements MiscData {
	private String plusReplacement;
      public final String  plusReplacementTag = "PlusReplacement";
      /**
       * Created in each constructor with this instance as its owner, so a copy gets its own binder
       * rather than the source's.
       */
      private final MiscDataStub binder;
      public final String  maxNumberLengthTag = "MaxNumberLength";
      /**
       * Starts as "0" while the other strings start as null; writeXml turns a null string into the
       * text "null" through String.valueOf(Object).
       */
      private String maxNumberLength = "0";
      public final String  httpsPortTag = "HttpsPort";
      private String httpsPort;
      public final String  audioSeparationTag = "AudioSeparation";
      private String audioSeparation;
      public final String  autoStartTag = "AutoStart";
      private String autoStart;
      public final String  proximitySensorTag = "ProximitySensor";
      private int proximitySensor;
      public final String  energySavingTag = "EnergySaving";
      private int energySaving;
      public final String  jitterBufferTag = "JitterBuffer";
      private int jitterBuffer;
      /**
       * Attribute name under which every setting element stores its text.
       */
      public final String  valueTag = "value";

	public MiscSettings2(){
		binder = new MiscSettingsBinder(this);
	}
	
	/**
	 * Copies all eight fields (ints by value, strings by reference) but builds a new binder bound
	 * to the copy.
	 */
	public MiscSettings2(final MiscSettings2 mscStng2BckUp){
		binder = new MiscSettingsBinder(this);
		plusReplacement = mscStng2BckUp.plusReplacement;
		maxNumberLength = mscStng2BckUp.maxNumberLength;
		httpsPort = mscStng2BckUp.httpsPort;
		audioSeparation = mscStng2BckUp.audioSeparation;
		autoStart = mscStng2BckUp.autoStart;
		proximitySensor = mscStng2BckUp.proximitySensor;
		energySaving = mscStng2BckUp.energySaving;
		jitterBuffer = mscStng2BckUp.jitterBuffer;
	}

	/**
	 * Leaves every field as it is; no defaults are restored here.
	 */
	@Override
	public void resetToDefaults() {
	}

	/**
	 * Stores into plusReplacement, which getDeviceId returns and writeXml writes under the
	 * PlusReplacement tag.
	 */
	@Override
	public void setFirmwareVersion(String fwv) {
		this.plusReplacement = fwv;
		
	}

	/**
	 * Stores into maxNumberLength, which is read back by getCarrierName.
	 */
	@Override
	public void setDeviceId(String devices) {
		this.maxNumberLength = devices;
		
	}

	/**
	 * Stores into httpsPort, which is read back by getFirmwareVersion.
	 */
	@Override
	public void setCarrierName(String carrierName) {
		this.httpsPort = carrierName;		
	}

	/**
	 * Region, model and the three int accessors each map to one field, in the order the tags are
	 * declared: audioSeparation, autoStart, proximitySensor, energySaving and jitterBuffer.
	 */
	@Override
	public void setRegion(String region) {
		this.audioSeparation = region;
		
	}

	@Override
	public void setModel(String model) {
		this.autoStart = model;		
	}

	@Override
	public void setBatteryLevel(int batteryLevel) {
		this.proximitySensor = batteryLevel;		
	}

	@Override
	public void setPriority(int defaultPriority) {
		this.energySaving = defaultPriority;		
	}

	@Override
	public void setRetryCount(int defaultRetryCount) {
		this.jitterBuffer = defaultRetryCount;		
	}

	@Override
	public String getFirmwareVersion() {
		
		return httpsPort;
	}

	@Override
	public String getDeviceId() {
		
		return plusReplacement;
	}

	@Override
	public String getCarrierName() {
		return maxNumberLength;
	}

	@Override
	public String getRegion() {
		return audioSeparation;
	}

	@Override
	public String getModel() {
		return autoStart;
	}

	@Override
	public int getBatteryLevel() {
		return proximitySensor;
	}

	@Override
	public int getPriority() {
		return energySaving;
	}

	@Override
	public int getRetryCount() {
		return jitterBuffer;
	}

	/**
	 * Appends the eight elements in declaration order, each holding its field as text; for
	 * example, an energySaving of 2 becomes an EnergySaving element with value "2". Int fields
	 * always write a number, while a null string field writes "null".
	 */
	@Override
	public void writeXml(Document doc, Element root) {
		Element element = doc.createElement(plusReplacementTag);
		element.setAttribute(valueTag, String.valueOf(getDeviceId()));
		root.appendChild(element);

		element = doc.createElement(maxNumberLengthTag);
		element.setAttribute(valueTag, String.valueOf(getCarrierName()));
		root.appendChild(element);

		element = doc.createElement(httpsPortTag);
		element.setAttribute(valueTag, String.valueOf(getFirmwareVersion()));
		root.appendChild(element);
		
		element = doc.createElement(audioSeparationTag);
		element.setAttribute(valueTag, String.valueOf(getRegion()));
		root.appendChild(element);
		
		element = doc.createElement(autoStartTag);
		element.setAttribute(valueTag, String.valueOf(getModel()));
		root.appendChild(element);
		
		element = doc.createElement(proximitySensorTag);
		element.setAttribute(valueTag, String.valueOf(getBatteryLevel()));
		root.appendChild(element);
	
		element = doc.createElement(energySavingTag);
		element.setAttribute(valueTag, String.valueOf(getPriority()));
		root.appendChild(element);
		
		element = doc.createElement(jitterBufferTag);
		element.setAttribute(valueTag, String.valueOf(getRetryCount()));
		root.appendChild(element);	
	}

	/**
	 * Handles one element per call and ignores unknown tag names. Trace for HttpsPort:
	 * setCarrierName stores into httpsPort, the same field getFirmwareVersion supplied to
	 * writeXml, so a save and reload keeps each value in its field. The three int tags go through
	 * Integer.parseInt, so an empty or non-numeric value throws NumberFormatException out of this
	 * method and leaves that field unchanged.
	 */
	@Override
	public void readXml(Element element) {
		if (element.getNodeName().equals(plusReplacementTag)) {
			this.setFirmwareVersion(element.getAttribute(valueTag));
		} else if (element.getNodeName().equals(maxNumberLengthTag)) {
			this.setDeviceId(element.getAttribute(valueTag));
		} else if (element.getNodeName().equals(httpsPortTag)) {
			this.setCarrierName(element.getAttribute(valueTag));
		} else if (element.getNodeName().equals(audioSeparationTag)) {
			this.setRegion(element.getAttribute(valueTag));
		} else if (element.getNodeName().equals(autoStartTag)) {
			this.setModel(element.getAttribute(valueTag));
		} else if (element.getNodeName().equals(proximitySensorTag)) {
			this.setBatteryLevel(Integer.parseInt(element.getAttribute(valueTag)));
		} else if (element.getNodeName().equals(energySavingTag)) {
			this.setPriority(Integer.parseInt(element.getAttribute(valueTag)));
		} else if (element.getNodeName().equals(jitterBufferTag)) {
			this.setRetryCount(Integer.parseInt(element.getAttribute(valueTag)));
		}
		
	}
	
	/**
	 * Reads the fields directly, not through the getters, so each line shows the field its tag
	 * names; no newline follows the last entry.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("MiscSettings:\n");
		sb.append(" => ");
		sb.append(plusReplacementTag);
		sb.append(": ");
		sb.append(plusReplacement);
		sb.append("\n");
		sb.append(" => ");
		sb.append(maxNumberLengthTag);
		sb.append(": ");
		sb.append(maxNumberLength);
		sb.append("\n");
		sb.append(" => ");
		sb.append(httpsPortTag);
		sb.append(": ");
		sb.append(httpsPort);
		sb.append("\n");
		sb.append(" => ");
		sb.append(audioSeparationTag);
		sb.append(": ");
		sb.append(audioSeparation);
		sb.append("\n");
		sb.append(" => ");
		sb.append(autoStartTag);
		sb.append(": ");
		sb.append(autoStart);
		sb.append("\n");
		sb.append(" => ");
		sb.append(proximitySensorTag);
		sb.append(": ");
		sb.append(proximitySensor);
		sb.append("\n");
		sb.append(" => ");
		sb.append(energySavingTag);
		sb.append(": ");
		sb.append(energySaving);
		sb.append("\n");
		sb.append(" => ");
		sb.append(jitterBufferTag);
		sb.append(": ");
		sb.append(jitterBuffer);
		return sb.toString();
	}
	
	/**
	 * Nothing to release or check before saving.
	 */
	@Override
	public void release() {
	}
	
	@Override
	public IBinder asBinder() {
		return this.binder;
	}
}
