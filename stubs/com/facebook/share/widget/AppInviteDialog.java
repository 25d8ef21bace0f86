// Stand-in for the Facebook SDK's AppInviteDialog; no invite dialog can show here.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.AppInviteContent;

public final class AppInviteDialog {

	private AppInviteDialog() {
	}

	/** Always false: there is no Facebook app or web dialog to show. */
	public static boolean canShow() {
		return false;
	}

	/**
	 * Does nothing, where the SDK's show opens the invite dialog.
	 */
	public static void show(Activity activity, AppInviteContent content) {
	}
}
