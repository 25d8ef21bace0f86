// Stand-in for the Facebook SDK's ProfileTracker; the profile never changes, so it never fires.
package com.facebook;

public abstract class ProfileTracker {

	protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

	/**
	 * Does nothing, where the SDK's version stops listening for profile changes.
	 */
	public void stopTracking() {
	}
}
