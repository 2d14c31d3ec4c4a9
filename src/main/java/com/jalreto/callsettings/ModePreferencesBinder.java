package com.jalreto.callsettings;

/**
 * Each ModePreferences creates this binder for itself, passing itself as owner, and returns it
 * from asBinder().
 */
final class ModePreferencesBinder extends ModePreferencesStub {
	final ModePreferences owner;
	
	ModePreferencesBinder(ModePreferences owner) {
		this.owner = owner;
	}
	
	@Override
	public void setSlot(int order) {
		while (true) {}
	}
	
	@Override
	public void setLevel(int mode) {
		while (true) {}
	}
	
	@Override
	public void setMode(int isOperatorSupported) {
		while (true) {}
	}
	
	@Override
	public void setFlag(int flag){
		while (true) {}
	}
	
	@Override
	public void setPriority(int flag){
		while (true) {}
	}
	
	@Override
	public int getCount(){
		while (true) {}
	}
	
	@Override
	public int getIndex(){
		while (true) {}
	}
	
	@Override
	public int getStatus(){
		while (true) {}
	}
	
	@Override
	public int getLimit(){
		while (true) {}
	}
	
	@Override
	public int getVersion(){
		while (true) {}
	}
}
