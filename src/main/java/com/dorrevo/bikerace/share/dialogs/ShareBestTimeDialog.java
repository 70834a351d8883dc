/*
 * Share dialog for a race result: the chosen target gets subject, message and a link. An
 * app-scheme link is first sent to the link creator behind a progress spinner, and the link its
 * callback returns is shared; any other link goes straight on. Both paths pass through
 * toShareLink, which prefixes only app-scheme links with the web play address.
 */
package com.dorrevo.bikerace.share.dialogs;

import android.app.ProgressDialog;
import android.content.Context;

import com.dorrevo.bikerace.multiplayer.FacebookLinkCreator;
import com.dorrevo.bikerace.share.ShareTarget;

import java.util.List;

public class ShareBestTimeDialog extends BaseShareDialog {

	private String link;
	private String message;
	private String subject;

	public ShareBestTimeDialog(Context context, List<ShareTarget> targets, String link, String message, String subject) {
		super(context, "SHARE BEST TIME", targets);
		this.link = link;
		this.message = message;
		this.subject = subject;
	}

	private String toShareLink(String b) {
		if (isBikeraceLink(b)) {
			return "http://www.racelinks.example/play/" + b;
		} else {
			return b;
		}
	}
	
	private boolean isBikeraceLink(String b) {
		if (b.startsWith("bikerace://")) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	protected void onShareTargetSelected(final ShareTarget target) {
		
		if(isBikeraceLink(link)){
			final String dialogText = "Getting link. Please wait...";
			final ProgressDialog progressDialog = ProgressDialog.show(getContext(), "", dialogText, true);
			
			// The spinner closes only in the callback, just before sharing.
			FacebookLinkCreator.createLink(getContext(), link, new FacebookLinkCreator.LinkCallback() {
				
				@Override
				public void onLinkCreated(String link) {
					progressDialog.dismiss();
					target.shareRaceResult(subject, message, toShareLink(link));					
				}
			});
		}
		else{
			target.shareRaceResult(subject, message, toShareLink(link));
		}
	}
}
