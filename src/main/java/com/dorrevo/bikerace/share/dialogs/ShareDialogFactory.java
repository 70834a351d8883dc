/*
 * Static helpers that build share dialogs over the share targets available to the given activity.
 * The invite dialog gets the multiplayer share link already passed through toShareLink; the
 * best-time dialog receives its link unchanged and rewrites it itself when a target is chosen.
 */
package com.dorrevo.bikerace.share.dialogs;

import android.app.Activity;

import com.dorrevo.bikerace.multiplayer.MultiplayerManager;
import com.dorrevo.bikerace.share.ShareTarget;
import com.dorrevo.bikerace.share.ShareTargetFactory;

import java.util.List;

public class ShareDialogFactory {

	public static InviteFriendsDialog createInviteDialog(Activity parent) {
		List<ShareTarget> targets = ShareTargetFactory.createAvailableTargets(parent);
		String url = MultiplayerManager.getInstance().getShareLink();
		return new InviteFriendsDialog(parent, targets, toShareLink(url));
	}

	public static ShareBestTimeDialog createShareBestTimeDialog(Activity parent, String link, String message, String subject) {
		List<ShareTarget> targets = ShareTargetFactory.createAvailableTargets(parent);
		return new ShareBestTimeDialog(parent, targets, link, message, subject);		
	}
	
	/**
	 * Only app-scheme links get the web play prefix; with no link stored yet (offline), there is
	 * none to rewrite.
	 */
	private static String toShareLink(String b) {
		if (b != null && b.startsWith("bikerace://")) {
			return "http://www.racelinks.example/play/" + b;
		} else {
			return b;
		}
	}
}
