// Stand-in for the Facebook SDK's LoginManager; sign-in is not available here.
package com.facebook.login;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;

import java.util.Collection;

public final class LoginManager {

	private static final LoginManager INSTANCE = new LoginManager();
	private FacebookCallback<LoginResult> callback;

	private LoginManager() {
	}

	public static LoginManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Ignores callbackManager and keeps only the callback, which the SDK instead reaches through
	 * that manager's onActivityResult.
	 */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	/** Reports an authorization error at once, since there is no sign-in to start. */
	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		if (callback != null) {
			callback.onError(new FacebookAuthorizationException("Facebook sign-in is not available"));
		}
	}
}
