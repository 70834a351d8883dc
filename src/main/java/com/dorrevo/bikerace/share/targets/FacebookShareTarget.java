/*
 * Shares the play link as a feed post for the signed-in multiplayer account. When not logged in,
 * sendShare shows a yes/no dialog. Confirming starts a login on a background thread. On success,
 * the login callback creates a fresh link, converts it with toShareUrl and calls share again,
 * which then posts. The fields message, title and description carry the post contents from
 * sendShare to postToFacebook.
 */
package com.dorrevo.bikerace.share.targets;

import android.app.Activity;
import android.widget.Toast;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.dialogs.ConfirmDialog;
import com.dorrevo.bikerace.multiplayer.FacebookLinkCreator;
import com.dorrevo.bikerace.multiplayer.MultiplayerManager;
import com.dorrevo.bikerace.share.ShareTarget;
import com.dorrevo.facebook.manager.AvatarCache;

public class FacebookShareTarget extends ShareTarget {

	private String message = null;
	private String description = null;
	private String title = null;
	private Activity activity;
	private boolean loginPending = false;
	private AvatarCache feedPoster;

	/**
	 * Always returns true from onLoginResult.
	 */
	private com.dorrevo.bikerace.multiplayer.MultiplayerManager.LoginCallback loginListener = new com.dorrevo.bikerace.multiplayer.MultiplayerManager.LoginCallback() {
		@Override
		public boolean onLoginResult(boolean success) {
			if (success) {
				// When a share has set loginPending, a new link is created for the user and shared
				// only once onLinkCreated fires. Otherwise the stored message is shared again.
				if (loginPending) {
					final MultiplayerManager session = MultiplayerManager.getInstance();
					FacebookLinkCreator.createLink(activity, session.getUserId(), session.getUserName(),
							new FacebookLinkCreator.LinkCallback() {
								@Override
								public void onLinkCreated(String url) {
									session.setShareLink(url);
									// The new link is stored on the session first, then read back
									// and converted before sharing.
									message = toShareUrl(session.getShareLink());
									
									// Goes back through sendShare, which now finds the session
									// logged in and posts.
									share(message);
								}
							});
				} else {
					share(message);
				}
			} else {
				// The failure toast is posted to the UI thread, because the callback's thread is
				// not fixed here.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(activity, "Couldn't login on facebook", Toast.LENGTH_LONG).show();
					}
				});
			}
			return true;
		}
	};

	private ConfirmDialog.MessageDialogListener dialogListener = new ConfirmDialog.MessageDialogListener() {

		@Override
		public void onConfirm() {
			// Login starts only for an existing session that is not yet logged in.
			if (session != null && !session.isLoggedIn()) {
				performFacebookLogin();
			}
		}

	};

	private MultiplayerManager session;

	private static String toShareUrl(String url) {
		if (url.startsWith("bikerace://")) {
			return "http://www.bikerace.example/play/" + url;
		} else {
			return url;
		}
	}
	
	/**
	 * Same text as the base class, but it sets loginPending before sending, so a later successful
	 * login takes the link-creating path.
	 */
	@Override
	public void share(String shareUrl) {
		String text =  String.format("Let's play Bike Race? Click this link to start a race with me. %s", shareUrl);
		String subject = "Let's race!";
		loginPending = true;
		sendShare(text, subject, shareUrl);
	}
	
	public FacebookShareTarget(Activity activity) {
		super(activity);
		this.activity = activity;
		session = MultiplayerManager.getInstance();
		// Initialize feed poster at creation time.
		feedPoster = AvatarCache.getInstance();
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	@Override
	protected void sendShare(String messageText, String messageSubject, String url) {
		// Only the URL is posted. The message text and subject are not used, and title and
		// description are empty.
		message = url;
		description = "";
		title = "";
		if (session.isLoggedIn()) {
			postToFacebook();
			// Tracked only when a post is actually made, not when the login dialog is shown.
			ErrorReporter.getInstance().trackShare("facebook");
		} else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (context != null) {
						ConfirmDialog dialog = new ConfirmDialog(context, context
								.getString(R.string.Share_NeedToLoginDialog), context
								.getString(R.string.Share_NeedToLoginDialogButtonYes), context
								.getString(R.string.Share_NeedToLoginDialogButtonNo), dialogListener, null);
						dialog.show();
					}
				}
			});
		}
	}

	private void performFacebookLogin() {
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					// The callback is registered before login, so the result reaches
					// loginListener.
					session.setLoginCallback(loginListener);
					session.login(activity);
				} catch (Exception ex) {
					ErrorReporter.getInstance().reportError(getClass().getName(), "peformFacebookLogin",
							ex);
				} catch (Error e) {
					ErrorReporter.getInstance().reportError(getClass().getName(), "peformFacebookLogin", e);
				}
			}
		};
		t.start();
	}

	private void postToFacebook() {
		// The icon URL for the post comes from a string resource.
		String iconResPath = context.getResources().getString(R.string.Find_SendFacebook_IconUrl);
		feedPoster.postFeed(activity, title, session.getUserId(), iconResPath, message, description, null, null);
	}

	@Override
	public int getIconResId() {
		return R.drawable.sharicon_facebook;
	}

	@Override
	public String getChannelName() {
		return "FACEBOOK";
	}
}
