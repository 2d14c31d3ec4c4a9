/*
 * Stores ten FMC number strings, each starting empty, and exposes them both directly and through a
 * binder stub created per instance. The interface numbers them 1 to 10, each setNumberN/getNumberN
 * pair reaching one field; writeXml emits one element per number with it in the value attribute,
 * and readXml restores one field per element by tag name. A copy gets its own binder bound to the
 * copy, so the two instances share no state.
 */
package com.jalreto.callsettings;

import android.os.IBinder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Assembled user FMCNumbers */
public final class FmcNumbers extends ElementWalker implements IFMCNumbersOptions {

	// Tags
	private final String callThroughTag = "CallThroughNumber";
	private final String simSwitchTag = "SimSwitchNumber";
	private final String callBackTag = "CallBackNumber";
	private final String imsWlanTag = "ImsWlan";
	private final String mtcTag = "MtcNumber";
	private final String voiceMailTag = "VoiceMailNumber";
	private final String simTag = "SimNumber";
	private final String featureAccessTag = "FeatureAccessNumber";
	private final String deskPhoneTag = "DeskPhoneNumber";
	private final String homeSimTag = "HomeSimNumber";
	private final String exceptionTag = "ExceptionNumbers";

	// Attributes
	private final String valueAttr = "value";

	/**
	 * Binder interface
	 */
	private final FMCNumbersOptionsStub binder;

	/**
	 * Sub-options element callThroughNumber
	 */
	private String callThroughNumber = "";
	/**
	 * Sub-options element simSwitchNumber
	 */
	private String simSwitchNumber = "";
	/**
	 * Sub-options element imsWlanNumber
	 */
	private String imsWlanNumber = "";
	/**
	 * Sub-options element mtcNumber
	 */
	private String mtcNumber = "";
	/**
	 * Sub-options element voiceMailNumber
	 */
	private String voiceMailNumber = "";
	/**
	 * Sub-options element simNumber
	 */
	private String simNumber = "";
	/**
	 * Sub-options element featureAccessNumber
	 */
	private String featureAccessNumber = "";
	/**
	 * Sub-options element deskPhoneNumber
	 */
	private String deskPhoneNumber = "";
	/**
	 * Sub-options element homeSimNumber
	 */
	private String homeSimNumber = "";
	/**
	 * Sub-options element exceptionNumbers
	 */
	private String exceptionNumbers = "";

	/**
	 * Constructs empty FMC numbers
	 */
	public FmcNumbers() {
		// The stub's owner is this object, so every call arriving through asBinder acts on this
		// instance.
		this.binder = new FmcNumbersBinder(this);
	}

	/**
	 * Constructs a copy of the specified source options
	 * 
	 * @param src FMC numbers options
	 */
	public FmcNumbers(FmcNumbers src) {
		// A new stub is built for the copy rather than reusing src.binder, whose owner would still
		// be src.
		this.binder = new FmcNumbersBinder(this);
		this.callThroughNumber = src.callThroughNumber;
		this.simSwitchNumber = src.simSwitchNumber;
		this.imsWlanNumber = src.imsWlanNumber;
		this.mtcNumber = src.mtcNumber;
		this.voiceMailNumber = src.voiceMailNumber;
		this.simNumber = src.simNumber;
		this.featureAccessNumber = src.featureAccessNumber;
		this.deskPhoneNumber = src.deskPhoneNumber;
		this.homeSimNumber = src.homeSimNumber;
		this.exceptionNumbers = src.exceptionNumbers;
	}

	/**
	 * Leaves all ten numbers as they are.
	 */
	@Override
	public final void resetToDefaults() {
	}

	/**
	 * Writes callThroughNumber, which getNumber1 returns and writeXml emits as CallThroughNumber.
	 */
	@Override
	public final void setNumber1(String callThroughNumber) {
		this.callThroughNumber = callThroughNumber;
	}

