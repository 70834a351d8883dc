/*
 * Base class for share channels. The two public methods build an invite or race-result message
 * with a subject, then pass it and the URL to the subclass's sendShare. Subclasses also report
 * whether their channel can be used and give an icon resource and a channel name.
 */
package com.dorrevo.bikerace.share;

import android.content.Context;

import com.dorrevo.bikerace.multiplayer.MultiplayerManager;

public abstract class ShareTarget {

	protected Context context;
	
	public ShareTarget(Context ctx) {
		this.context = ctx;
	}
	
	public void share(String shareUrl) {
		String text =  String.format("Let's play Bike Race? Click this link to start a race with me. %s", shareUrl);
		String subject = "Let's race!";
		sendShare(text, subject, shareUrl);
	}
	
	public void shareRaceResult(String playerName, String trackName, String shareUrl) {
		// playerName must be non-null. When it equals the signed-in user's name, the text reads
		// "race of myself".
		if(playerName.equals(MultiplayerManager.getInstance().getUserName())) {
			playerName = "myself";
		}
		String text = null;
		// A null trackName selects the shorter text with no track.
		if(trackName!=null) {
			text = String.format(
					"Check out this race of %s on %s. %s", playerName, trackName, shareUrl);
		} else {
			text = String.format(
					"Check out this race of %s. %s", playerName, shareUrl);
		}
		sendShare(text, "Share Best Time", shareUrl);
	}
	
	protected abstract void sendShare(String messageText, String messageSubject, String url);

	public abstract boolean isAvailable();
	
	public abstract int getIconResId();

	public abstract String getChannelName();

}
