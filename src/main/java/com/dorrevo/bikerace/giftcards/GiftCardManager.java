/*
 * Hands out at most two timed gift cards, keeps them in a persistent store and decides which are
 * still available. The first card is built from the app start time and the second from the first
 * card's creation time. refreshCards expires any card when the user is ineligible, has no
 * qualifying bike, subscribes or can be shown the VIP offer, or when the card's delay has run out.
 * A Handler posts one refresh per available card for when its delay ends and then notifies the
 * single listener, while a notification scheduler sets new-card and reminder alarms.
 */
package com.dorrevo.bikerace.giftcards;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.dorrevo.bikerace.AppRemoteConfig;
import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.GameConfig;
import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.bikerace.tracking.LevelTracker;
import com.dorrevo.bikerace.vip.VipManager;
import com.dorrevo.time.Clock;
import com.dorrevo.engine.storage.PrefsCommitter;

import java.util.ArrayList;

public class GiftCardManager {
    private static GiftCardManager instance;
    private static boolean initialized;

    private Context context;
    private ErrorReporter gameState;
    private Handler handler;
    private GiftCardStore store;
    private GiftCardFactory factory;
    private GiftCardListener listener;
    private ArrayList<GiftCard> giftCards;
    /**
     * Read once from preferences in loadPreferences; refreshSchedule and canClaimGiftCard act only
     * when it is true.
     */
    private boolean isNewUser;
    private long startTime;
    private AppRemoteConfig remoteConfig;
    private NotificationScheduler alarmScheduler;

    // Reminder lead time before a card expires: two hours.
    private long cooldownMillis = 2 * 60 * 60 * 1000L;

    static {
        initialized = false;
    }

    /*****************************
     * Public methods.
     *****************************/

    private GiftCardManager(Context context, long startTime) {
        this.context = null;
        this.gameState = null;

        if(context == null) {
            throw new IllegalArgumentException("Application cannot be null!");
        }

        this.context = context.getApplicationContext();
        gameState = ErrorReporter.getInstance();
        giftCards = new ArrayList<GiftCard>();
        store = new GiftCardStore(context, startTime);
        giftCards = store.load();
        factory = new GiftCardFactory();
        this.startTime = startTime;
        remoteConfig = AppRemoteConfig.getInstance();
        handler = new Handler();
        alarmScheduler = new NotificationScheduler(context);
        // Order matters: remoteConfig and the loaded cards must be set before refreshCards, which
        // calls isEligible and may expire cards, and handler must exist before rescheduleCallbacks
        // posts tasks.
        loadPreferences();
        refreshCards();
        rescheduleCallbacks();
    }

    public static GiftCardManager getInstance() {
        // Throws only when there is no instance and the initialized flag is false.
        if (instance == null && !initialized) {
            throw new IllegalStateException("Call init() first!");
        }

        return instance;
    }

    public static void init(Context context, long startTime) {
        if (instance == null) {
            synchronized (GiftCardManager.class) {
                if (instance == null) {
                    instance = new GiftCardManager(context, startTime);
                }
            }
        }
    }

    public void cancelNotifications() {
        alarmScheduler.cancelAll();
    }

    /*
     * Return an unclaimed gift card if there's one available.
     */
    public GiftCard getAvailableGiftCard() {
        VipManager vipManager = VipManager.getInstance();
        // Subscribers and users who can still be shown the VIP offer never get a card.
        if(vipManager.canShowOffer() || vipManager.isSubscriber()) {
            return null;
        }

        // Expires stale cards first so the loop only sees cards that are still available; the
        // first such card in list order is returned.
        refreshCards();

        for (GiftCard card: giftCards) {
            if(card.isAvailable()) {
                return card;
            }
        }

        return null;
    }

    /**
     * Unlike the single-card getter, this does not refresh first, so it reflects card states as
     * last stored or refreshed.
     */
    public ArrayList<GiftCard> getAvailableGiftCards() {
        ArrayList<GiftCard> availableGiftCards = new ArrayList<>();
        for (GiftCard card: giftCards) {
            if(card.isAvailable()) {
                availableGiftCards.add(card);
            }
        }

        return availableGiftCards;
    }

    /*
     * Creates a new gift card and returns the claimed card.
     */
    public GiftCard claimGiftCard(int worldNumber, int starCount) {
        // Forced creation adds and saves the card. The result is null when no card can be made or
        // the user has no qualifying bike; in the latter case the added card is already expired.
        return createGiftCard(worldNumber, starCount, true);
    }

    /*
     * Return true if there's at least one gift card available.
     */
    public Boolean hasAvailableGiftCard() {
        refreshCards();

        for (GiftCard card : giftCards) {
            if (card.isAvailable()) {
                return true;
            }
        }

        return false;
    }

    public void clearListener() {
        this.listener = null;
    }

    public void refreshSchedule() {
        // Alarms are scheduled only for an eligible new user with a qualifying bike and no VIP
        // offer or subscription.
        if (!isEligible() || !isNewUser || !hasPowerUp()) {
            return;
        }

        scheduleNewCard();
        scheduleExpirations();
    }

    public void setListener(GiftCardListener listener) {
        this.listener = listener;
        rescheduleCallbacks();
    }

    public void setOwner(String owner) {
        for (GiftCard card : giftCards) {
            card.setOwner(owner);
        }

        store.save(giftCards);
    }

