/*
 * Shares the text through the system app chooser with a plain-text ACTION_SEND intent. If the
 * application reports this channel unavailable, it shows an OK dialog.
 */
package com.dorrevo.bikerace.share.targets;

import android.app.Activity;
import android.content.Intent;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.activities.BikeRaceApplication;
import com.dorrevo.bikerace.dialogs.ConfirmDialog;
import com.dorrevo.bikerace.share.ShareTarget;

public class MoreShareTarget extends ShareTarget {

    private Activity activity;

    public MoreShareTarget(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public boolean isAvailable() {
        BikeRaceApplication app = (BikeRaceApplication) activity.getApplication();
        return app.isMoreShareAvailable();
    }

    @Override
    protected void sendShare(String messageText, String messageSubject, String url) {
        // Availability is checked again at send time, even though the factory already filtered on
        // it.
        if (isAvailable()) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // Only the message text is attached. The URL is already inside it, and the subject is
            // not added as an extra.
            intent.putExtra(Intent.EXTRA_TEXT, messageText);
            // The subject becomes the chooser's title. The chooser is started from the stored
            // context without a request code, so no result comes back.
            context.startActivity(Intent.createChooser(intent, messageSubject));
            // Tracked once the chooser is started, whichever app the user then picks or if they
            // cancel.
            ErrorReporter.getInstance().trackShare("more");
        } else {
            showUnavailableDialog();
        }
    }

    private void showUnavailableDialog() {
        // The dialog is posted to the UI thread, so callers on other threads can reach it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    new ConfirmDialog(activity, context.getString(R.string.MultiplayerMain_MoreUnavailable), context.getString(R.string.General_OK), null).show();
                }
            }
        });
    }

    @Override
    public int getIconResId() {
        return R.drawable.sharicon_dots;
    }

    @Override
    public String getChannelName() {
        return "MORE";
    }
}
