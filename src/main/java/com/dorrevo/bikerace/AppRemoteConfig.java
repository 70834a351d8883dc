/*
 * Wraps one RemoteConfig in a lazily created singleton and exposes typed getters over it. Every
 * getter goes through flag, number or value, which read the raw fetched object for a key and put
 * the given default in its place when it is missing or of the wrong kind. Listeners and start/stop
 * are forwarded straight to the shared RemoteConfig, so anyone who registers here is notified by
 * that same object. Numeric keys come back as double and are narrowed by each getter's cast, so a
 * fetched 3.7 for an int getter yields 3.
 */
package com.dorrevo.bikerace;

import com.dorrevo.bikerace.giftcards.GiftCard;
import com.dorrevo.bikerace.promotions.PromotionManager;
import com.dorrevo.bikerace.rewards.BikeReward;
import com.eldatec.libs.remoteconfig.RemoteConfig;
import com.eldatec.libs.remoteconfig.UpdateListener;

/**
 * The game's remotely tunable settings. Each getter reads its key from the remote config and
 * falls back to the release default written beside it; times are in milliseconds since the epoch,
 * durations in milliseconds.
 */
public class AppRemoteConfig {

    /**
     * 3,600,000 ms; DAY is 24 of these, 86,400,000 ms, and both are computed in long arithmetic
     * because of the L suffixes.
     */
    private static final long HOUR = 60L * 60L * 1000L;
    private static final long DAY = 24L * HOUR;

    /**
     * One Gson shared by every conversion in value(), used only to re-read fetched objects as the
     * requested type.
     */
    private static final com.google.gson.Gson GSON = new com.google.gson.Gson();

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AppRemoteConfig instance;

    /**
     * The single RemoteConfig that every getter, listener and start/stop call goes through.
     */
    private final RemoteConfig remoteConfig = new RemoteConfig();

    private AppRemoteConfig() {
    }

    /**
     * Synchronized, so two threads calling it first at the same moment still get one instance and
     * therefore one RemoteConfig.
     */
    public static synchronized AppRemoteConfig getInstance() {
        if (instance == null) {
            instance = new AppRemoteConfig();
        }
        return instance;
    }

    /**
     * Gives direct access to the underlying object, for keys that have no typed getter here.
     */
    public RemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    public void addListener(UpdateListener listener) {
        remoteConfig.addListener(listener);
    }

    public void removeListener(UpdateListener listener) {
        remoteConfig.removeListener(listener);
    }

    /**
     * Updates run while a screen that shows remote values is started.
     */
    public void startUpdates() {
        remoteConfig.start();
    }

    /**
     * Pairs with startUpdates; both only forward to the shared RemoteConfig.
     */
    public void stopUpdates() {
        remoteConfig.stop();
    }

    public boolean isBotsEnabled() {
        return flag("bots_enabled", true);
    }

    public boolean isBotMatchEnabled() {
        return flag("bot_match_enabled", true);
    }

    public int getBotMatchLimit() {
        // Truncated toward zero by the int cast; a fetched string or boolean gives the default 3.
        return (int) number("bot_match_limit", 3);
    }

    public long[] getBotResponseDelays() {
        // Defaults are 1, 5 and 15 minutes. A fetched JSON list of numbers is converted through
        // Gson, and a list that can't be read as longs falls back to these.
        return value("bot_response_delays", long[].class, new long[] { 60000L, 300000L, 900000L });
    }

    public long getBotMinDelay() {
        // Default is 30 seconds; the maximum below defaults to 2 hours, 7,200,000 ms.
        return (long) number("bot_min_delay", 30000L);
    }

    public long getBotMaxDelay() {
        return (long) number("bot_max_delay", 7200000L);
    }

    public float getBotWinChance() {
        // Read as double and narrowed to float; the default 0.5 survives the round trip exactly.
        return (float) number("bot_win_chance", 0.5f);
    }

