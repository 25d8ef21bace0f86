// Stand-in for the Facebook SDK's LoginResult; sign-in never succeeds here, so none is made.
package com.facebook.login;

/**
 * Has no accessors, unlike the SDK's LoginResult with getAccessToken.
 */
public final class LoginResult {

	private LoginResult() {
	}
}
