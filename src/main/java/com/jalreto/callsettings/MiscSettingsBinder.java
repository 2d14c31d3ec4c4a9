/*
 * Forwards each MiscData accessor to one MiscSettings2 owner, holding the owner's monitor for
 * every call, so binder calls on the same owner run one at a time. Only the accessors are exposed;
 * XML reading and writing stay on the owner and take no lock in the shown code. Getters return
 * under the lock, so a value read here reflects a completed setter.
 */
package com.jalreto.callsettings;

final class MiscSettingsBinder extends MiscDataStub {
	/**
	 * The instance whose monitor every method locks; it is fixed at construction.
	 */
	final MiscSettings2 owner;
	
	MiscSettingsBinder(MiscSettings2 owner) {
		this.owner = owner;
	}

	/**
	 * Each setter delegates to the owner's method of the same name, so the field mapping described
	 * on MiscSettings2 applies here too.
	 */
	@Override
	public void setFirmwareVersion(String v) {
		synchronized (owner) {
			owner.setFirmwareVersion(v);
		}
	}
	
	@Override
	public void setDeviceId(String v) {
		synchronized (owner) {
			owner.setDeviceId(v);
		}
	}
	
	@Override
	public void setCarrierName(String v) {
		synchronized (owner) {
			owner.setCarrierName(v);
		}
	}
	
	@Override
	public void setRegion(String v) {
		synchronized (owner) {
			owner.setRegion(v);
		}
	}
	
	@Override
	public void setModel(String v) {
		synchronized (owner) {
			owner.setModel(v);
		}
	}
	
	@Override
	public void setBatteryLevel(int v) {
		synchronized (owner) {
			owner.setBatteryLevel(v);
		}
	}
	
	@Override
	public void setPriority(int v) {
		synchronized (owner) {
			owner.setPriority(v);
		}
	}
	
	@Override
	public void setRetryCount(int v) {
		synchronized (owner) {
			owner.setRetryCount(v);
		}
	}
	
	@Override
	public String getFirmwareVersion() {
		synchronized (owner) {
			return owner.getFirmwareVersion();
		}
	}
	
	@Override
	public String getDeviceId() {
		synchronized (owner) {
			return owner.getDeviceId();
		}
	}
	
	@Override
	public String getCarrierName() {
		synchronized (owner) {
			return owner.getCarrierName();
		}
	}
	
	@Override
	public String getRegion() {
		synchronized (owner) {
			return owner.getRegion();
		}
	}
	
	@Override
	public String getModel() {
		synchronized (owner) {
			return owner.getModel();
		}
	}
	
	@Override
	public int getBatteryLevel() {
		synchronized (owner) {
			return owner.getBatteryLevel();
		}
	}
	
	@Override
	public int getPriority() {
		synchronized (owner) {
			return owner.getPriority();
		}
	}
	
	@Override
	public int getRetryCount() {
		synchronized (owner) {
			return owner.getRetryCount();
		}
	}

}