    public boolean canClaimGiftCard(int worldNumber, int starCount) {
        try {
            // A dry run with force false: nothing is added or saved, and any exception from the
            // checks counts as not claimable.
            return isNewUser && isEligible() && createGiftCard(worldNumber, starCount, false) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /*****************************
     * Private methods.
     *****************************/

    private void notifyListener() {
        if (listener != null) {
            listener.onChanged();
        }
    }

    private Runnable createRefreshTask() {
        return new Runnable() {
            @Override
            public void run() {
                // Runs on the handler after a card's delay; errors are reported rather than thrown
                // out of the handler.
                try {
                    refreshCards();
                    notifyListener();
                } catch (Exception e) {
                    ErrorReporter.getInstance().reportError(e);
                }
            }
        };
    }

    private GiftCard createGiftCard(int worldNumber, int starCount, boolean force) {
        VipManager vipManager = VipManager.getInstance();

        if(vipManager.canShowOffer() || vipManager.isSubscriber()) {
            return null;
        }

        GiftCard newCard = null;

        // Only the first two cards are ever created: with two or more stored cards newCard stays
        // null and nothing changes.
        if (giftCards.size() == 0) {
            newCard = factory.create(context, GiftCard.GiftCardStatus.UNUSED, Clock.now().getTime(), startTime, worldNumber, starCount);
        } else if (giftCards.size() == 1) {
            long previousGiftCardCreateTime = giftCards.get(0).createdTime;
            newCard = factory.createSecond(context, GiftCard.GiftCardStatus.UNUSED, Clock.now().getTime(), previousGiftCardCreateTime, worldNumber, starCount);
        }

        if(newCard == null) {
            return null;
        }

        if(force) {
            giftCards.add(newCard);
        }

        GiftCard result = null;
        // Without a qualifying bike the card is expired immediately; when forced it is still
        // stored, so it counts toward the two-card limit.
        if(hasPowerUp()) {
            result = newCard;
        } else {
            newCard.expire();
        }

        if(force) {
            store.save(giftCards);
            rescheduleCallbacks();
            notifyListener();
        }

        return result;
    }

    private boolean hasPowerUp() {
        VipManager vipManager = VipManager.getInstance();
        GameProgress gameProgress = GameProgress.getInstance();

        // True only when the VIP offer cannot be shown, the user is not a subscriber, and at least
        // one of the GHOST, SUPER or ULTRA bikes is unlocked.
        return !vipManager.canShowOffer()
                && !vipManager.isSubscriber()
                && (gameProgress.isUnlocked(Bike.BikeType.GHOST)
                || gameProgress.isUnlocked(Bike.BikeType.SUPER)
                || gameProgress.isUnlocked(Bike.BikeType.ULTRA));
    }

    private void refreshCards() {
        for (GiftCard card : giftCards) {
            // Each condition is checked per card; for example, a card whose getDelay returns 0 or
            // less is expired even for an eligible user. The list is saved even when nothing
            // changed.
            if(!isEligible() || card.getDelay() <= 0 || !hasPowerUp()) {
                card.expire();
            }
        }

        store.save(giftCards);
    }

    private void scheduleExpirations() {
        ArrayList<GiftCard> availableGiftCards = this.getAvailableGiftCards();
        for (GiftCard card : availableGiftCards)
        {
            if(!card.isAvailable()) {
                continue;
            }

            long expirationTime = card.getExpirationTime();
            // The reminder fires cooldownMillis before expiry: a card expiring in 5 hours gives a
            // delay of 5 - 2 = 3 hours.
            long delayWithReminder = expirationTime - this.cooldownMillis - Clock.now().getTime();
            alarmScheduler.scheduleExpiration(card.value, delayWithReminder);
        }
    }

    private void scheduleNewCard() {
        if (giftCards.size() == 0) {
            long delay = remoteConfig.getGiftCardDelay(GiftCard.GiftCardValue.FIVE_DOLLARS);
            // Converts the configured delay into time remaining from now: with a 24-hour delay and
            // a start 10 hours ago, the alarm is set 14 hours ahead.
            delay = (startTime + delay) - Clock.now().getTime();
            alarmScheduler.scheduleNewCard(GiftCard.GiftCardValue.FIVE_DOLLARS, delay);
        } else if (giftCards.size() == 1) {
            long delay = remoteConfig.getGiftCardDelay(GiftCard.GiftCardValue.TEN_DOLLARS);
            delay = (giftCards.get(0).createdTime + delay) - Clock.now().getTime();
            alarmScheduler.scheduleNewCard(GiftCard.GiftCardValue.TEN_DOLLARS, delay);
        }
    }

    private void loadPreferences() {
        // A user counts as new by default only when the reported session count is zero; once
        // written back below, the stored value wins on later launches.
        boolean isNewUser_default = gameState.getSessionCount() == 0 ? true : false;
        SharedPreferences preferences = context.getSharedPreferences("com.tofreegames.bikerace.gftCardManager", Context.MODE_PRIVATE);

        isNewUser = preferences.getBoolean("IS_NEW_USER", isNewUser_default);

        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putBoolean("IS_NEW_USER", isNewUser);
        prefsEditor.apply();

        PrefsCommitter.commit(preferences);
    }

    private void rescheduleCallbacks() {
        // Clears every pending callback first, so repeated calls never stack duplicate refresh
        // tasks.
        handler.removeCallbacksAndMessages(null);
        for (GiftCard card : giftCards) {
            long delay = card.getDelay();
            if(card.isAvailable()) {
                handler.postDelayed(createRefreshTask(), delay);
            }
        }
    }

    private boolean isEligible() {
        // Tiers 1 to 3 are excluded from gift cards.
        String gameId = GameConfig.SettingsKey.getPricingTestId();
        int worldTier = LevelTracker.getInstance().getTestGroup(gameId);
        boolean inExcludedTier = worldTier == 1
                || worldTier == 2
                || worldTier == 3;

        return !inExcludedTier && remoteConfig.isEnabled();
    }

    /*
     * Inner classes/interfaces.
     */
    public interface GiftCardListener {
        void onChanged();
    }
}