    /**
     * The random-match queues, each with the progress bounds of its players; by default one queue
     * for everybody.
     */
    public com.dorrevo.bikerace.multiplayer.MultiplayerQueue.QueueSlot[] getMultiplayerQueues() {
        // A fetched JSON array is mapped into QueueSlot objects field by field by Gson. Any
        // conversion error returns the single default slot, whose two bounds are both
        // Integer.MAX_VALUE.
        return value("multiplayer_queues", com.dorrevo.bikerace.multiplayer.MultiplayerQueue.QueueSlot[].class,
                new com.dorrevo.bikerace.multiplayer.MultiplayerQueue.QueueSlot[] {
                        new com.dorrevo.bikerace.multiplayer.MultiplayerQueue.QueueSlot("multiplayer",
                                new com.dorrevo.bikerace.multiplayer.MultiplayerQueue.QueueBounds(Integer.MAX_VALUE, Integer.MAX_VALUE)) });
    }

    public long getPokeDelay() {
        // Default is 4 hours, 14,400,000 ms.
        return (long) number("poke_delay", 4 * HOUR);
    }

    public int getCustomLevelsOfferAmount() {
        return (int) number("custom_levels_offer_amount", 5);
    }

    public int getDuelUnlockLevel() {
        return (int) number("duel_unlock_level", 10);
    }

    public boolean isEmergencyLockEnabled() {
        return flag("emergency_lock_enabled", false);
    }

    public String getEmergencyLockMessage() {
        // Never null here: a missing key, a JSON null or a failed conversion all give the empty
        // default.
        return value("emergency_lock_message", String.class, "");
    }

    public boolean isFestEnabled() {
        return flag("fest_enabled", true);
    }

    public boolean isFestBlocked() {
        return flag("fest_blocked", false);
    }

    public boolean isFestUpdateRequired() {
        return flag("fest_update_required", false);
    }

    public long getFestEndTime() {
        // 0 when the key is absent, as for every start and end time in this class.
        return (long) number("fest_end_time", 0L);
    }

    public int getFirstFestThreshold() {
        // The two fest thresholds default to 10 and 20.
        return (int) number("fest_first_threshold", 10);
    }

    public int getSecondFestThreshold() {
        return (int) number("fest_second_threshold", 20);
    }

    public boolean isBikeFestTimerEnabled() {
        return flag("bike_fest_timer_enabled", true);
    }

    public boolean isLevelClaimBadgeEnabled() {
        return flag("level_claim_badge_enabled", true);
    }

    public boolean isWorldCupEnabled() {
        return flag("world_cup_enabled", false);
    }

    public long getWorldCupEndTime() {
        return (long) number("world_cup_end_time", 0L);
    }

    public int getMinLevelReached() {
        return (int) number("world_cup_min_level", 10);
    }

    public long getFirstPeriodDuration() {
        // Default is 7 days, 604,800,000 ms, the same as the second period's offset and length
        // below.
        return (long) number("world_cup_first_period", 7 * DAY);
    }

    public long getSecondPeriodStartOffset() {
        return (long) number("world_cup_second_period_offset", 7 * DAY);
    }

    public long getSecondPeriodDuration() {
        return (long) number("world_cup_second_period", 7 * DAY);
    }

    public boolean isLastCallDisabled() {
        return flag("world_cup_last_call_disabled", false);
    }

    public boolean isHalloweenDisabled() {
        return flag("halloween_disabled", false);
    }

    public long getHalloweenStartTime() {
        return (long) number("halloween_start_time", 0L);
    }

    public long getHalloweenEndTime() {
        return (long) number("halloween_end_time", 0L);
    }

    public String getHalloweenEventName() {
        // The default display name is used when the key is absent; a fetched number is turned into
        // its text by Gson rather than rejected.
        return value("halloween_event_name", String.class, "Halloween");
    }

    public boolean isThanksgivingDisabled() {
        return flag("thanksgiving_disabled", false);
    }

    public long getThanksgivingStartTime() {
        return (long) number("thanksgiving_start_time", 0L);
    }

    public long getThanksgivingEndTime() {
        return (long) number("thanksgiving_end_time", 0L);
    }

    public String getThanksgivingEventName() {
        return value("thanksgiving_event_name", String.class, "Thanksgiving");
    }

    public boolean isSantaDisabled() {
        return flag("santa_disabled", false);
    }

    public long getSantaStartTime() {
        return (long) number("santa_start_time", 0L);
    }

    public long getSantaEndTime() {
        return (long) number("santa_end_time", 0L);
    }

    public String getSantaEventName() {
        return value("santa_event_name", String.class, "Santa");
    }

