package com.dorrevo.bikerace.giftcards;

import android.content.Context;

import com.dorrevo.bikerace.AppRemoteConfig;

/**
 * Makes the two gift cards: the five-dollar card once its delay from the start has passed, the
 * ten-dollar card once its delay from the first card has. Before that it returns null.
 */
public class GiftCardFactory {

    public GiftCard create(Context context, GiftCard.GiftCardStatus status, long now, long startTime, int worldNumber, int starCount) {
        return createAfter(GiftCard.GiftCardValue.FIVE_DOLLARS, status, now, startTime);
    }

    public GiftCard createSecond(Context context, GiftCard.GiftCardStatus status, long now, long previousCreatedTime, int worldNumber, int starCount) {
        return createAfter(GiftCard.GiftCardValue.TEN_DOLLARS, status, now, previousCreatedTime);
    }

    private GiftCard createAfter(GiftCard.GiftCardValue value, GiftCard.GiftCardStatus status, long now, long from) {
        if (now < from + AppRemoteConfig.getInstance().getGiftCardDelay(value)) {
            return null;
        }
        return new GiftCard(value, status, now, null);
    }
}
