/*
 * Lets the user link Facebook and Twitter accounts, shows each account's name and picture, and
 * shares the current prayer time as a post or a tweet. Facebook state comes from the SDK's current
 * AccessToken and Profile; updateUI reads them, and pendingAction holds a post that must wait for
 * login or permission and survives recreation through the saved instance state. Twitter tokens
 * live in the default SharedPreferences. OAuthRequestTokenTask fetches a request token and opens
 * the authorization page, and the redirect comes back through onNewIntent to
 * RetrieveAccessTokenTask, which stores the tokens and loads the user. The fields mTwitter,
 * mRequestToken, shareContent and shouldTweet carry state between these tasks and the share
 * dialog.
 */
package com.calmeno.prayontime.activities.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.facebook.login.widget.ProfilePictureView;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.galnoto.prayontime.qibla.direction.R;
import com.calmeno.prayontime.custom.views.CustomProgressDialog;
import com.calmeno.prayontime.managers.AppManager;
import com.calmeno.prayontime.models.PrayerTime;
import com.calmeno.prayontime.utils.AppUtils;
import com.calmeno.prayontime.utils.PrayTime;
import com.calmeno.prayontime.utils.TwitterConstants;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

public class SocialNetworksSettingsActivity extends Activity {

	/**
	 * Name of the query parameter that RetrieveAccessTokenTask reads from the callback URI to
	 * exchange the request token.
	 */
	public static final String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";

	/**
	 * A Facebook action waiting for login or permission; handlePendingAction runs
	 * POST_STATUS_UPDATE through postStatusUpdate.
	 */
	private enum PendingAction {
		NONE, POST_STATUS_UPDATE
	}

	/**
	 * Requested by performPublish and checked by hasPublishPermission against the current token's
	 * granted permissions.
	 */
	private static final String PERMISSION = "public_profile";
	
	/**
	 * Bundle key for pendingAction.name(); initializeFacebook maps it back with
	 * PendingAction.valueOf, so the stored text must match an enum constant.
	 */
	private final String PENDING_ACTION_BUNDLE_KEY = "com.pray.on.time:PendingAction";
	/**
	 * Set by updateUI; showSharingDialog offers Facebook sharing only while it is true.
	 */
	private boolean isFacebookConnected = false;
	/**
	 * Set true by RetrieveAccessTokenTask on success and false on logout; showSharingDialog gates
	 * the Twitter option on it.
	 */
	private boolean isTwitterConnected = false;

	private CallbackManager callbackManager;
	private ProfileTracker profileTracker;
	private ShareDialog shareDialog;
	private PendingAction pendingAction = PendingAction.NONE;
	/**
	 * Computed once in onCreate. When true, postStatusUpdate uses the share dialog, and
	 * performPublish may publish without an access token.
	 */
	private boolean canPresentShareDialog;

	/**
	 * Built by onSharePrayerTimeClicked and used both as the Facebook link description and as the
	 * tweet text.
	 */
	private String shareContent;
	public User mUser; 
	/**
	 * Set by OAuthRequestTokenTask and needed later by RetrieveAccessTokenTask to turn the
	 * verifier into an access token, so both must run on the same activity instance.
	 */
	public RequestToken mRequestToken;
	/**
	 * Null means no Twitter client. Logout sets it back to null, and RetrieveAccessTokenTask
	 * builds one from stored tokens only in that case.
	 */
	public Twitter mTwitter;
	private AppManager appManager;

	private ImageView twitterProfilePicture;
	private TextView twitterTitleText;
	private Button btnTwitterLogout;
	private ProfilePictureView profilePictureView;
	private TextView facebookTitleText;
	private LoginButton facebookLoginButton;
	/**
	 * True only after the Twitter option in the share dialog; onTwitterClicked clears it so a
	 * plain reconnect does not tweet.
	 */
	public boolean shouldTweet;

	private static final String TWITTER_REFERRAL_MESSAGE = "Really cool #Salat timing app for #MessageFromAllah #MessageofSuccess #prayer";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK is initialized before the layout holding its LoginButton and ProfilePictureView
		// is inflated, and callbackManager must exist before onActivityResult can forward to it.
		initializeFacebook(savedInstanceState);

