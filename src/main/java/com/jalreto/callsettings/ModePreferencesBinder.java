/*
 * Forwards the five mode setters and five getters to one ModePreferences owner, each under the
 * owner's monitor, so binder calls on the same owner never interleave.
 */
package com.jalreto.callsettings;

final class ModePreferencesBinder extends ModePreferencesStub {
	final ModePreferences owner;
	
	ModePreferencesBinder(ModePreferences owner) {
		this.owner = owner;
	}
	
	@Override
	public void setSlot(int order) {
		synchronized (owner) {
			owner.setSlot(order);
		}
	}
	
	@Override
	public void setLevel(int mode) {
		synchronized (owner) {
			owner.setLevel(mode);
		}
	}
	
	@Override
	public void setMode(int isOperatorSupported) {
		synchronized (owner) {
			owner.setMode(isOperatorSupported);
		}
	}
	
	@Override
	public void setFlag(int flag){
		synchronized (owner) {
			owner.setFlag(flag);
		}
	}
	
	@Override
	public void setPriority(int flag){
		synchronized (owner) {
			owner.setPriority(flag);
		}
	}
	
	/**
	 * Returns the GSM-masked value, the same result as calling getCount on the owner.
	 */
	@Override
	public int getCount(){
		synchronized (owner) {
			return owner.getCount();
		}
	}
	
	@Override
	public int getIndex(){
		synchronized (owner) {
			return owner.getIndex();
		}
	}
	
	@Override
	public int getStatus(){
		synchronized (owner) {
			return owner.getStatus();
		}
	}
	
	@Override
	public int getLimit(){
		synchronized (owner) {
			return owner.getLimit();
		}
	}
	
	@Override
	public int getVersion(){
		synchronized (owner) {
			return owner.getVersion();
		}
	}
}
