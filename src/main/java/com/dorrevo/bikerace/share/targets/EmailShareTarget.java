/*
 * Sends the share text by email. It uses an ACTION_SEND intent with a message/rfc822 type and the
 * subject set. If email is unavailable or no app handles the intent, it shows an OK dialog
 * instead.
 */
package com.dorrevo.bikerace.share.targets;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.Html;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.activities.BaseActivity;
import com.dorrevo.bikerace.activities.BikeRaceApplication;
import com.dorrevo.bikerace.dialogs.ConfirmDialog;
import com.dorrevo.bikerace.share.ShareTarget;

public class EmailShareTarget extends ShareTarget {
	private Activity activity;

	public EmailShareTarget(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	public boolean isAvailable() {
		BikeRaceApplication app = (BikeRaceApplication) activity.getApplication();
		return app.isEmailAvailable();
	}

	@Override
	protected void sendShare(String messageText, String messageSubject, String url) {
		// Availability is checked again at send time. Both failure paths end in the same dialog.
		if (isAvailable()) {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("message/rfc822");
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, messageSubject);
			// Html.fromHtml turns the text into styled text, so HTML tags in the message are
			// interpreted rather than sent as typed.
			emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(messageText));
			try {
				// The request code is the EMAIL constant's ordinal, so the result comes back to
				// this activity's onActivityResult under that code.
				activity.startActivityForResult(emailIntent, BaseActivity.ShareChannel.EMAIL.ordinal());
				// Reached only if the start did not throw, so failed attempts are not tracked.
				ErrorReporter.getInstance().trackShare("email");
			} catch (ActivityNotFoundException e) {
				showUnavailableDialog();
			}
		} else {
			showUnavailableDialog();
		}
	}

	private void showUnavailableDialog() {
		// Posted to the UI thread so the dialog can be raised from a caller on any thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (activity != null) {
					new ConfirmDialog(activity, context.getString(R.string.MultiplayerMain_ShareUnavailable),
							context.getString(R.string.General_OK), null).show();
				}
			}
		});
	}
	
	@Override
	public int getIconResId() {
		return R.drawable.sharicon_mail;
	}

	@Override
	public String getChannelName() {
		return "EMAIL";
	}

}
