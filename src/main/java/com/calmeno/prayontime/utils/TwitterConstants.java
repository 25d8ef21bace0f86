/*
 * Names the preference keys that hold an OAuth token and its secret.
 */
package com.calmeno.prayontime.utils;

/**
 * Keys of the Twitter tokens in the default SharedPreferences.
 */
public class TwitterConstants {

	public static final String OAUTH_TOKEN = "oauth_token";
	public static final String OAUTH_TOKEN_SECRET = "oauth_token_secret";
}
