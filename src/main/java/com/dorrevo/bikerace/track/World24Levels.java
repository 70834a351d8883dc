/*
 * Eight generated levels with low hills; the fourth's highest is 0.29, giving hills of 0.29, 0.203
 * and 0.116 before the pattern repeats.
 */
package com.dorrevo.bikerace.track;

class World24Levels {
	public static Level[] getLevels() {
		return new Level[] {
			LevelMaker.build(2, 0.33f, 5.9f, -0.02f),
			LevelMaker.build(4, 0.31f, 3.7f, -0.03f),
			LevelMaker.build(5, 0.35f, 5.0f, -0.02f),
			LevelMaker.build(5, 0.29f, 3.4f, -0.02f),
			LevelMaker.build(6, 0.41f, 3.9f, 0.0f),
			LevelMaker.build(6, 0.37f, 4.9f, 0.0f),
			LevelMaker.build(7, 0.51f, 5.5f, 0.04f),
			LevelMaker.build(6, 0.46f, 3.8f, 0.04f),
		};
	}
}
