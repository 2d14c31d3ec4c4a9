package com.jalreto.callsettings;

/**
 * Each LicensingData creates this binder for itself and returns it from asBinder(). Every call is
 * handed to the owner while holding the owner's monitor, as in LocalHandoverConfigStub.
 */
final class LicensingDataBinder extends LicensingDataStub {
	final LicensingData owner;

	LicensingDataBinder(LicensingData owner) {
		this.owner = owner;
	}

	@Override
	public String getLicenseKey() {
		synchronized (owner) {
			return owner.getLicenseKey();
		}
	}

	@Override
	public int getServerBasedLicensing() {
		synchronized (owner) {
			return owner.getServerBasedLicensing();
		}
	}

	@Override
	public String getHttpsPort() {
		synchronized (owner) {
			return owner.getHttpsPort();
		}
	}

	@Override
	public long getExpire() {
		synchronized (owner) {
			return owner.getExpire();
		}
	}
}
