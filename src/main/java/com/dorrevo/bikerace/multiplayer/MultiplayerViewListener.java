/*
 * Callbacks from the multiplayer view: launch a game with its play mode, bike and try-of-the-day
 * data, or refresh.
 */
package com.dorrevo.bikerace.multiplayer;

import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.GameRenderer;

public interface MultiplayerViewListener {
	void onGameLaunched(MultiplayerGame game, GameRenderer.PlayMode role, GameRenderer.RaceResult lastMatchResult, Bike.BikeType bikeType, boolean isTryOfTheDay, int tryOfTheDayNumber, int tryOfTheDay);
	void onRefresh();
}
