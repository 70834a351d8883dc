package com.dorrevo.bikerace.events;

import com.dorrevo.bikerace.AppRemoteConfig;
import com.dorrevo.time.Clock;

/**
 * Time left in the current ranking event, whose end the remote config sets.
 */
public class RankingEventTimer {
	private static RankingEventTimer instance = null;

	public static synchronized RankingEventTimer getInstance() {
		if (instance == null)
			instance = new RankingEventTimer();
		return instance;
	}

	/**
	 * In ms; zero or less once the event is over, or when none is set.
	 */
	public long getRemainingTime() {
		return AppRemoteConfig.getInstance().getRankingEventEndTime() - Clock.now().getTime();
	}
}
