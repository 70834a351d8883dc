package com.dorrevo.bikerace.testdrive;

import android.content.Context;
import android.content.SharedPreferences;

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
	 * The bike of the current or last test drive; REGULAR when there was none.
	 */
	public Bike.BikeType getTestDriveBike() {
		return Bike.BikeType.fromIndex(prefs.getInt(KEY_BIKE, Bike.BikeType.REGULAR.ordinal()));
	}
}
