// Stand-in for the Facebook SDK's LoginButton; nobody is signed in, so it always shows loginText.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Clicking does nothing, where the SDK's button starts or ends a sign-in.
 */
public class LoginButton extends Button {

	public String loginText;
	public String logoutText;

	public LoginButton(Context context) {
		super(context);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Callers set loginText after inflating, so it is applied when the button is shown. */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (loginText != null) {
			setText(loginText);
		}
	}
}
