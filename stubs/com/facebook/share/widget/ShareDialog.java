// Stand-in for the Facebook SDK's ShareDialog (the SDK is not served by any registry): there is no
// Facebook app on this device, so the post is only logged.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public static void show(Activity activity, ShareLinkContent content) {
        Log.i("ShareDialog", "post: " + content.getContentUrl());
    }
}
