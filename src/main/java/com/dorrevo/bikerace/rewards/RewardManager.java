/*
 * Tracks progress toward unlocking an ordered list of reward bikes and keeps it in encrypted
 * SharedPreferences. init creates the single instance and runs load: readConfig takes points per
 * star, reward points and the bike list from AppRemoteConfig, buildBikeMap records each bike's
 * position, and loadPreferences restores the key, bike index, point counter, per-level stars and
 * claimed rewards. Stars and rewards both feed addProgress, which carries surplus points over and
 * moves to the next still-locked bike once the current cost is met. Each change is written back at
 * once.
 */
package com.dorrevo.bikerace.rewards;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrevo.bikerace.AppRemoteConfig;
import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.bikerace.callback.ResultCallback;
import com.dorrevo.bikerace.track.WorldCatalog;
import com.dorrevo.bikerace.image.cache.ProgressStore;
import com.dorrevo.bikerace.util.PrefsHelper;

import java.util.HashMap;

import javax.crypto.spec.SecretKeySpec;

public class RewardManager {

	/**
	 * Key for every encrypted value, set in loadPreferences; each read and write below depends on
	 * it.
	 */
	private static SecretKeySpec prefsKey = null;
	private static RewardManager instance = null;

	private Context context = null;
	private SharedPreferences prefs = null;
	private AppRemoteConfig config = null;
	private Bike.BikeType currentBike = null;
	/**
	 * Position in bikes of the bike being earned; a value of bikes.length or more means every bike
	 * is unlocked.
	 */
	private int bikeIndex = 0;
	private int bikeCost = 0;
	/**
	 * Points toward currentBike; the surplus after an unlock carries over.
	 */
	private int progress = 0;
	private int pointsPerStar = 0;
	private int rewardCost = 0;
	private int rewardsClaimed = 0;
	private int previousProgress = 0;
	/**
	 * Cost snapshot taken before the latest progress change, so after an unlock the cost of the
	 * bike just earned is still available.
	 */
	private int cachedCost = 0;

	private boolean suspended = false;
	private boolean pending = false;

	private String userId = null;
	private ResultCallback callback = null;

	private BikeReward[] bikes = null;

	private HashMap<String, Integer> levelStars = null;
	private HashMap<Bike.BikeType, Integer> bikeUnlockLevels = null;

	private RewardManager(Context context) {
		this.prefs = context.getSharedPreferences("UJWGWDEEFC", Context.MODE_PRIVATE);
		this.config = AppRemoteConfig.getInstance();
		// Keeps the application context rather than the caller's, so the singleton does not hold
		// an activity.
		this.context = context.getApplicationContext();
	}

	// ------------------------------------------------------
	// Life-cycle methods
	// ------------------------------------------------------

	public static RewardManager getInstance() {
		// Throws instead of creating lazily, since construction needs a Context that only init
		// receives.
		synchronized (RewardManager.class) {
			if (instance == null) {
				throw new IllegalStateException("Call init() first");
			}
			return instance;
		}
	}

	public static void init(Context context) {
		synchronized (RewardManager.class) {
			// A later init with another context is ignored; load can be called to re-read.
			if (instance == null) {
				instance = new RewardManager(context);
				instance.load();
			}
		}
	}

	/**
	 * Order matters: buildBikeMap walks the list readConfig fetched, and loadPreferences needs
	 * that list to skip owned bikes.
	 */
	public void load() {
		readConfig();
		buildBikeMap();
		loadPreferences();
	}

	// ------------------------------------------------------
	// Bike methods
	// ------------------------------------------------------

	public boolean isAllBikesUnlocked() {
		return bikeIndex >= bikes.length;
	}

	public Bike.BikeType getCurrentBike() {
		return currentBike;
	}

	public int getBikeCost() {
		return bikeCost;
	}

	public int getCachedBikeCost() {
		// Falls back to the live cost when no snapshot has been taken yet, that is when it is zero
		// or less.
		if (cachedCost <= 0) {
			cachedCost = bikeCost;
		}
		return cachedCost;
	}

