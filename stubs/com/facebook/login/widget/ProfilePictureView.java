// Stand-in for the Facebook SDK's ProfilePictureView; no picture is fetched, so it stays empty.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ProfilePictureView extends FrameLayout {

	public ProfilePictureView(Context context) {
		super(context);
	}

	public ProfilePictureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Ignores profileId, which the SDK's view stores and loads a picture for.
	 */
	public void setProfileId(String profileId) {
	}
}
