/*
 * Keeps the player's progress in one private SharedPreferences file behind a lazily created
 * singleton; init must run before getInstance, which throws otherwise. Values sit under flat keys
 * built from a fixed prefix plus world, level or bike numbers, such as stars_2_5, and the counting
 * methods walk every saved entry and pick out theirs by prefix. Setters queue their writes with
 * apply, so a read right after a write sees the new value, and save waits until they are on disk.
 * Mode unlocks combine a stored flag with thresholds from LevelRules and AppRemoteConfig, and
 * choosing a bike notifies the registered listeners.
 */
package com.dorrevo.bikerace;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import com.dorrevo.engine.storage.PrefsCommitter;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide singleton holding the player's saved progress: stars per level, unlocked levels,
 * worlds and bikes, the selected bike, coins, wins, flags and the options toggles. Every value
 * lives in its own private preferences file, so it survives a restart.
 */
public class GameProgress {

    /**
     * Told about the bike the player chose, each time one is chosen.
     */
    public interface BikeUsageListener {
        void onBikeUsed(Bike.BikeType bikeType);
    }

    private static final String PREFS_NAME = "com.dorrevo.bikerace.progress";

    /**
     * stars_ and level_ are followed by world_level, world_ by the world number, and bike_ by the
     * BikeType's ordinal. Every key under stars_ must hold an int, because getLevel,
     * getNotThreeStarsLevelCount and sumStars cast each of those values to Integer. No other key
     * may begin with stars_.
     */
    private static final String kStarsPrefix = "stars_";
    private static final String kLevelPrefix = "level_";
    private static final String kWorldPrefix = "world_";
    private static final String kBikePrefix = "bike_";
    private static final String kSelectedBike = "selected_bike";
    private static final String kWins = "wins";
    private static final String kMultiplayerUnlocked = "multiplayer_unlocked";
    private static final String kTournamentUnlocked = "tournament_unlocked";
    private static final String kDuelUnlocked = "duel_unlocked";
    private static final String kPayingUser = "paying_user";
    private static final String kOfferPurchased = "offer_purchased";
    private static final String kFacebookId = "facebook_id";
    private static final String kMusic = "music";
    private static final String kSoundFx = "sound_fx";
    private static final String kSingleGhost = "single_ghost";
    private static final String kFourDigits = "four_digits";
    private static final String kPush = "push";
    private static final String kRoomsNotification = "rooms_notification";
    private static final String kLanguageChosen = "language_chosen";
    private static final String kLanguagePromptShown = "language_prompt_shown";
    private static final String kMainMenuFlag = "main_menu_flag";
    private static final String kSmsInvites = "sms_invites";
    private static final String kEmailInvites = "email_invites";

    // Accounts of the outside services, as the local stand-ins know them.
    private static final String SUPPORT_REPO_NAME = "bikerace";
    private static final String SUPPORT_PROXY_USER = "bikerace-support";
    private static final String SUPPORT_PROXY_KEY = "bikerace-support-key";
    private static final String GCM_PROJECT_NUMBER = "000000000000";
    private static final String SIGNING_SECRET = "bikerace-signup-secret";

    /**
     * Read and written only under the class lock, in init and getInstance.
     */
    private static GameProgress instance = null;

    private final Context context;
    private final SharedPreferences prefs;
    /**
     * Copy-on-write, so a listener may be added while setSelectedBike is walking the list; that
     * walk sees the list as it was when it began.
     */
    private final List<BikeUsageListener> bikeUsageListeners = new CopyOnWriteArrayList<BikeUsageListener>();

