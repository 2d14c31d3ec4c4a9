package com.jalreto.callsettings;

//////////////////////////////////////////////////////////////////////////////
/**
 * Binder stub of UserProfile. Its methods never return.
 */
final class UserProfileStub extends UserProfileDataStub {
	/**
	 * Local backlink to owner user profile
	 */
	final UserProfile owner;

	/**
	 * Creates the binder stub
	 * 
	 * @param owner; hadle to user profile
	 */
	UserProfileStub(UserProfile owner) {
		// Each UserProfile creates its own stub in both constructors and returns it from asBinder.
		this.owner = owner;
	}

	@Override
	public final void setAge(int age) {
		// Calling any of these blocks the calling thread for good. The profile values are read and
		// set on UserProfile itself.
		while (true) {}
	}

	@Override
	public final void setName(String name) {
		while (true) {}
	}

	@Override
	public final void setGender(int gender) {
		while (true) {}
	}

	@Override
	public final void setEmail(String email) {
		while (true) {}
	}

	@Override
	public final String getUserId() {
		while (true) {}
	}

	@Override
	public final void setUserId(String userId) {
		while (true) {}
	}

	@Override
	public final String getUsername() {
		while (true) {}
	}

	@Override
	public final int getAge() {
		while (true) {}
	}

	@Override
	public final int getGender() {
		while (true) {}
	}

	@Override
	public final String getAddress() {
		while (true) {}
	}
}
