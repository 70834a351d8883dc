/*
 * Builds the list of share channels that can be used now. It creates one target of each of the
 * five kinds and keeps those whose isAvailable returns true.
 */
package com.dorrevo.bikerace.share;

import android.app.Activity;

import com.dorrevo.bikerace.share.targets.EmailShareTarget;
import com.dorrevo.bikerace.share.targets.FacebookShareTarget;
import com.dorrevo.bikerace.share.targets.MoreShareTarget;
import com.dorrevo.bikerace.share.targets.SmsShareTarget;
import com.dorrevo.bikerace.share.targets.WhatsAppShareTarget;

import java.util.ArrayList;
import java.util.List;

public class ShareTargetFactory {

	public static List<ShareTarget> createAvailableTargets(Activity activity) {
		List<ShareTarget> vs = new ArrayList<ShareTarget>();
		// Array order sets the order of the returned list, for example email first and "more"
		// last.
		ShareTarget[] targets = new ShareTarget[] { new EmailShareTarget(activity),
				new WhatsAppShareTarget(activity), 
				new FacebookShareTarget(activity),
				new SmsShareTarget(activity),
				new MoreShareTarget(activity)
		};
		for (ShareTarget t : targets) {
			// Filtered out once at build time. Targets check again when sending.
			if(t.isAvailable()) {
				vs.add(t);
			}
		}
		return vs;
	}

}
