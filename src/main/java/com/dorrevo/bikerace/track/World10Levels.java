/*
 * Builds eight LevelMaker levels afresh on each call; the seventh, with a drop of -0.02, gains
 * height along its track instead of losing it.
 */
package com.dorrevo.bikerace.track;

class World10Levels {
	public static Level[] getLevels() {
		return new Level[] {
			LevelMaker.build(5, 0.43f, 3.2f, 0.0f),
			LevelMaker.build(4, 0.44f, 3.7f, 0.05f),
			LevelMaker.build(4, 0.57f, 5.0f, 0.0f),
			LevelMaker.build(6, 0.56f, 5.7f, 0.04f),
			LevelMaker.build(6, 0.59f, 5.8f, 0.02f),
			LevelMaker.build(7, 0.59f, 4.9f, 0.0f),
			LevelMaker.build(8, 0.57f, 4.1f, -0.02f),
			LevelMaker.build(7, 0.45f, 3.2f, 0.04f),
		};
	}
}
