// Stand-in for the Facebook SDK's AccessToken; nobody is signed in, so there is never a token.
package com.facebook;

import java.util.Collections;
import java.util.Set;

/**
 * A class here, where the SDK declares CallbackManager as an interface.
 */
public final class AccessToken {

	private AccessToken() {
	}

	/** Always null: nobody is signed in. */
	public static AccessToken getCurrentAccessToken() {
		return null;
	}

	/**
	 * Always an empty set, where the SDK returns the granted permissions.
	 */
	public Set<String> getPermissions() {
		return Collections.emptySet();
	}
}