	public int getPointsPerStar() {
		return pointsPerStar;
	}

	public int getRewardCost() {
		return rewardCost;
	}

	public boolean isUnlockable() {
		// Unlocking is offered from the fifth session on, and only while bikes remain.
		return ErrorReporter.getInstance().getSessionCount() > 4 && !isAllBikesUnlocked();
	}

	public void advanceBike() {
		// Logs with the old bike first; loadProgress then re-reads the stored index and may move
		// past several bikes the player already owns.
		logBikeState();
		++bikeIndex;
		PrefsHelper.putEncrypted(prefs, prefsKey, BIKE_INDEX_KEY, Integer.toString(bikeIndex));
		loadProgress();
	}

	public boolean isBikeLocked(Bike.BikeType bike) {

		boolean locked = true;
		boolean lockedByDefault = bike != null && !bike.equals(Bike.BikeType.REGULAR);

		try {
			// A listed bike is unlocked once bikeIndex has passed its position, e.g. position 1
			// with bikeIndex 2; at bikeIndex 1 it is the current bike and still locked. Otherwise
			// every non-null bike but REGULAR counts as locked, and if the lookup throws the
			// result stays locked.
			Integer reqLevel = bikeUnlockLevels.get(bike);
			if (reqLevel != null) {
				int curLevel = bikeIndex;
				if (curLevel > reqLevel) {
					return false;
				}
			}
			locked = lockedByDefault;

		} catch (Exception e) {
			ErrorReporter.getInstance().reportError(RewardManager.class.getName(), "checkBikeLocked", e);
		}

		return locked;
	}

	// ------------------------------------------------------
	// Progress
	// ------------------------------------------------------

	public int getProgress() {
		return progress;
	}

	public int getPreviousProgress() {
		return previousProgress;
	}

	/**
	 * Unlocks at most one bike per call: progress 80, cost 100, value 50 gives 130, one unlock, 30
	 * carried over. Returns the bike unlocked or null; previousProgress and cachedCost keep the
	 * values before the change.
	 */
	public Bike.BikeType addProgress(int value) {

		Bike.BikeType b = null;

		previousProgress = progress;
		cachedCost = bikeCost;
		progress += value;

		// Once every bike is unlocked, points keep adding up with no reset.
		if (!isAllBikesUnlocked() && progress >= bikeCost) {
			progress -= bikeCost;
			b = currentBike;
			advanceBike();
		}

		// Written after advanceBike, so the stored counter holds the remainder.
		PrefsHelper.putEncrypted(prefs, prefsKey, PROG_COUNT_KEY, Integer.toString(progress));

		return b;
	}

	// ------------------------------------------------------
	// Star bonus
	// ------------------------------------------------------

	private static String stateKey(int world, int level) {
		String levelKey;

		// World 999 takes its key from ProgressStore; other worlds use "world_level", e.g. "2_5",
		// the form loadStars reads back.
		if (world == 999) {
			levelKey = ProgressStore.getInstance().getLevelKey(level);
		} else {
			levelKey = String.format("%d_%d", world, level);
		}
		return levelKey;
	}

	public boolean[] getStarStates(int world, int level, int starCount) {
		boolean[] b = { false, false, false };
		String levelKey = stateKey(world, level);
		int oldStars = levelStars.get(levelKey) != null ? levelStars.get(levelKey) : 0;

		// Slots below the stored count stay false, so only newly earned stars show: 1 stored and
		// starCount 3 give false, true, true.
		for (int i = oldStars; i < b.length; ++i) {
			if (starCount > i) {
				b[i] = true;
			}
		}

		return b;
	}