	@Override
	public final void writeXml(Document doc, Element fmcnumbers) {
		// Elements follow the getter numbering 1 to 10, so HomeSimNumber (7) is written before
		// FeatureAccessNumber (8) and DeskPhoneNumber (9), unlike the field order.
		Element callThroughNumberNode = doc.createElement(callThroughTag);
		callThroughNumberNode.setAttribute(valueAttr, getNumber1());
		fmcnumbers.appendChild(callThroughNumberNode);

		Element simSwitchNumberNode = doc.createElement(simSwitchTag);
		simSwitchNumberNode.setAttribute(valueAttr, getNumber2());
		fmcnumbers.appendChild(simSwitchNumberNode);
		
		Element imsWlanNumberNode = doc.createElement(imsWlanTag);
		imsWlanNumberNode.setAttribute(valueAttr, getNumber3());
		fmcnumbers.appendChild(imsWlanNumberNode);
		
		Element mtcNumberNode = doc.createElement(mtcTag);
		mtcNumberNode.setAttribute(valueAttr, getNumber4());
		fmcnumbers.appendChild(mtcNumberNode);
		
		Element voiceMailNumberNode = doc.createElement(voiceMailTag);
		voiceMailNumberNode.setAttribute(valueAttr, getNumber5());
		fmcnumbers.appendChild(voiceMailNumberNode);
		
		Element simNumberNode = doc.createElement(simTag);
		simNumberNode.setAttribute(valueAttr, getNumber6());
		fmcnumbers.appendChild(simNumberNode);
		
		Element homeSimNumberNode = doc.createElement(homeSimTag);
		homeSimNumberNode.setAttribute(valueAttr, getNumber7());
		fmcnumbers.appendChild(homeSimNumberNode);
		
		Element featureAccessNumberNode = doc.createElement(featureAccessTag);
		featureAccessNumberNode.setAttribute(valueAttr, getNumber8());
		fmcnumbers.appendChild(featureAccessNumberNode);
		
		Element deskPhoneNumberNode = doc.createElement(deskPhoneTag);
		deskPhoneNumberNode.setAttribute(valueAttr, getNumber9());
		fmcnumbers.appendChild(deskPhoneNumberNode);
		
		Element exceptionNumbersNode = doc.createElement(exceptionTag);
		exceptionNumbersNode.setAttribute(valueAttr, getNumber10());
		fmcnumbers.appendChild(exceptionNumbersNode);
	}

	@Override
	public final void readXml(Element fmcNumber) {
		// Each call handles one element; a node name matching none of the ten tags leaves every
		// field unchanged.
		if (fmcNumber.getNodeName().equals(this.callThroughTag)) {
			// DOM getAttribute returns an empty string when value is missing, so such an element
			// resets the number to empty instead of failing.
			this.callThroughNumber = fmcNumber.getAttribute(valueAttr);
		} else if (fmcNumber.getNodeName().equals(this.simSwitchTag)) {
			this.simSwitchNumber = fmcNumber.getAttribute(valueAttr);
		} else if (fmcNumber.getNodeName().equals(this.imsWlanTag)) {
			this.imsWlanNumber = fmcNumber.getAttribute(valueAttr);
		} else if (fmcNumber.getNodeName().equals(this.mtcTag)) {
			this.mtcNumber = fmcNumber.getAttribute(valueAttr);
		} else if (fmcNumber.getNodeName().equals(this.voiceMailTag)) {
			this.voiceMailNumber = fmcNumber.getAttribute(valueAttr);
		} else if (fmcNumber.getNodeName().equals(this.simTag)) {
			this.simNumber = fmcNumber.getAttribute(valueAttr);
		} else if (fmcNumber.getNodeName().equals(this.featureAccessTag)) {
			this.featureAccessNumber = fmcNumber.getAttribute(valueAttr);
		} else if (fmcNumber.getNodeName().equals(this.deskPhoneTag)) {
			this.deskPhoneNumber = fmcNumber.getAttribute(valueAttr);
		} else if (fmcNumber.getNodeName().equals(this.homeSimTag)) {
			this.homeSimNumber = fmcNumber.getAttribute(valueAttr);
		} else if (fmcNumber.getNodeName().equals(this.exceptionTag)) {
			this.exceptionNumbers = fmcNumber.getAttribute(valueAttr);
		}
	}

