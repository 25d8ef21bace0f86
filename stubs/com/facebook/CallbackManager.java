// Stand-in for the Facebook SDK's CallbackManager; no login or share activity ever returns to it.
package com.facebook;

import android.content.Intent;

/**
 * A class here, where the SDK declares CallbackManager as an interface.
 */
public class CallbackManager {

	private CallbackManager() {
	}

	/** Always false: no result here belongs to a Facebook request. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public static class Factory {

		public static CallbackManager create() {
			return new CallbackManager();
		}
	}
}
