package com.dorrevo.bikerace.giftcards;

import com.fastmotorrace.xgame.R;
import com.dorrevo.time.Clock;

/**
 * A gift card given to a new user. It can be used for a day after it was given; then, or earlier
 * when GiftCardManager finds the player no longer eligible, it expires.
 */
public class GiftCard {
    public enum GiftCardStatus {
        UNUSED,
        EXPIRED
    }

    public enum GiftCardValue {
        FIVE_DOLLARS,
        TEN_DOLLARS
    }

    static final long LIFETIME_MILLIS = 24 * 60 * 60 * 1000L;

    public final long createdTime;
    public final GiftCardValue value;
    private GiftCardStatus status;
    private String owner;

    GiftCard(GiftCardValue value, GiftCardStatus status, long createdTime, String owner) {
        this.value = value;
        this.status = status;
        this.createdTime = createdTime;
        this.owner = owner;
    }

    public boolean isAvailable() {
        return status == GiftCardStatus.UNUSED;
    }

    public void expire() {
        status = GiftCardStatus.EXPIRED;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public long getExpirationTime() {
        return createdTime + LIFETIME_MILLIS;
    }

    /**
     * The time left until the card expires; zero or less once it has.
     */
    public long getDelay() {
        return getExpirationTime() - Clock.now().getTime();
    }

    public int getIconResId() {
        return value == GiftCardValue.FIVE_DOLLARS ? R.drawable.gift_card_five : R.drawable.gift_card_ten;
    }

    GiftCardStatus getStatus() {
        return status;
    }

    String getOwner() {
        return owner;
    }
}