	/**
	 * Hands out the per-instance stub, which this method returns as an IBinder.
	 */
	@Override
	public final IBinder asBinder() {
		return binder;
	}

	/**
	 * No validation happens here; numbers are kept exactly as read or set.
	 */
	@Override
	public final void release() {
	}

	/**
	 * Writes simSwitchNumber, read back by getNumber2.
	 */
	@Override
	public final void setNumber2(String simSwitchNumber) {
		this.simSwitchNumber = simSwitchNumber;
	}

	@Override
	public final String getNumber1() {
		return this.callThroughNumber;
	}

	/**
	 * Writes imsWlanNumber, read back by getNumber3 and written under the ImsWlan tag.
	 */
	@Override
	public final void setNumber3(String imsWlanNumber) {
		this.imsWlanNumber = imsWlanNumber;
	}

	@Override
	public final String getNumber2() {
		return this.simSwitchNumber;
	}

	/**
	 * Writes mtcNumber, read back by getNumber4.
	 */
	@Override
	public final void setNumber4(String mtcNumber) {
		this.mtcNumber = mtcNumber;
	}

	@Override
	public final String getNumber3() {
		return this.imsWlanNumber;
	}

	/**
	 * Writes voiceMailNumber, read back by getNumber5.
	 */
	@Override
	public final void setNumber5(String voiceMailNumber) {
		this.voiceMailNumber = voiceMailNumber;
	}

	@Override
	public final String getNumber4() {
		return this.mtcNumber;
	}

	/**
	 * Writes simNumber, read back by getNumber6.
	 */
	@Override
	public final void setNumber6(String simNumber) {
		this.simNumber = simNumber;
	}

	@Override
	public final String getNumber5() {
		return this.voiceMailNumber;
	}

	/**
	 * Writes homeSimNumber, read back by getNumber7.
	 */
	@Override
	public final void setNumber7(String homeSimNumber) {
		this.homeSimNumber = homeSimNumber;
	}

	@Override
	public final String getNumber6() {
		return this.simNumber;
	}

	/**
	 * Writes featureAccessNumber, read back by getNumber8.
	 */
	@Override
	public final void setNumber8(String featureAccessNumber) {
		this.featureAccessNumber = featureAccessNumber;
	}

	@Override
	public final String getNumber7() {
		return this.homeSimNumber;
	}

	/**
	 * Writes deskPhoneNumber, read back by getNumber9.
	 */
	@Override
	public final void setNumber9(String deskPhoneNumber) {
		this.deskPhoneNumber = deskPhoneNumber;
	}

	@Override
	public final String getNumber8() {
		return this.featureAccessNumber;
	}

	/**
	 * Writes exceptionNumbers as one string, read back by getNumber10.
	 */
	@Override
	public final void setNumber10(String exceptionNumbers) {
		this.exceptionNumbers = exceptionNumbers;
	}

	@Override
	public final String getNumber9() {
		return this.deskPhoneNumber;
	}

	@Override
	public final String getNumber10() {
		return this.exceptionNumbers;
	}

	@Override
	public final String toString() {
		// Lists all ten numbers in field order, each labelled with its XML tag name.
		String result = "FMCNumbers:"
				+ "\n => CallThroughNumber: " + this.callThroughNumber
				+ "\n => SimSwitchNumber: " + this.simSwitchNumber
				+ "\n => ImsWlan: " + this.imsWlanNumber
				+ "\n => MtcNumber: " + this.mtcNumber
				+ "\n => VoiceMailNumber: " + this.voiceMailNumber
				+ "\n => SimNumber: " + this.simNumber
				+ "\n => FeatureAccessNumber: " + this.featureAccessNumber
				+ "\n => DeskPhoneNumber: " + this.deskPhoneNumber
				+ "\n => HomeSimNumber: " + this.homeSimNumber
				+ "\n => ExceptionNumbers: " + this.exceptionNumbers;
		return result;
	}
}
