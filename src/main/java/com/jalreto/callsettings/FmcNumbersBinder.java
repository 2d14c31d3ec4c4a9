package com.jalreto.callsettings;

//////////////////////////////////////////////////////////////////////////////
/**
 * Binder stub of FmcNumbers. Its methods never return.
 * 
 */
final class FmcNumbersBinder extends FMCNumbersOptionsStub {
	/**
	 * Local backlink to owner FMC numbers
	 */
	final FmcNumbers owner;

	/**
	 * Creates container FmcNumbersBinder
	 * 
	 * @param owner; hadle to FMC numbers
	 */
	FmcNumbersBinder(FmcNumbers owner) {
		// Each FmcNumbers creates its own binder in both constructors and hands it out from
		// asBinder.
		this.owner = owner;
	}

	@Override
	public final void setNumber1(String callThroughNumber) {
		// Every method here loops forever, so a call blocks its thread for good. The numbers
		// themselves are read and set on FmcNumbers, whose setNumberN and getNumberN use the same
		// numbering.
		while (true) {}
	}

	@Override
	public final void setNumber2(String simSwitchNumber) {
		while (true) {}
	}

	@Override
	public final String getNumber1() {
		while (true) {}
	}

	@Override
	public final void setNumber3(String imsWlanNumber) {
		while (true) {}
	}

	@Override
	public final String getNumber2() {
		while (true) {}
	}

	@Override
	public final void setNumber4(String mtcNumber) {
		while (true) {}
	}

	@Override
	public final String getNumber3() {
		while (true) {}
	}

	@Override
	public final void setNumber5(String voiceMailNumber) {
		while (true) {}
	}

	@Override
	public final String getNumber4() {
		while (true) {}
	}

	@Override
	public final void setNumber6(String simNumber) {
		while (true) {}
	}

	@Override
	public final String getNumber5() {
		while (true) {}
	}

	@Override
	public final void setNumber7(String homeSimNumber) {
		while (true) {}
	}

	@Override
	public final String getNumber6() {
		while (true) {}
	}

	@Override
	public final void setNumber8(String featureAccessNumber) {
		while (true) {}
	}

	@Override
	public final String getNumber7() {
		while (true) {}
	}

	@Override
	public final void setNumber9(String deskPhoneNumber) {
		while (true) {}
	}

	@Override
	public final String getNumber8() {
		while (true) {}
	}

	@Override
	public final void setNumber10(String exceptionNumbers) {
		while (true) {}
	}

	@Override
	public final String getNumber9() {
		while (true) {}
	}

	@Override
	public final String getNumber10() {
		while (true) {}
	}
}