    public boolean isSantaHogDisabled() {
        return flag("santa_hog_disabled", false);
    }

    public long getSantaHogStartTime() {
        return (long) number("santa_hog_start_time", 0L);
    }

    public long getSantaHogEndTime() {
        return (long) number("santa_hog_end_time", 0L);
    }

    public String getSantaHogEventName() {
        return value("santa_hog_event_name", String.class, "Santa Hog");
    }

    public boolean isEasterDisabled() {
        return flag("easter_disabled", false);
    }

    public long getEasterStartTime() {
        return (long) number("easter_start_time", 0L);
    }

    public long getEasterEndTime() {
        return (long) number("easter_end_time", 0L);
    }

    public String getEasterEventName() {
        return value("easter_event_name", String.class, "Easter");
    }

    public boolean isSuperBowlDisabled() {
        return flag("super_bowl_disabled", false);
    }

    public long getSuperBowlStartTime() {
        return (long) number("super_bowl_start_time", 0L);
    }

    public long getSuperBowlEndTime() {
        return (long) number("super_bowl_end_time", 0L);
    }

    public String getSuperBowlEventName() {
        return value("super_bowl_event_name", String.class, "Super Bowl");
    }

    public boolean isJulyFourthDisabled() {
        return flag("july_fourth_disabled", false);
    }

    public long getJulyFourthStartTime() {
        return (long) number("july_fourth_start_time", 0L);
    }

    public long getJulyFourthEndTime() {
        return (long) number("july_fourth_end_time", 0L);
    }

    public String getJulyFourthEventName() {
        return value("july_fourth_event_name", String.class, "July 4th");
    }

    public boolean isValentinesDisabled() {
        return flag("valentines_disabled", false);
    }

    public long getValentinesStartTime() {
        return (long) number("valentines_start_time", 0L);
    }

    public long getValentinesEndTime() {
        return (long) number("valentines_end_time", 0L);
    }

    public String getValentinesEventName() {
        return value("valentines_event_name", String.class, "Valentine's Day");
    }

    public long getPromotionStartTime() {
        // Defaults to 0 like the start time above, so an unconfigured promotion has both bounds at
        // 0.
        return (long) number("promotion_start_time", 0L);
    }

    public long getPromotionEndTime() {
        return (long) number("promotion_end_time", 0L);
    }

    public String getPromotionName() {
        return value("promotion_name", String.class, "");
    }

    public String getPromotionDescription() {
        return value("promotion_description", String.class, "");
    }

    public String getPromotionUnavailableMessage() {
        return value("promotion_unavailable_message", String.class, "");
    }

    public Bike.BikeType[] getPromotionDefaultBikes() {
        // There is no default list: null is returned until the config supplies one, so callers
        // must handle it.
        return value("promotion_default_bikes", Bike.BikeType[].class, null);
    }

    /**
     * Null unless the promoted bikes are overridden.
     */
    public Bike.BikeType[] getPromotionOverrideBikes() {
        return value("promotion_override_bikes", Bike.BikeType[].class, null);
    }

    public PromotionManager.PromotionType getPromotionType() {
        // Gson maps a fetched string to the enum constant with that name. An unknown name converts
        // to null, which value() turns into the null default.
        return value("promotion_type", PromotionManager.PromotionType.class, null);
    }

    public boolean isRatingEnabled() {
        return flag("rating_enabled", true);
    }

    public int getRatingThreshold() {
        return (int) number("rating_threshold", 30);
    }

    public boolean isReminderEnabled() {
        return flag("reminder_enabled", true);
    }

    public int[] getReminderDays() {
        // Default days are 1, 3 and 7.
        return value("reminder_days", int[].class, new int[] { 1, 3, 7 });
    }

    public int getPointsPerStar() {
        return (int) number("reward_points_per_star", 1);
    }

    public int getRewardPoints() {
        // Default is 5, alongside 1 point per star above.
        return (int) number("reward_points", 5);
    }

    /**
     * The bikes the reward track unlocks, in order, with the points each costs.
     */
    public BikeReward[] getBikeRewards() {
        // The default track is KIDS for 30 points, RETRO for 60 and COP for 90. A fetched array
        // replaces it whole; entries are not merged with the defaults.
        return value("reward_bikes", BikeReward[].class, new BikeReward[] {
                new BikeReward(Bike.BikeType.KIDS, 30),
                new BikeReward(Bike.BikeType.RETRO, 60),
                new BikeReward(Bike.BikeType.COP, 90) });
    }

