/*
 * Wraps an FmcNumbers as its binder stub: each of the twenty interface methods calls the
 * same-numbered method on the owner inside a block synchronized on that owner. Calls through this
 * stub are therefore serialized with each other and with any other code that locks the same
 * FmcNumbers object, while the owner's own methods take no lock.
 */
package com.jalreto.callsettings;

//////////////////////////////////////////////////////////////////////////////
/**
 * Binder stub of FmcNumbers. Each call is handed to the owner while holding its monitor.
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
		// The owner is final and FmcNumbers passes itself, so each stub serves exactly one
		// instance.
		this.owner = owner;
	}

	@Override
	public final void setNumber1(String callThroughNumber) {
		// The numbers themselves are read and set on FmcNumbers, whose setNumberN and getNumberN
		// use the same numbering.
		synchronized (owner) {
			owner.setNumber1(callThroughNumber);
		}
	}

	@Override
	public final void setNumber2(String simSwitchNumber) {
		synchronized (owner) {
			owner.setNumber2(simSwitchNumber);
		}
	}

	/**
	 * Reading under the same monitor as the setters lets a getter see a value written through this
	 * stub from another thread.
	 */
	@Override
	public final String getNumber1() {
		synchronized (owner) {
			return owner.getNumber1();
		}
	}

	@Override
	public final void setNumber3(String imsWlanNumber) {
		synchronized (owner) {
			owner.setNumber3(imsWlanNumber);
		}
	}

	@Override
	public final String getNumber2() {
		synchronized (owner) {
			return owner.getNumber2();
		}
	}

	@Override
	public final void setNumber4(String mtcNumber) {
		synchronized (owner) {
			owner.setNumber4(mtcNumber);
		}
	}

	@Override
	public final String getNumber3() {
		synchronized (owner) {
			return owner.getNumber3();
		}
	}

	@Override
	public final void setNumber5(String voiceMailNumber) {
		synchronized (owner) {
			owner.setNumber5(voiceMailNumber);
		}
	}

	@Override
	public final String getNumber4() {
		synchronized (owner) {
			return owner.getNumber4();
		}
	}

	@Override
	public final void setNumber6(String simNumber) {
		synchronized (owner) {
			owner.setNumber6(simNumber);
		}
	}

	@Override
	public final String getNumber5() {
		synchronized (owner) {
			return owner.getNumber5();
		}
	}

	@Override
	public final void setNumber7(String homeSimNumber) {
		synchronized (owner) {
			owner.setNumber7(homeSimNumber);
		}
	}

	@Override
	public final String getNumber6() {
		synchronized (owner) {
			return owner.getNumber6();
		}
	}

	@Override
	public final void setNumber8(String featureAccessNumber) {
		synchronized (owner) {
			owner.setNumber8(featureAccessNumber);
		}
	}

	@Override
	public final String getNumber7() {
		synchronized (owner) {
			return owner.getNumber7();
		}
	}

	@Override
	public final void setNumber9(String deskPhoneNumber) {
		synchronized (owner) {
			owner.setNumber9(deskPhoneNumber);
		}
	}

	@Override
	public final String getNumber8() {
		synchronized (owner) {
			return owner.getNumber8();
		}
	}

	@Override
	public final void setNumber10(String exceptionNumbers) {
		synchronized (owner) {
			owner.setNumber10(exceptionNumbers);
		}
	}

	@Override
	public final String getNumber9() {
		synchronized (owner) {
			return owner.getNumber9();
		}
	}

	@Override
	public final String getNumber10() {
		synchronized (owner) {
			return owner.getNumber10();
		}
	}
}