	public Bike.BikeType claimStars(int world, int level, int starCount) {

		// Each logging call is guarded because currentBike is null once every bike is unlocked.
		if (!isAllBikesUnlocked()) {
			logBikeLevel();
		}

		Bike.BikeType b = null;
		String levelKey = stateKey(world, level);
		int oldStars = levelStars.get(levelKey) != null ? levelStars.get(levelKey) : 0;

		// Only an improvement pays: 1 stored and 3 now add 2 times pointsPerStar; an equal or
		// lower count changes nothing and returns null.
		if (starCount > oldStars) {
			levelStars.put(levelKey, starCount);
			// Stars are stored under the level key itself, beside the fixed keys at the end of the
			// class.
			PrefsHelper.putEncrypted(prefs, prefsKey, levelKey, Integer.toString(starCount));
			b = addProgress((starCount - oldStars) * pointsPerStar);
		}

		return b;
	}

	public void save() {
		if (!isAllBikesUnlocked()) {
			logBikeSave();
		}
	}

	// ------------------------------------------------------
	// Reward bonus
	// ------------------------------------------------------

	public Bike.BikeType claimReward() {

		++rewardsClaimed;
		// Counted and stored before logging, so the event carries the new total.
		PrefsHelper.putEncrypted(prefs, prefsKey, REWARD_COUNT_KEY, Integer.toString(rewardsClaimed));

		if (!isAllBikesUnlocked()) {
			logBikeReward();
		}

		return addProgress(rewardCost);
	}

	// ------------------------------------------------------
	// Event logging
	// ------------------------------------------------------

	public void onRaceStart() {
		if (!isAllBikesUnlocked()) {
			logBikeOpen();
		}
	}

	public void onRaceEnd() {
		if (!isAllBikesUnlocked()) {
			logBikeClose();
		}
	}

	// ------------------------------------------------------
	// Internal status
	// ------------------------------------------------------

	public void setSuspended(boolean value) {
		suspended = value;
	}

	public boolean isSuspended() {
		return suspended;
	}

	public void setPending(boolean value) {
		pending = value;
	}

	public boolean isPending() {
		return pending;
	}

