/*
 * Forwards the DeviceSettings setters and four getters to one ProxyRegistration owner, each under
 * the owner's monitor, so binder calls on the same owner run one at a time. It does not expose
 * release. The owner's fill-ins for a blank proxy host, a zero port and a short expiry therefore
 * happen only when release is called on the owner itself.
 */
package com.jalreto.callsettings;

final class ProxyRegistrationBinder extends ProxyRegistrationDataStub {
	final ProxyRegistration owner;

	ProxyRegistrationBinder(ProxyRegistration owner) {
		this.owner = owner;
	}

	@Override
	public void setLevel(int duration) {
		synchronized (owner) {
			owner.setLevel(duration);
		}
	}
	
	@Override
	public void setKey(String realm) {
		synchronized (owner) {
			owner.setKey(realm);
		}
	}
	
	@Override
	public void putInt(String key, int port) {
		synchronized (owner) {
			owner.putInt(key, port);
		}
	}
	
	@Override
	public void setEnabled(boolean shouldbeEnabled) {
		synchronized (owner) {
			owner.setEnabled(shouldbeEnabled);
		}
	}
	
	@Override
	public void setName(String name) {
		synchronized (owner) {
			owner.setName(name);
		}
	}
	
	@Override
	public  void setActive(boolean onReg) {
		synchronized (owner) {
			owner.setActive(onReg);
		}
	}
	
	@Override
	public String getLabel() {
		synchronized (owner) {
			return owner.getLabel();
		}
	}
	
	@Override
	public boolean isEnabled() {
		synchronized (owner) {
			return owner.isEnabled();
		}
	}
	
	@Override
	public boolean isActive() {
		synchronized (owner) {
			return owner.isActive();
		}
	}
	
	@Override
	public int getCount() {
		synchronized (owner) {
			return owner.getCount();
		}
	}
}
