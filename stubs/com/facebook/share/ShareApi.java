// Stand-in for the Facebook SDK's ShareApi; posting is not available here.
package com.facebook.share;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareLinkContent;

public final class ShareApi {

	private ShareApi() {
	}

	/** Reports an error at once, since nobody is signed in to post as. */
	public static void share(ShareLinkContent content, FacebookCallback<Sharer.Result> callback) {
		// content is ignored and never validated.
		callback.onError(new FacebookException("Facebook sharing is not available"));
	}
}
