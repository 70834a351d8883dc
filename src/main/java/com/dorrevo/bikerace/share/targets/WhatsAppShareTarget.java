/*
 * Sends the share text straight to one chat app. It uses a plain-text ACTION_SEND intent limited
 * to that app's package, and only when the application reports the app available.
 */
package com.dorrevo.bikerace.share.targets;

import android.app.Activity;
import android.content.Intent;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.activities.BikeRaceApplication;
import com.dorrevo.bikerace.share.ShareTarget;

public class WhatsAppShareTarget extends ShareTarget{
	/**
	 * Package-private, unlike the private activity fields of the other targets.
	 */
	Activity activity;

	public WhatsAppShareTarget(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	@Override
	public boolean isAvailable() {
		BikeRaceApplication app = (BikeRaceApplication) activity.getApplication();
		return app.isWhatsAppAvailable();
	}

	@Override
	protected void sendShare(String messageText, String messageSubject, String url) {
		// When unavailable, nothing happens: no dialog and no tracking.
		if (isAvailable()) {
			Intent sendIntent = new Intent();  
			sendIntent.setAction(Intent.ACTION_SEND);   
			sendIntent.putExtra(Intent.EXTRA_TEXT, messageText);   
			sendIntent.setType("text/plain");  
			// Setting the package skips the chooser, so only that app can receive the intent.
			sendIntent.setPackage("com.whatsapp");  
			context.startActivity(sendIntent);
			ErrorReporter.getInstance().trackShare("whatsapp");
		}
	}

	@Override
	public int getIconResId() {
		return R.drawable.sharicon_whats;
	}

	@Override
	public String getChannelName() {
		return "WHATSAPP";
	}
}
