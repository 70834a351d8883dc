/*
 * Shares the text by text message. It opens the messaging app with the body prefilled and records
 * SMS game progress when that achievement is still pending. Missing availability or a missing
 * messaging app each give their own OK dialog.
 */
package com.dorrevo.bikerace.share.targets;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.bikerace.achievements.AchievementManager;
import com.dorrevo.bikerace.activities.BaseActivity;
import com.dorrevo.bikerace.activities.BikeRaceApplication;
import com.dorrevo.bikerace.dialogs.ConfirmDialog;
import com.dorrevo.bikerace.share.ShareTarget;

public class SmsShareTarget extends ShareTarget {

	private Activity activity;

	public SmsShareTarget(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	public boolean isAvailable() {
		BikeRaceApplication app = (BikeRaceApplication) activity.getApplication();
		return app.isSmsAvailable();
	}

	@Override
	protected void sendShare(String messageText, String messageSubject, String url) {
		if (isAvailable()) {
			// An ACTION_VIEW intent with the mms-sms type and the "sms_body" extra opens a new
			// message holding messageText. The subject and URL are not used.
			Intent smsIntent = new Intent(Intent.ACTION_VIEW);
			smsIntent.putExtra("sms_body", messageText);
			smsIntent.setType("vnd.android-dir/mms-sms");
			try {
				// Progress is recorded only while the "AchievCreateGameSMS" achievement is still
				// pending. It is recorded before the activity starts, so it is already counted if
				// the start then throws.
				if (AchievementManager.getInstance(context).getPendingAchievements(
						"AchievCreateGameSMS").size() > 0) {
					GameProgress.getInstance().registerSmsGameCreated();
				}
				// The request code is the SMS constant's ordinal, so the result returns to this
				// activity's onActivityResult under that code.
				activity.startActivityForResult(smsIntent, BaseActivity.ShareChannel.SMS.ordinal());
				ErrorReporter.getInstance().trackShare("sms");
			} catch (ActivityNotFoundException e) {
				// Unlike the other targets, these dialogs are shown on the calling thread, so
				// sendShare must be called on the UI thread here.
				if (activity != null) {
					new ConfirmDialog(activity, context
							.getString(R.string.Find_SendSms_NoClientApp),
							context.getString(R.string.General_OK), null).show();
				}
			}
		} else {
			if (activity != null) {
				new ConfirmDialog(activity, context.getString(R.string.MultiplayerMain_SmsUnavailable),
						context.getString(R.string.General_OK), null).show();
			}
		}
	}

	@Override
	public int getIconResId() {
		return R.drawable.sharicon_sms;
	}

	@Override
	public String getChannelName() {
		return "SMS";
	}

}
