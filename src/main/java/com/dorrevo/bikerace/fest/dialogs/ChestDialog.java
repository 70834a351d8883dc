/*
 * Builds a PopupDialog for a garage chest and shows it through show. The subtitle depends on
 * whether the chest takes only the active bike, and the message line carries its reward.
 */
package com.dorrevo.bikerace.fest.dialogs;

import android.app.Activity;
import android.view.View;

import com.dorrevo.bikerace.fest.FestData;
import com.fastmotorrace.xgame.R;

/**
 * A chest of the garage: what it may hold, and the buttons to see the catalog or claim it.
 */
public class ChestDialog {
    private final PopupDialog dialog;

    public ChestDialog(Activity activity, FestData.Chest chest, View.OnClickListener catalog, View.OnClickListener claim) {
        // Both buttons close the dialog before their listener runs and show no gem icon; only the
        // claim button, the second one, is highlighted.
        dialog = new PopupDialog.Builder(activity)
                .setTexts(activity.getString(R.string.Fest_Chest_Title),
                        activity.getString(chest.isActiveOnly() ? R.string.Fest_Chest_ActiveOnly : R.string.Fest_Chest_AnyBike),
                        activity.getString(R.string.Fest_Chest_Reward, chest.getReward()))
                .addButton(1, true, false, activity.getString(R.string.Fest_Chest_Catalog), catalog, false)
                .addButton(2, true, false, activity.getString(R.string.Fest_Chest_Claim), claim, true)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
