package com.jalreto.callsettings;

//////////////////////////////////////////////////////////////////////////////
/**
 * Binder stub of UserProfile. Each call is handed to the owner while holding its monitor.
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
		// The profile values are read and set on UserProfile itself.
		synchronized (owner) {
			owner.setAge(age);
		}
	}

	@Override
	public final void setName(String name) {
		synchronized (owner) {
			owner.setName(name);
		}
	}

	@Override
	public final void setGender(int gender) {
		synchronized (owner) {
			owner.setGender(gender);
		}
	}

	@Override
	public final void setEmail(String email) {
		synchronized (owner) {
			owner.setEmail(email);
		}
	}

	@Override
	public final String getUserId() {
		synchronized (owner) {
			return owner.getUserId();
		}
	}

	@Override
	public final void setUserId(String userId) {
		synchronized (owner) {
			owner.setUserId(userId);
		}
	}

	@Override
	public final String getUsername() {
		synchronized (owner) {
			return owner.getUsername();
		}
	}

	@Override
	public final int getAge() {
		synchronized (owner) {
			return owner.getAge();
		}
	}

	@Override
	public final int getGender() {
		synchronized (owner) {
			return owner.getGender();
		}
	}

	@Override
	public final String getAddress() {
		synchronized (owner) {
			return owner.getAddress();
		}
	}
}
