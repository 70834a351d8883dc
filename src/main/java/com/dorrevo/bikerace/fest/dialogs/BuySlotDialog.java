/*
 * Builds a PopupDialog offering two gem-priced packs of garage slots; open shows it. The subtitle
 * formats bikeCount and capacity into a string resource.
 */
package com.dorrevo.bikerace.fest.dialogs;

import android.app.Activity;
import android.view.View;

import com.fastmotorrace.xgame.R;

/**
 * Offers two packs of garage slots for gems.
 */
public class BuySlotDialog {
    private final PopupDialog dialog;

    public BuySlotDialog(Activity activity, int capacity, int bikeCount, int slotsA, int priceA, View.OnClickListener buyA,
                         int slotsB, int priceB, View.OnClickListener buyB) {
        // Both offer buttons close the dialog before their listener runs, show the gem icon and
        // are highlighted; the message line is left out because it is null.
        dialog = new PopupDialog.Builder(activity)
                .setTexts(activity.getString(R.string.Fest_Slot_Buy_Title), activity.getString(R.string.Fest_Slot_Buy_Count, bikeCount, capacity), null)
                .addButton(1, true, true, activity.getString(R.string.Fest_Slot_Buy_Offer, slotsA, priceA), buyA, true)
                .addButton(2, true, true, activity.getString(R.string.Fest_Slot_Buy_Offer, slotsB, priceB), buyB, true)
                .create();
    }

    public void open() {
        dialog.show();
    }
}
