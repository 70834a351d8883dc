package com.dorrevo.bikerace.testdrive;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrevo.bikerace.AppRemoteConfig;
import com.dorrevo.bikerace.Bike;
import com.dorrevo.time.Clock;

/**
 * The test drive: a bike the player may ride for a limited time instead of the selected one.
 * The bike and the end of the drive are kept in a private preferences file.
 */
public class TestDriveManager {
	private static final String PREFS_NAME = "com.dorrevo.bikerace.testdrive";
	private static final String KEY_BIKE = "bike";
	private static final String KEY_END_TIME = "endTime";

	private static TestDriveManager instance = null;

	private final SharedPreferences prefs;

	private TestDriveManager(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Only the first call creates the instance. Later contexts are ignored.
	 */
	public static synchronized void init(Context context) {
		if (instance == null)
			instance = new TestDriveManager(context.getApplicationContext());
	}

	public static synchronized TestDriveManager getInstance() {
		if (instance == null)
			throw new IllegalStateException("Call init() first!");
		return instance;
	}

	/**
	 * True while a test drive's bike is set and its end has not come.
	 */
	public boolean isActive() {
		return prefs.contains(KEY_BIKE) && Clock.now().getTime() < prefs.getLong(KEY_END_TIME, 0L);
	}

	/**
	 * The bike of the current or last test drive; before the first, the bike remote config offers.
	 */
	public Bike.BikeType getTestDriveBike() {
		return Bike.BikeType.fromIndex(prefs.getInt(KEY_BIKE, AppRemoteConfig.getInstance().getTestDriveBike().ordinal()));
	}

	private static final String KEY_REMINDER_DISABLED = "reminderDisabled";
	private static final String KEY_DIALOG_SHOWN = "dialogShown";

	/**
	 * Starts a drive of the test drive bike that ends the remote config's trial duration from now.
	 */
	public void startTrial() {
		prefs.edit().putInt(KEY_BIKE, getTestDriveBike().ordinal())
				.putLong(KEY_END_TIME, Clock.now().getTime() + AppRemoteConfig.getInstance().getTestDriveDuration()).apply();
	}

	/**
	 * Records when the test drive offer was last shown.
	 */
	public void onDialogShown() {
		prefs.edit().putLong(KEY_DIALOG_SHOWN, Clock.now().getTime()).apply();
	}

	public boolean isReminderDisabled() {
		return prefs.getBoolean(KEY_REMINDER_DISABLED, false);
	}

	public void enableReminder() {
		prefs.edit().putBoolean(KEY_REMINDER_DISABLED, false).apply();
	}

	public void disableReminder() {
		prefs.edit().putBoolean(KEY_REMINDER_DISABLED, true).apply();
	}

	/**
	 * AVAILABLE before the first drive, ACTIVE during it and FINISHED once it has ended.
	 */
	public enum TestDriveState {
		AVAILABLE, ACTIVE, FINISHED
	}

	private TestDriveState state = null;

	/**
	 * Takes the state from the stored drive and the clock.
	 */
	public void update() {
		state = isActive() ? TestDriveState.ACTIVE
				: (prefs.contains(KEY_BIKE) ? TestDriveState.FINISHED : TestDriveState.AVAILABLE);
	}

	/**
	 * The state as of the last update().
	 */
	public TestDriveState getState() {
		return state;
	}

	/**
	 * The offer stands until the player's one test drive has been used up.
	 */
	public boolean isAvailable() {
		return state != TestDriveState.FINISHED;
	}

	public long getRemainingTime() {
		return Math.max(0L, prefs.getLong(KEY_END_TIME, 0L) - Clock.now().getTime());
	}

	/**
	 * Every change is written to the preferences as it happens, so there is nothing left to save
	 * or load.
	 */
	public void save() {
	}

	public void load() {
	}
}
