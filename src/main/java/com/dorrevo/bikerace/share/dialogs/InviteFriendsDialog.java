/*
 * Share dialog for inviting friends: the chosen target gets the stored message through share.
 */
package com.dorrevo.bikerace.share.dialogs;

import android.content.Context;

import com.dorrevo.bikerace.share.ShareTarget;

import java.util.List;

public class InviteFriendsDialog extends BaseShareDialog {

	String message;
	
	public InviteFriendsDialog(Context context, List<ShareTarget> targets, String message) {
		super(context, "INVITE FRIENDS", targets);
		this.message = message;
	}
	
	@Override
	protected void onShareTargetSelected(ShareTarget target) {
		target.share(this.message);
	}
}
