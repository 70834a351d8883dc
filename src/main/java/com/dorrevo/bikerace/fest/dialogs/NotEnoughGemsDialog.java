package com.dorrevo.bikerace.fest.dialogs;

import android.app.Activity;
import android.view.View;

import com.fastmotorrace.xgame.R;

/**
 * Says how many gems are missing and offers the gem pack that covers them.
 */
public class NotEnoughGemsDialog {
    private final PopupDialog dialog;

    public NotEnoughGemsDialog(Activity activity, int required, int gemCount, View.OnClickListener buy) {
        dialog = new PopupDialog.Builder(activity)
                .setTexts(activity.getString(R.string.Fest_NotEnoughGems, required), null, null)
                .addButton(1, true, true, activity.getString(R.string.Fest_NotEnoughGems_Buy, gemCount), buy, true)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