    private GameProgress(Context context) {
        // Holds the application context rather than the caller's, so the singleton keeps no
        // activity alive.
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the first call creates the instance. Later contexts are ignored.
     */
    public static void init(Context context) {
        synchronized (GameProgress.class) {
            if (instance == null) {
                instance = new GameProgress(context);
            }
        }
    }

    public static GameProgress getInstance() {
        synchronized (GameProgress.class) {
            if (instance == null)
                throw new IllegalStateException("Call init() first!");

            return instance;
        }
    }

    /**
     * Base64 bytes to the raw bytes they stand for.
     */
    public static byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.DEFAULT);
    }

    /**
     * Each setter already queues its write; this waits until they are on disk.
     */
    public void save() {
        PrefsCommitter.commit(prefs);
    }

    //**********************************************
    //* Stars and levels (1-based world and level numbers)
    //**********************************************

    /**
     * Keeps the best result: fewer stars than already saved change nothing.
     */
    public void setStars(int world, int level, int stars) {
        // getStars returns 0 for a level never saved, so any first result of one star or more is
        // stored. For example, with 2 saved, stars of 1 or 2 change nothing and stars of 3 stores
        // 3.
        if (stars > getStars(world, level)) {
            prefs.edit().putInt(kStarsPrefix + world + "_" + level, stars).apply();
        }
    }

    public int getStars(int world, int level) {
        return prefs.getInt(kStarsPrefix + world + "_" + level, 0);
    }

    public int getWorldStars(int world) {
        // The trailing underscore keeps world 1 from also summing world 10: stars_10_2 does not
        // start with stars_1_.
        return sumStars(kStarsPrefix + world + "_");
    }

    public int getTotalStars() {
        return sumStars(kStarsPrefix);
    }

    /**
     * The number of levels finished with at least one star.
     */
    public int getLevel() {
        int finished = 0;
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // setStars never saves 0, because 0 is not greater than the default of 0; the > 0 test
            // still skips any zero entry.
            if (entry.getKey().startsWith(kStarsPrefix) && ((Integer) entry.getValue()) > 0) {
                finished++;
            }
        }
        return finished;
    }

    /**
     * The first level of a world is always open; the others open one by one.
     */
    public boolean isLevelLocked(int world, int level) {
        // Level 1 needs no key. Any other level opens only once unlockLevel has stored true for
        // it; for example, world 2 level 3 reads level_2_3.
        return level > 1 && !prefs.getBoolean(kLevelPrefix + world + "_" + level, false);
    }

    public void unlockLevel(int world, int level) {
        prefs.edit().putBoolean(kLevelPrefix + world + "_" + level, true).apply();
    }

    /**
     * Levels opened but not finished yet.
     */
    public int getUnfinishedLevelCount() {
        int count = 0;
        // Counts only levels that have a saved level_ key, so the first level of a world, which is
        // open without one, is counted only if unlockLevel was called for it. The key's tail, such
        // as 2_3 from level_2_3, builds the matching stars_2_3 key.
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith(kLevelPrefix)) {
                String level = key.substring(kLevelPrefix.length());
                if (prefs.getInt(kStarsPrefix + level, 0) == 0) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Levels finished with one or two stars.
     */
    public int getNotThreeStarsLevelCount() {
        int count = 0;
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith(kStarsPrefix)) {
                int stars = (Integer) entry.getValue();
                if (stars > 0 && stars < 3) {
                    count++;
                }
            }
        }
        return count;
    }

    public boolean isWorldLocked(int world) {
        // Unlike levels, every world, including the first, stays locked until unlockWorld stores
        // its flag.
        return !prefs.getBoolean(kWorldPrefix + world, false);
    }

    public void unlockWorld(int world) {
        prefs.edit().putBoolean(kWorldPrefix + world, true).apply();
    }

    public boolean isTutorialActive() {
        // True until a first level has been finished with at least one star.
        return getLevel() == 0;
    }

    /**
     * The coins that open worlds (LevelRules' value) are the stars collected in single player.
     */
    public int getCoins() {
        return getTotalStars();
    }

    public int getWinCount() {
        return prefs.getInt(kWins, 0);
    }

    public void setWinCount(int wins) {
        // Stores the given total in place of the old one; the caller does the adding.
        prefs.edit().putInt(kWins, wins).apply();
    }

    //**********************************************
    //* Game modes: each stays open once its requirement was met at an updateUnlocks
    //**********************************************

    public void updateUnlocks() {
        // One editor queues all three flags in a single apply. A flag is set only when its mode
        // reads as open now, and once set it keeps the mode open whatever the thresholds become
        // later. For example, 5 finished levels against a requirement of 4 sets the multiplayer
        // flag, and a later requirement of 10 no longer locks the mode.
        SharedPreferences.Editor editor = prefs.edit();
        if (!isMultiplayerLocked()) {
            editor.putBoolean(kMultiplayerUnlocked, true);
        }
        if (!isTournamentLocked()) {
            editor.putBoolean(kTournamentUnlocked, true);
        }
        if (!isDuelLocked()) {
            editor.putBoolean(kDuelUnlocked, true);
        }
        editor.apply();
    }

    public boolean isMultiplayerLocked() {
        // Open once the stored flag is set or the count of finished levels reaches
        // LevelRules.standardRule.value.
        return !prefs.getBoolean(kMultiplayerUnlocked, false) && getLevel() < LevelRules.standardRule.value;
    }

    /**
     * Tournaments need the fest's star and win thresholds.
     */
    public boolean isTournamentLocked() {
        AppRemoteConfig remoteConfig = AppRemoteConfig.getInstance();
        // Locked only while the flag is unset and at least one threshold is unmet. For example,
        // with thresholds of 30 stars and 5 wins, 40 stars and 3 wins is still locked.
        return !prefs.getBoolean(kTournamentUnlocked, false)
                && (getTotalStars() < remoteConfig.getFirstFestThreshold() || getWinCount() < remoteConfig.getSecondFestThreshold());
    }

    public boolean isDuelLocked() {
        // Works like the multiplayer check, but takes the level requirement from the remote
        // config.
        return !prefs.getBoolean(kDuelUnlocked, false) && getLevel() < AppRemoteConfig.getInstance().getDuelUnlockLevel();
    }

    //**********************************************
    //* Bikes
    //**********************************************

    /**
     * Only the regular bike is owned from the start.
     */
    public boolean isBikeLocked(Bike.BikeType bikeType) {
        // Keys use the enum's ordinal, so reordering Bike.BikeType would move saved unlocks onto
        // other bikes. REGULAR is never locked, whatever is stored.
        return bikeType != Bike.BikeType.REGULAR && !prefs.getBoolean(kBikePrefix + bikeType.ordinal(), false);
    }

    /**
     * Gives the same answer as isBikeUnlocked.
     */
    public boolean isUnlocked(Bike.BikeType bikeType) {
        return !isBikeLocked(bikeType);
    }

    public boolean isBikeUnlocked(Bike.BikeType bikeType) {
        return !isBikeLocked(bikeType);
    }

    public void unlockBike(Bike.BikeType bikeType) {
        prefs.edit().putBoolean(kBikePrefix + bikeType.ordinal(), true).apply();
    }

    /**
     * Takes back a bike whose purchase was revoked.
     */
    public void lockBike(Bike.BikeType bikeType) {
        // Removing the key brings back the default of false, so the bike reads as locked again;
        // REGULAR stays open either way.
        prefs.edit().remove(kBikePrefix + bikeType.ordinal()).apply();
    }

    /**
     * A bought bike makes the player a paying user.
     */
    public void registerBikePurchase(Bike.BikeType bikeType) {
        // The bike type is not used, and nothing here unlocks the bike; unlockBike does that
        // separately.
        setPayingUser();
    }

    public Bike.BikeType getSelectedBike() {
        // Stored as the ordinal and turned back into a type with fromIndex; with nothing saved,
        // the regular bike is selected.
        return Bike.BikeType.fromIndex(prefs.getInt(kSelectedBike, Bike.BikeType.REGULAR.ordinal()));
    }

    public void setSelectedBike(Bike.BikeType bikeType) {
        // The choice is queued before the listeners run, so a listener that calls getSelectedBike
        // already sees it. Listeners run on the caller's thread.
        prefs.edit().putInt(kSelectedBike, bikeType.ordinal()).apply();
        for (BikeUsageListener listener : bikeUsageListeners) {
            listener.onBikeUsed(bikeType);
        }
    }

    public void addBikeUsageListener(BikeUsageListener listener) {
        bikeUsageListeners.add(listener);
    }

    //**********************************************
    //* Player
    //**********************************************

    public boolean isNonPayingUser() {
        // False until setPayingUser runs; nothing in this class clears the flag.
        return !prefs.getBoolean(kPayingUser, false);
    }

    public void setPayingUser() {
        prefs.edit().putBoolean(kPayingUser, true).apply();
    }

    public boolean isOfferPurchased() {
        return prefs.getBoolean(kOfferPurchased, false);
    }

    /**
     * This device's id.
     */
    public String getPlayerId() {
        // Read from the system settings on each call, not from the saved progress.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getFacebookId() {
        // null until one is set.
        return prefs.getString(kFacebookId, null);
    }

    public void setFacebookId(String facebookId) {
        prefs.edit().putString(kFacebookId, facebookId).apply();
    }

    public int getSmsInvites() {
        return prefs.getInt(kSmsInvites, 0);
    }

    public void registerSmsGameCreated() {
        // Adds one to the saved count.
        prefs.edit().putInt(kSmsInvites, getSmsInvites() + 1).apply();
    }

    public int getEmailInvites() {
        return prefs.getInt(kEmailInvites, 0);
    }

    /**
     * These getters return fixed constants, not saved values.
     */
    public String getSupportRepoName() {
        return SUPPORT_REPO_NAME;
    }

    public String getSupportProxyUser() {
        return SUPPORT_PROXY_USER;
    }

    public String getSupportProxyKey() {
        return SUPPORT_PROXY_KEY;
    }

    public String getGcmProjectNumber() {
        return GCM_PROJECT_NUMBER;
    }

    public String getSigningSecret() {
        return SIGNING_SECRET;
    }

    //**********************************************
    //* Options and one-time flags
    //**********************************************

    public boolean isMusicEnabled() {
        // Music, sound effects, the ghost, push and the rooms notification default to on; four
        // digits and the flags below default to off.
        return prefs.getBoolean(kMusic, true);
    }

    public void setMusicEnabled(boolean enabled) {
        prefs.edit().putBoolean(kMusic, enabled).apply();
    }

    public boolean isSoundFxEnabled() {
        return prefs.getBoolean(kSoundFx, true);
    }

    public void setSoundFxEnabled(boolean enabled) {
        prefs.edit().putBoolean(kSoundFx, enabled).apply();
    }

    /**
     * Whether single-player races show the ghost of the best run.
     */
    public boolean isSingleGhostEnabled() {
        return prefs.getBoolean(kSingleGhost, true);
    }

    public void setSingleGhostEnabled(boolean enabled) {
        prefs.edit().putBoolean(kSingleGhost, enabled).apply();
    }

    /**
     * Whether times show four decimals instead of two.
     */
    public boolean isFourDigitsEnabled() {
        return prefs.getBoolean(kFourDigits, false);
    }

    public void setFourDigitsEnabled(boolean enabled) {
        prefs.edit().putBoolean(kFourDigits, enabled).apply();
    }

    public boolean isPushEnabled() {
        return prefs.getBoolean(kPush, true);
    }

    public void setPushEnabled(boolean enabled) {
        prefs.edit().putBoolean(kPush, enabled).apply();
    }

    public boolean isRoomsNotificationEnabled() {
        return prefs.getBoolean(kRoomsNotification, true);
    }

    public void setRoomsNotificationEnabled(boolean enabled) {
        prefs.edit().putBoolean(kRoomsNotification, enabled).apply();
    }

    public boolean isLanguageChosen() {
        return prefs.getBoolean(kLanguageChosen, false);
    }

    public void setLanguageChosen() {
        // Nothing in this class sets this flag back to false.
        prefs.edit().putBoolean(kLanguageChosen, true).apply();
    }

    public boolean isLanguagePromptShown() {
        return prefs.getBoolean(kLanguagePromptShown, false);
    }

    public void setLanguagePromptShown() {
        prefs.edit().putBoolean(kLanguagePromptShown, true).apply();
    }

    public boolean isMainMenuFlagSet() {
        return prefs.getBoolean(kMainMenuFlag, false);
    }

    public void setMainMenuFlag(boolean flag) {
        // Unlike the two language flags above, this one can be cleared.
        prefs.edit().putBoolean(kMainMenuFlag, flag).apply();
    }

    private int sumStars(String prefix) {
        // Adds the int stored under each key that starts with prefix; the plain stars_ prefix sums
        // every world.
        int total = 0;
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getKey().startsWith(prefix)) {
                total += (Integer) entry.getValue();
            }
        }
        return total;
    }
}
