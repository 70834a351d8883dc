package com.dorrevo.bikerace.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dorrevo.bikerace.dialogs.ConfirmDialog;
import com.fastmotorrace.xgame.R;

/**
 * The shop screen, opened with the offer to show and the activity to go back to. Callers finish
 * themselves when they open it, so going back starts that activity again with the same extras.
 */
public class ShopActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(getTitleId());
        setContentView(title);
    }

    protected int getTitleId() {
        return R.string.Shop_Title;
    }

    /**
     * The shop's purchase messages, for screens that sell on their own: billing unavailable,
     * purchase failed or canceled. Other ids get no dialog.
     */
    public static Dialog createDialog(Activity activity, int id, Bundle args) {
        int message;
        if (id == BaseActivity.DialogType.BILLING_UNAVAILABLE.ordinal()) {
            message = R.string.Shop_BillingUnavailable;
        } else if (id == BaseActivity.DialogType.PURCHASE_FAILED.ordinal()) {
            message = R.string.Shop_PurchaseFailed;
        } else if (id == BaseActivity.DialogType.PURCHASE_CANCELED_BY_USER.ordinal()) {
            message = R.string.Shop_PurchaseCanceledByUser;
        } else {
            return null;
        }
        return new ConfirmDialog(activity, activity.getString(message), activity.getString(R.string.General_OK), null);
    }

    /**
     * Called after a purchase made outside the shop. The shop reads what is owned each time it
     * opens, so nothing is kept that would need refreshing.
     */
    public static void refreshItems() {
    }

    @Override
    public void onBackPressed() {
        Bundle extras = getIntent().getExtras();
        Class<?> returnTo = new ActivityExtras.ExtrasReader(extras).getReturnToActivity();
        Intent intent = new Intent(this, returnTo != null ? returnTo : MainActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
        finish();
    }
}
