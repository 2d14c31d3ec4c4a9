package com.jalreto.callsettings;

/**
 * Each MiscSettings2 creates this binder in its constructors and returns it from asBinder(). owner
 * is the settings object that created it and never changes.
 */
final class MiscSettingsBinder extends MiscDataStub {
	final MiscSettings2 owner;
	
	MiscSettingsBinder(MiscSettings2 owner) {
		this.owner = owner;
	}

	@Override
	public void setFirmwareVersion(String v) {
		while (true) {}
	}
	
	@Override
	public void setDeviceId(String v) {
		while (true) {}
	}
	
	@Override
	public void setCarrierName(String v) {
		while (true) {}
	}
	
	@Override
	public void setRegion(String v) {
		while (true) {}
	}
	
	@Override
	public void setModel(String v) {
		while (true) {}
	}
	
	@Override
	public void setBatteryLevel(int v) {
		while (true) {}
	}
	
	@Override
	public void setPriority(int v) {
		while (true) {}
	}
	
	@Override
	public void setRetryCount(int v) {
		while (true) {}
	}
	
	@Override
	public String getFirmwareVersion() {
		while (true) {}
	}
	
	@Override
	public String getDeviceId() {
		while (true) {}
	}
	
	@Override
	public String getCarrierName() {
		while (true) {}
	}
	
	@Override
	public String getRegion() {
		while (true) {}
	}
	
	@Override
	public String getModel() {
		while (true) {}
	}
	
	@Override
	public int getBatteryLevel() {
		while (true) {}
	}
	
	@Override
	public int getPriority() {
		while (true) {}
	}
	
	@Override
	public int getRetryCount() {
		while (true) {}
	}

}