		setContentView(R.layout.activity_social_networks_settings);
		appManager = new AppManager(this);
		
		// The tracker begins tracking when constructed and is stopped in onDestroy; each profile
		// change refreshes the Facebook views and retries a waiting post.
		profileTracker = new ProfileTracker() {
			@Override
			protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
				updateUI();
				// It's possible that we were waiting for Profile to be set, so
				// we need to update the UI again.
				handlePendingAction();
			}
		};
		
		// Twitter account
		twitterProfilePicture = (ImageView) findViewById(R.id.twitterProfilePicture);
		twitterTitleText = (TextView) findViewById(R.id.twitterTitleText);
		btnTwitterLogout = (Button) findViewById(R.id.btnTwitterLogout);
		
		// Facebook account
		profilePictureView = (ProfilePictureView) findViewById(R.id.profilePicture);
		facebookTitleText = (TextView) findViewById(R.id.facebookTitleText);
		facebookLoginButton = (LoginButton) findViewById(R.id.facebookLoginButton);
		// The button is restyled to match the other rows; updateUI sets colours and gravity again
		// for each login state.
		facebookLoginButton.setTextAppearance(this, android.R.style.TextAppearance_Large);
		facebookLoginButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		// Until login the button reads as the network's title rather than the SDK's default login
		// text.
		facebookLoginButton.loginText = getString(R.string.title_facebook);
		
		// Decides once whether link shares can go through ShareDialog instead of the direct share
		// API.
		canPresentShareDialog = ShareDialog.canShow(ShareLinkContent.class);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String oauthToken = prefs.getString(TwitterConstants.OAUTH_TOKEN, "");
		String oauthTokenSecret = prefs.getString(TwitterConstants.OAUTH_TOKEN_SECRET, "");
		// Restores a saved Twitter session at launch. A normal launch usually has no intent data,
		// so the task takes its stored-token branch and rebuilds the client.
		if (!TextUtils.isEmpty(oauthToken) && !TextUtils.isEmpty(oauthTokenSecret)) {
			new RetrieveAccessTokenTask(this, prefs).execute(getIntent().getData());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Logs 'install' and 'app activate' App Events.
		AppEventsLogger.activateApp(this);

		// Refreshes the Facebook row each time the screen returns, for example after the login
		// screen closes.
		updateUI();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps a waiting post across recreation, such as a rotation during the permission
		// request.
		outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Login and share results reach their FacebookCallbacks only through this forwarding.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Logs 'app deactivate' App Event.
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the tracker created in onCreate so it stops receiving profile changes once
		// the activity is gone.
		profileTracker.stopTracking();
	}

	// Twitter buttons click handles
	public void onTwitterClicked(View v) {
		// Connecting from this button must never send the pending share text.
		shouldTweet = false;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SocialNetworksSettingsActivity.this);
		String oauthToken = prefs.getString(TwitterConstants.OAUTH_TOKEN, "");
		String oauthTokenSecret = prefs.getString(TwitterConstants.OAUTH_TOKEN_SECRET, "");
		// With both tokens stored, the session is rebuilt from preferences; otherwise the browser
		// authorization flow starts.
		if (!TextUtils.isEmpty(oauthToken) && !TextUtils.isEmpty(oauthTokenSecret)) {
			new RetrieveAccessTokenTask(SocialNetworksSettingsActivity.this, prefs).execute(getIntent().getData());
		} else {
			new OAuthRequestTokenTask(SocialNetworksSettingsActivity.this).execute("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
		}
	}

	public void onTwitterLogoutClicked(View v) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SocialNetworksSettingsActivity.this);
		String oauthToken = prefs.getString(TwitterConstants.OAUTH_TOKEN, "");
		String oauthTokenSecret = prefs.getString(TwitterConstants.OAUTH_TOKEN_SECRET, "");
		// A confirmation is shown only when tokens are stored; without them the row is just reset
		// straight away.
		if (!TextUtils.isEmpty(oauthToken) && !TextUtils.isEmpty(oauthTokenSecret)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(SocialNetworksSettingsActivity.this);
			builder.setMessage(R.string.twitter_logout_confirmation)
			.setCancelable(false)
			.setPositiveButton(R.string.yes_string, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					SharedPreferences.Editor edit = prefs.edit();
					// Empty strings mark the user as logged out, because every token check uses
					// TextUtils.isEmpty; commit writes them synchronously before the UI is reset.
					edit.putString(TwitterConstants.OAUTH_TOKEN, "");
					edit.putString(TwitterConstants.OAUTH_TOKEN_SECRET, "");
					edit.commit();
					
					isTwitterConnected = false;
					btnTwitterLogout.setVisibility(View.GONE);
					twitterTitleText.setText(R.string.title_twiiter);
					twitterProfilePicture.setImageResource(R.drawable.twitter_icon);
					// Dropping the client makes the next RetrieveAccessTokenTask rebuild it from
					// preferences instead of reusing the old session.
					mTwitter = null;
				}
			})
			.setNegativeButton(R.string.no_string, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			isTwitterConnected = false;
			btnTwitterLogout.setVisibility(View.GONE);
			twitterTitleText.setText(R.string.title_twiiter);
			twitterProfilePicture.setImageResource(R.drawable.twitter_icon);
			mTwitter = null;
		}
	}

	/**
	 * Restores or completes a Twitter session off the main thread, returning true unless any step
	 * throws, and may tweet shareContent in the same pass.
	 */
	public class RetrieveAccessTokenTask extends AsyncTask<Uri, Void, Boolean> {
		private SharedPreferences prefs;

		public RetrieveAccessTokenTask(Context context, SharedPreferences prefs) {
			this.prefs = prefs;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Paired with hideDialog in onPostExecute, which runs whatever the result.
			CustomProgressDialog.getInstance().showDialog(SocialNetworksSettingsActivity.this, "", "Loading...");
		}

		@Override
		protected Boolean doInBackground(Uri... params) {
			boolean status = true;
			Uri uri = params[0];
			try {
				// This branch handles the authorization redirect; it needs the mTwitter and
				// mRequestToken left by OAuthRequestTokenTask.
				if (uri != null && uri.toString().startsWith("callback://calmeno")) {
					String verifier = uri.getQueryParameter(URL_TWITTER_OAUTH_VERIFIER);
					twitter4j.auth.AccessToken accessToken = mTwitter.getOAuthAccessToken(mRequestToken, verifier);
					String token = accessToken.getToken();
					String tokenSecret = accessToken.getTokenSecret();
					SharedPreferences.Editor edit = prefs.edit();
					edit.putString(TwitterConstants.OAUTH_TOKEN, token);
					edit.putString(TwitterConstants.OAUTH_TOKEN_SECRET, tokenSecret);
					edit.commit();
					// Loads the signed-in user so onPostExecute can show the name and fetch the
					// picture.
					mUser = mTwitter.showUser(mTwitter.getId());
					if (shouldTweet) {
						// Tweeting here keeps the network call on the background thread.
						sendTweetAfterAccessToken(shareContent);
					}
				} else {
					// Check if the twitter is already available.
					if (mTwitter == null) {
						String oAuthAccessToken = prefs.getString(TwitterConstants.OAUTH_TOKEN, "");
						String oAuthAccessTokenSecret = prefs.getString(TwitterConstants.OAUTH_TOKEN_SECRET, "");
						ConfigurationBuilder cb = new ConfigurationBuilder();
						cb.setDebugEnabled(true)
						.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY")
						.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET")
						.setOAuthAccessToken(oAuthAccessToken)
						.setOAuthAccessTokenSecret(oAuthAccessTokenSecret);
						TwitterFactory tf = new TwitterFactory(cb.build());
						mTwitter = tf.getInstance();
						mUser = mTwitter.showUser(mTwitter.getId());
					}
					if (shouldTweet) {
						sendTweetAfterAccessToken(shareContent);
					}
				}
			} catch (Exception e) {
				// Any failure, including a failed exchange or lookup, returns false; the dialog
				// still closes, but the Twitter row keeps its current state.
				status = false;
				e.printStackTrace();
			}
			return status;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			CustomProgressDialog.getInstance().hideDialog();
			if (result == true) {
				// The row shows connected only when a client exists; the name and picture are
				// filled in only when the user was loaded.
				if (mTwitter != null) {
					isTwitterConnected = true;
					btnTwitterLogout.setVisibility(View.VISIBLE);
					if (mUser != null) {
						twitterTitleText.setText(mUser.getName());
						new GetImageFromUrlTask().execute(mUser.getProfileImageURL());
					}
				}
			}
		}
	}

	/**
	 * First step of the Twitter login: gets a request token and sends the user to the
	 * authorization page in the browser.
	 */
	private class OAuthRequestTokenTask extends AsyncTask<String, Void, Void> {
		private Context mContext;

		public OAuthRequestTokenTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			CustomProgressDialog.getInstance().showDialog(SocialNetworksSettingsActivity.this, "", "Loading...");
		}

		// Gets a request token and opens the authorization page in the browser.
		@Override
		protected Void doInBackground(String... params) {
			try {
				ConfigurationBuilder cb = new ConfigurationBuilder();
				cb.setDebugEnabled(true)
				.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY")
				.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");

				TwitterFactory tf = new TwitterFactory(cb.build());
				mTwitter = tf.getInstance();
				// The authorization page redirects to this callback, which onNewIntent recognises
				// by its scheme and hands to RetrieveAccessTokenTask.
				mRequestToken = mTwitter.getOAuthRequestToken("callback://calmeno");
				try {
					// The dialog is hidden on each path here and again in onPostExecute, so no
					// failure leaves it showing.
					CustomProgressDialog.getInstance().hideDialog();
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mRequestToken.getAuthorizationURL()))
							.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_FROM_BACKGROUND);
					mContext.startActivity(intent);
				} catch (Exception e) {
					CustomProgressDialog.getInstance().hideDialog();
					// Handled like the failures below, so it never escapes doInBackground.
					e.printStackTrace();
				}
			} catch (TwitterException te) {
				CustomProgressDialog.getInstance().hideDialog();
				te.printStackTrace();
			} catch (Exception e) {
				CustomProgressDialog.getInstance().hideDialog();
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			CustomProgressDialog.getInstance().hideDialog();
		}
	}

	/**
	 * Downloads the image at params[0] into a Drawable and returns null on any failure.
	 */
	private class GetImageFromUrlTask extends AsyncTask<String, Void, Drawable> {
		@Override
		protected Drawable doInBackground(String... params) {
			Drawable image = null;
			try {
			    URL url = new URL(params[0]);
			    InputStream stream = (InputStream) url.getContent();
			    image = Drawable.createFromStream(stream, "Twitter Profile Picture");
			    stream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return image;
		}

		@Override
		protected void onPostExecute(final Drawable result) {
			super.onPostExecute(result);
			// The default Twitter icon is replaced only when the download succeeded.
			if (result != null) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						twitterProfilePicture.setImageDrawable(result);
					}
				});
			}
		 }
	}

	/**
	 * Builds shareContent from the current prayer and the saved share text. For example, index 2
	 * named "Asr" at "15:30" gives "Asr : 15:30\n" followed by the custom text, or, when none is
	 * set, the signature string with [PRAYER] replaced by "Asr" and [LOCATION] by the selected
	 * city name.
	 */
	public void onSharePrayerTimeClicked(View v) {
		 Calendar cal = Calendar.getInstance();
		 cal.setTime(new Date());
		 PrayTime prayers = new PrayTime(this);
		 ArrayList<PrayerTime> arrPrayerTimings = prayers.getPrayerTimes(cal, appManager);
		 int prayerIndex = getCurrentPrayerIndex(arrPrayerTimings);
		 shareContent = "";
		 if (prayerIndex != -1) {
			 shareContent = arrPrayerTimings.get(prayerIndex).getPrayerName() + " : " + arrPrayerTimings.get(prayerIndex).getPrayerTime() + "\n";
			 if (TextUtils.isEmpty(appManager.getShareText())) {
				 shareContent += 
				 getString(R.string.desc_signature_registeration_settings).
				 replace("[PRAYER]", arrPrayerTimings.get(prayerIndex).getPrayerName()).
				 replace("[LOCATION]", appManager.getSelectedLocation().getCityName());
			 } else {
				 shareContent += appManager.getShareText();
			 }
		 } else {
			 // With no prayer found, only the saved share text is used, which may be empty.
			 shareContent = appManager.getShareText();
		 } 
		 // The text is ready before the dialog opens, so either network sends the same content.
		 showSharingDialog();
	 }
	
	public void onSignatureRegisterationClicked(View v) {
		AppUtils.showSignatureRegisterationDialog(this);
	}

	public void onInviteFriendsClicked(View v) {
		String appLinkUrl = "https://play.google.com/store/apps/details?id=com.takbir.universal.prayer.times";

		// When the invite dialog cannot be shown, the click does nothing.
		if (AppInviteDialog.canShow()) {
		    AppInviteContent content = new AppInviteContent.Builder()
		            .setApplinkUrl(appLinkUrl)
		            .build();
		    AppInviteDialog.show(this, content);
		}
	}

	/*************************************************************************************
	 * 
	 * 
	 * 
	 *   Helper Functions
	 * 
	 * 
	 * 
	 * 
	 * ************************************************************************************/
	
	private int getCurrentPrayerIndex(ArrayList<PrayerTime> arrPrayerTimings) {
		 int currentPrayerIndex = -1;
		 DateTime currentTime = new DateTime(); 
		 // Rebuilding the time without seconds or milliseconds lets isEqual match a highlight time
		 // that falls in the same minute.
		 DateTime roundedCurrentTime = new DateTime(currentTime.getYear(),
		                  			 currentTime.getMonthOfYear(),
		                  			 currentTime.getDayOfMonth(),
		                  			 currentTime.getHourOfDay(),
		                  			 currentTime.getMinuteOfHour());

		 try {
			 for (int counter = 0; counter < arrPrayerTimings.size(); counter++) {
				 PrayerTime firstPrayer = arrPrayerTimings.get(counter);
				 PrayerTime secondPrayer = null;
				 if (counter == arrPrayerTimings.size()-1) {
					 secondPrayer = arrPrayerTimings.get(0);
				 } else {
					 secondPrayer = arrPrayerTimings.get(counter+1);
				 }
				 DateTime firstPrayerTime = firstPrayer.getPrayerHighlightTime();
				 DateTime secondPrayerTime = secondPrayer.getPrayerHighlightTime();

				 if (roundedCurrentTime.isEqual(firstPrayerTime) == true) {
					 currentPrayerIndex = counter;
					 break;
				 } else if (roundedCurrentTime.isEqual(secondPrayerTime) == true) {
					 currentPrayerIndex = counter + 1;
					 break;
				 } else if (roundedCurrentTime.isBefore(firstPrayerTime) == true &&
						 roundedCurrentTime.isAfter(firstPrayerTime) == false) {
					 currentPrayerIndex = counter;
					 break;
				 } else if (counter == arrPrayerTimings.size()-1) {
					 if (roundedCurrentTime.isAfter(firstPrayerTime) == true && roundedCurrentTime.getHourOfDay() == 0) {
						 // This is for the exception of Isha prayer during midnight
						 currentPrayerIndex = 0;
					 } else {
						 currentPrayerIndex = counter;
					 }
					 break;
				 } else {
					 continue;
				 }
			 }
		 } catch (Exception e) {
			 e.printStackTrace();
		 }

		 return currentPrayerIndex;
	}
	
	private void showSharingDialog() {
		// The item order sets the click indices: 0 is Facebook and 1 is Twitter.
		final String list[] = {getString(R.string.title_facebook), getString(R.string.title_twiiter)};
		AlertDialog.Builder builder = new AlertDialog.Builder(SocialNetworksSettingsActivity.this);
		builder.setTitle(getString(R.string.title_sharing_dialog));
		builder.setCancelable(true);
		// -1 preselects nothing; choosing an item closes the dialog at once and acts on that
		// choice.
		builder.setSingleChoiceItems(list, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				dialog.dismiss();
				if (i == 0) {
					if (isFacebookConnected == true) {
						performPublish(PendingAction.POST_STATUS_UPDATE, canPresentShareDialog);
					} else {
						AppUtils.showInfoDialog(SocialNetworksSettingsActivity.this, 
								getString(R.string.sharing_dialog_error_title), 
								getString(R.string.sharing_dialog_error_message), 
								false);
					}
				} else if (i == 1) {
					if (isTwitterConnected == true) {
						// Since the client already exists, the task only sends shareContent as a
						// tweet; the flag makes it do so.
						shouldTweet = true;
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SocialNetworksSettingsActivity.this);
						String oauthToken = prefs.getString(TwitterConstants.OAUTH_TOKEN, "");
						String oauthTokenSecret = prefs.getString(TwitterConstants.OAUTH_TOKEN_SECRET, "");
						// A connected flag without stored tokens still counts as not connected and
						// shows the same error dialog.
						if (!TextUtils.isEmpty(oauthToken) && !TextUtils.isEmpty(oauthTokenSecret)) {
							new RetrieveAccessTokenTask(SocialNetworksSettingsActivity.this, prefs).execute(getIntent().getData());
						} else {
							AppUtils.showInfoDialog(SocialNetworksSettingsActivity.this, 
									getString(R.string.sharing_dialog_error_title), 
									getString(R.string.sharing_dialog_error_message), 
									false);
						}
					} else {
						AppUtils.showInfoDialog(SocialNetworksSettingsActivity.this, 
								getString(R.string.sharing_dialog_error_title), 
								getString(R.string.sharing_dialog_error_message), 
								false);
					}
				}
			}
		});
		builder.setNegativeButton(getString(R.string.cancel_string), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/*************************************************************************************
	 * 
	 * 
	 * 
	 *   Facebook Implementation Functions
	 * 
	 * 
	 * 
	 * 
	 * ************************************************************************************/
	private void initializeFacebook(Bundle savedInstanceState) {
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();

		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				// The waiting post runs first, then the row is refreshed to show the logged-in
				// profile.
				handlePendingAction();
				updateUI();
			}

			@Override
			public void onCancel() {
				// A cancelled login that was fetching permission for a post drops the post and
				// tells the user; a plain cancelled login just refreshes.
				if (pendingAction != PendingAction.NONE) {
					showAlert();
					pendingAction = PendingAction.NONE;
				}
				updateUI();
			}

			@Override
			public void onError(FacebookException exception) {
				// Only authorization failures during a waiting post show the alert; other errors
				// just refresh the row.
				if (pendingAction != PendingAction.NONE && exception instanceof FacebookAuthorizationException) {
					showAlert();
					pendingAction = PendingAction.NONE;
				}
				updateUI();
			}

			private void showAlert() {
				new AlertDialog.Builder(SocialNetworksSettingsActivity.this)
						.setTitle(R.string.cancelled)
						.setMessage(R.string.permission_not_granted)
						.setPositiveButton(R.string.ok, null)
						.show();
			}
		});

		shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(callbackManager, shareCallback);
		// Restores the action saved by onSaveInstanceState, so a post survives the activity being
		// recreated.
		if (savedInstanceState != null) {
			String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
			pendingAction = PendingAction.valueOf(name);
		}
	}

	/**
	 * Used by both ShareDialog and ShareApi.share; only errors are shown to the user, while a
	 * cancel is logged.
	 */
	private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
		@Override
		public void onCancel() {
			Log.d("HelloFacebook", "Canceled");
		}

		@Override
		public void onError(FacebookException error) {
			Log.d("HelloFacebook", String.format("Error: %s", error.toString()));
			String title = getString(R.string.error);
			String alertMessage = error.getMessage();
			showResult(title, alertMessage);
		}

		@Override
		public void onSuccess(Sharer.Result result) {
			result.getPostId();
		}

		private void showResult(String title, String alertMessage) {
			new AlertDialog.Builder(SocialNetworksSettingsActivity.this)
					.setTitle(title)
					.setMessage(alertMessage)
					.setPositiveButton(R.string.ok, null)
					.show();
		}
	};


	private void updateUI() {
		// The Facebook row shows connected only when both a current access token and a loaded
		// profile exist.
		boolean enableButtons = (AccessToken.getCurrentAccessToken() != null);

		Profile profile = Profile.getCurrentProfile();
		if (enableButtons && profile != null) {
			profilePictureView.setProfileId(profile.getId());
			facebookTitleText.setText(profile.getFirstName() + " " + profile.getMiddleName() + " " + profile.getLastName());
			facebookTitleText.setVisibility(View.VISIBLE);
			facebookLoginButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			facebookLoginButton.logoutText = getString(R.string.facebook_logout);
			facebookLoginButton.setBackgroundColor(getResources().getColor(R.color.com_facebook_blue));
			facebookLoginButton.setTextColor(getResources().getColor(R.color.white));
			// This flag, not the token alone, is what showSharingDialog checks before allowing a
			// Facebook post.
			isFacebookConnected = true;
		} else {
			profilePictureView.setProfileId(null);
			facebookLoginButton.setGravity(Gravity.LEFT);
			facebookLoginButton.loginText = getString(R.string.title_facebook);
			facebookLoginButton.logoutText = getString(R.string.facebook_logout);
			facebookLoginButton.setTextColor(getResources().getColor(R.color.dark_green));
			facebookLoginButton.setBackgroundColor(getResources().getColor(R.color.transparent));
			facebookTitleText.setVisibility(View.GONE);
			isFacebookConnected = false;
		}
	}

	/**
	 * Called after login success, on profile change and from performPublish; it does nothing when
	 * the action is NONE.
	 */
	private void handlePendingAction() {
		PendingAction previouslyPendingAction = pendingAction;
		// These actions may re-set pendingAction if they are still pending, but we assume they
		// will succeed.
		pendingAction = PendingAction.NONE;

		switch (previouslyPendingAction) {
			case POST_STATUS_UPDATE:
				postStatusUpdate();
				break;
			default:
				break;
		}
	}

	/**
	 * Posts shareContent as a link share: through the share dialog if it can be shown, else
	 * directly when a profile and the permission exist, else it keeps the post waiting for a later
	 * login or profile change.
	 */
	private void postStatusUpdate() {
		Profile profile = Profile.getCurrentProfile();
		ShareLinkContent linkContent = new ShareLinkContent.Builder()
				.setContentTitle(getString(R.string.app_name))
				.setContentDescription(shareContent)
				.setContentUrl(Uri.parse("http://developers.facebook.com/docs/android"))
				.build();
		if (canPresentShareDialog) {
			shareDialog.show(linkContent);
		} else if (profile != null && hasPublishPermission()) {
			ShareApi.share(linkContent, shareCallback);
		} else {
			pendingAction = PendingAction.POST_STATUS_UPDATE;
		}
	}

	private boolean hasPublishPermission() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		return accessToken != null && accessToken.getPermissions().contains(PERMISSION);
	}

	/**
	 * With a token, it posts at once if the permission is granted or requests it first, and the
	 * login callback then runs the waiting post. Without a token, it posts only when allowNoToken
	 * is true and otherwise does nothing.
	 */
	private void performPublish(PendingAction action, boolean allowNoToken) {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null) {
			pendingAction = action;
			if (hasPublishPermission()) {
				handlePendingAction();
			} else {
				LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList(PERMISSION));
			}
		} else if (allowNoToken) {
			/* try status update with no token */
			pendingAction = action;
			handlePendingAction();
		}
	}

	/*************************************************************************************
	 * 
	 * 
	 * 
	 *   Twitter Implementation Functions
	 * 
	 * 
	 * 
	 * 
	 * ************************************************************************************/
	private void sendTweetAfterAccessToken(String tmessage) {
		try {
			StatusUpdate update = new StatusUpdate(tmessage);
			
			mTwitter.updateStatus(update);
			
			shouldTweet = false;
		} catch (TwitterException te) {
			te.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Runs when Twitter authorization completes
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Uri uri = intent.getData();
		if (uri != null && uri.getScheme().equals("callback")) {
			new RetrieveAccessTokenTask(this,prefs).execute(uri);
		}
	}
	
}
