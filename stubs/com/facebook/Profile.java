// Stand-in for the Facebook SDK's Profile; nobody is signed in, so there is never a profile.
package com.facebook;

public final class Profile {

	private Profile() {
	}

	/** Always null: nobody is signed in. */
	public static Profile getCurrentProfile() {
		return null;
	}

	/**
	 * These getters return null, where the SDK returns the profile's fields.
	 */
	public String getId() {
		return null;
	}

	public String getFirstName() {
		return null;
	}

	public String getMiddleName() {
		return null;
	}

	public String getLastName() {
		return null;
	}
}