	/**
	 * The player the track belongs to: the multiplayer or Facebook id, empty once logged out.
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setCallback(ResultCallback callback) {
		this.callback = callback;
	}

	// ------------------------------------------------------
	// Misc.
	// ------------------------------------------------------

	public boolean hasUnlockCondition(Bike.BikeType bike) {
		// True only for bikes in the remote reward list.
		return bikeUnlockLevels.get(bike) != null;
	}

	// ------------------------------------------------------
	// Internals
	// ------------------------------------------------------

	private void readConfig() {
		this.pointsPerStar = this.config.getPointsPerStar();
		this.rewardCost = this.config.getRewardPoints();
		this.bikes = this.config.getBikeRewards();
	}

	private void loadPreferences() {
		// The key is loaded or created before any read, since each loader decrypts with it.
		prefsKey = PrefsHelper.loadOrCreateKey(this.prefs, "NERHD");
		loadProgress();
		loadProgressCounter();
		loadStars();

		try {
			String s = PrefsHelper.getEncrypted(this.prefs, prefsKey, REWARD_COUNT_KEY);
			if (s != null && !s.isEmpty()) {
				rewardsClaimed = Integer.parseInt(s);
			}
		} catch (Exception e) {
			e.printStackTrace();
			rewardsClaimed = 0;
		}
	}

	private void buildBikeMap() {

		if (bikeUnlockLevels == null) {
			bikeUnlockLevels = new HashMap<Bike.BikeType, Integer>();
		}
		// Cleared before refilling, so a repeated load drops bikes no longer in the config.
		bikeUnlockLevels.clear();

		try {
			for (int i = 0; i < bikes.length; ++i) {
				// The value is the bike's position; a bike listed twice keeps its last position.
				bikeUnlockLevels.put(bikes[i].getBike(), i);
			}
		} catch (Exception e) {
			ErrorReporter.getInstance().reportError(RewardManager.class.getName(), "buildBikesMap", e);
		}
	}

	private void loadProgress() {

		GameProgress prog = GameProgress.getInstance();

		try {
			// Reads the stored index rather than the field, so the value advanceBike just wrote is
			// picked up; a missing value keeps the field, a bad one resets to 0.
			String s = PrefsHelper.getEncrypted(this.prefs, prefsKey, BIKE_INDEX_KEY);
			if (s != null && !s.isEmpty()) {
				bikeIndex = Integer.parseInt(s);
			}
		} catch (Exception e) {
			e.printStackTrace();
			bikeIndex = 0;
		}

		// Skip bikes the player already owns
		while (bikeIndex < bikes.length) {

			currentBike = bikes[bikeIndex].getBike();
			bikeCost = bikes[bikeIndex].getCount();

			if (prog.isBikeLocked(currentBike)) {
				break;
			}

			bikeIndex++;
		}

		// Past the end nothing is being earned, so the bike is cleared and the cost is 0;
		// otherwise the index is saved so skipped bikes stay skipped.
		if (bikeIndex >= bikes.length) {
			currentBike = null;
			bikeCost = 0;
		} else {
			PrefsHelper.putEncrypted(prefs, prefsKey, BIKE_INDEX_KEY, Integer.toString(bikeIndex));
		}
	}

	private void loadProgressCounter() {
		try {
			String s = PrefsHelper.getEncrypted(prefs, prefsKey, PROG_COUNT_KEY);
			if (s != null && !s.isEmpty()) {
				progress = Integer.parseInt(PrefsHelper.getEncrypted(prefs, prefsKey, PROG_COUNT_KEY));
			}
		} catch (Exception e) {
			e.printStackTrace();
			progress = 0;
		}
	}

	private void loadStars() {

		int[] worlds = WorldCatalog.placeholderWorldIds;

		if (levelStars == null) {
			levelStars = new HashMap<String, Integer>();
		}
		levelStars.clear();

		// Only levels 1 to 8 of the catalog's worlds are preloaded; zero counts are not stored, so
		// a missing entry means no stars.
		for (int w : worlds) {
			for (int i = 1; i <= 8; ++i) {
				String key = w + "_" + i;
				int starCount = 0;

				try {
					String s = PrefsHelper.getEncrypted(this.prefs, prefsKey, key);
					if (s != null && !s.isEmpty()) {
						starCount = Integer.parseInt(s);
					}
				} catch (Exception e) {
					e.printStackTrace();
					starCount = 0;
				}

				if (starCount > 0) {
					levelStars.put(key, starCount);
				}
			}
		}
	}

	private void logBikeState() {
		// Each log helper sends the same five values: bike name, progress, cost, player level and
		// rewards claimed.
		ErrorReporter.getInstance().trackBikeUnlocked(currentBike.getName(context), progress, bikeCost, GameProgress.getInstance().getLevel(), rewardsClaimed);
	}

	private void logBikeLevel() {
		ErrorReporter.getInstance().trackStarsClaimed(currentBike.getName(context), progress, bikeCost, GameProgress.getInstance().getLevel(), rewardsClaimed);
	}

	private void logBikeSave() {
		ErrorReporter.getInstance().trackProgressSaved(currentBike.getName(context), progress, bikeCost, GameProgress.getInstance().getLevel(), rewardsClaimed);
	}

	private void logBikeReward() {
		ErrorReporter.getInstance().trackRewardClaimed(currentBike.getName(context), progress, bikeCost, GameProgress.getInstance().getLevel(), rewardsClaimed);
	}

	private void logBikeOpen() {
		ErrorReporter.getInstance().trackRaceStarted(currentBike.getName(context), progress, bikeCost, GameProgress.getInstance().getLevel(), rewardsClaimed);
	}

	private void logBikeClose() {
		ErrorReporter.getInstance().trackRaceEnded(currentBike.getName(context), progress, bikeCost, GameProgress.getInstance().getLevel(), rewardsClaimed);
	}

	/**
	 * Preference names for the bike index, reward count and point counter; renaming them loses
	 * saved progress.
	 */
	private static final String BIKE_INDEX_KEY = "GNONB";
	private static final String REWARD_COUNT_KEY = "NKOBA";
	private static final String PROG_COUNT_KEY = "KOEUZ";
}