    /**
     * The bike given to a player who signs in, or null for none.
     */
    public Bike.BikeType getBikeType() {
        return value("login_bike", Bike.BikeType.class, null);
    }

    /**
     * The bike the test drive offers, and how long a trial of it lasts.
     */
    public Bike.BikeType getTestDriveBike() {
        // Defaults to SUPER rather than null, so this getter always returns a bike even when the
        // key is missing or unreadable.
        return value("test_drive_bike", Bike.BikeType.class, Bike.BikeType.SUPER);
    }

    public long getTestDriveDuration() {
        // Default is one hour, 3,600,000 ms; the ticket and VIP intervals below default to one
        // day.
        return (long) number("test_drive_duration", HOUR);
    }

    public long getTicketDuration() {
        return (long) number("ticket_duration", DAY);
    }

    public boolean isVipOfferEnabled() {
        return flag("vip_offer_enabled", true);
    }

    public long getVipOfferInterval() {
        return (long) number("vip_offer_interval", DAY);
    }

    public int getVipReminderThreshold() {
        return (int) number("vip_reminder_threshold", 3);
    }

    public String getVipOfferTitle() {
        return value("vip_offer_title", String.class, "");
    }

    public String getVipOfferMessage() {
        return value("vip_offer_message", String.class, "");
    }

    public String getVipSubscription0Format() {
        // Each default format holds a single %s placeholder, as do the monthly and yearly ones.
        return value("vip_subscription0_format", String.class, "%s / week");
    }

    public String getVipSubscription1Format() {
        return value("vip_subscription1_format", String.class, "%s / month");
    }

    public String getVipSubscription2Format() {
        return value("vip_subscription2_format", String.class, "%s / year");
    }

    /**
     * How long after the start the first card comes, and after the first card the second.
     */
    public long getGiftCardDelay(GiftCard.GiftCardValue value) {
        // Only FIVE_DOLLARS reads its own key, with a default of 2 days, 172,800,000 ms. Every
        // other value, null included, falls through to the ten-dollar key and its 7-day default.
        if (value == GiftCard.GiftCardValue.FIVE_DOLLARS) {
            return (long) number("gift_card_five_delay", 2 * DAY);
        }
        return (long) number("gift_card_ten_delay", 7 * DAY);
    }

    /**
     * Whether gift cards are offered.
     */
    public boolean isEnabled() {
        return flag("gift_cards_enabled", true);
    }

    public boolean isLanguageChoiceEnabled() {
        return flag("language_choice_enabled", true);
    }

    public boolean isRankingEnabled() {
        return flag("ranking_enabled", true);
    }

    public boolean isRankingReportEnabled() {
        return flag("ranking_report_enabled", true);
    }

    public long getRankingEventEndTime() {
        return (long) number("ranking_event_end_time", 0L);
    }

    public boolean isShareEnabled() {
        return flag("share_enabled", true);
    }

    private boolean flag(String key, boolean def) {
        // Only a Boolean counts: a fetched "true" string or a 1 yields the default.
        Object v = remoteConfig.get(key);
        return v instanceof Boolean ? (Boolean) v : def;
    }

    private double number(String key, double def) {
        // Any Number subtype is widened to double; a string such as "5" is not parsed and gives
        // the default.
        Object v = remoteConfig.get(key);
        return v instanceof Number ? ((Number) v).doubleValue() : def;
    }

    /**
     * A value fetched as JSON (a list, a name, an object) is read as the type asked for; one that
     * doesn't fit gives the default.
     */
    private <T> T value(String key, Class<T> type, T def) {
        Object v = remoteConfig.get(key);
        // A missing value and a value that is already of the requested type both skip Gson.
        if (v == null || type.isInstance(v)) {
            return v == null ? def : type.cast(v);
        }
        try {
            // Round-trips through a JSON tree, so for example a List holding 1, 3 and 7 becomes an
            // int[]. A JSON null result falls back to def.
            T converted = GSON.fromJson(GSON.toJsonTree(v), type);
            return converted == null ? def : converted;
        } catch (RuntimeException e) {
            return def;
        }
    }
}
