package com.dorrevo.bikerace.giftcards;

import android.content.Context;

import com.fastmotorrace.xgame.R;
import com.eldatec.libs.notifications.NotificationInfo;
import com.eldatec.libs.notifications.NotificationManager;

/**
 * The gift card notifications: a new card ready, and a card about to expire. Each card value has
 * one code of each kind, so scheduling again replaces the earlier one. A delay that has already
 * run out is skipped.
 */
public class NotificationScheduler {
    private static final int NEW_CARD_CODE = 705100;
    private static final int EXPIRATION_CODE = 705200;

    private final Context context;

    public NotificationScheduler(Context context) {
        this.context = context.getApplicationContext();
    }

    public void scheduleNewCard(GiftCard.GiftCardValue value, long delay) {
        schedule(NEW_CARD_CODE + value.ordinal(), R.string.Notification_GiftCard_New, value, delay);
    }

    public void scheduleExpiration(GiftCard.GiftCardValue value, long delay) {
        schedule(EXPIRATION_CODE + value.ordinal(), R.string.Notification_GiftCard_Expiring, value, delay);
    }

    public void cancelAll() {
        for (GiftCard.GiftCardValue value : GiftCard.GiftCardValue.values()) {
            NotificationManager.getInstance().clearSchedules(Integer.toString(NEW_CARD_CODE + value.ordinal()));
            NotificationManager.getInstance().clearSchedules(Integer.toString(EXPIRATION_CODE + value.ordinal()));
        }
    }

    private void schedule(int code, int textId, GiftCard.GiftCardValue value, long delay) {
        if (delay <= 0) {
            return;
        }
        String amount = context.getString(value == GiftCard.GiftCardValue.FIVE_DOLLARS ? R.string.GiftCard_FiveDollars : R.string.GiftCard_TenDollars);
        NotificationManager.getInstance().notify(new NotificationInfo()
                .withCode(Integer.toString(code))
                .withText(context.getString(textId, amount))
                .withDelayInMillis(delay));
    }
}
