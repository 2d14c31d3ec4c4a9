/*
 * Forwards setToken and getToken to one OtaRegistration owner, holding the owner's monitor for
 * each call.
 */
package com.jalreto.callsettings;

final class OtaRegistrationBinder extends OtaRegistrationStub {
	final OtaRegistration owner;
	
	OtaRegistrationBinder(OtaRegistration owner) {
		this.owner = owner;
	}


	@Override
	public void setToken(String url) {
		synchronized (owner) {
			owner.setToken(url);
		}
	}
	
	@Override
	public String getToken(){
		synchronized (owner) {
			return owner.getToken();
		}
	}
}
