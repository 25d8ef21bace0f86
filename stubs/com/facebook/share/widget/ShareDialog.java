// Stand-in for the Facebook SDK's ShareDialog; no share dialog can show here.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

	private FacebookCallback<Sharer.Result> callback;

	public ShareDialog(Activity activity) {
	}

	/** Always false: there is no Facebook app or web dialog to show. */
	public static boolean canShow(Class<?> contentType) {
		return false;
	}

	/**
	 * callbackManager is ignored; only the callback is kept, for show to report its error to.
	 */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
		this.callback = callback;
	}

	/** Reports an error at once, since the dialog cannot show. */
	public void show(ShareLinkContent content) {
		if (callback != null) {
			callback.onError(new FacebookException("Facebook share dialog is not available"));
		}
	}
}
