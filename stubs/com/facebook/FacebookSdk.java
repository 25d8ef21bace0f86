// Stand-in for the Facebook SDK's FacebookSdk; there is no SDK to set up here.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private FacebookSdk() {
	}

	public static void sdkInitialize(Context context) {
	}
}
