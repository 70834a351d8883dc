/*
 * Eight generated levels; the seventh has the tallest hill here, so its five hills are 0.74,
 * 0.518, 0.296, 0.74 and 0.518 high.
 */
package com.dorrevo.bikerace.track;

class World21Levels {
	public static Level[] getLevels() {
		return new Level[] {
			LevelMaker.build(4, 0.58f, 5.0f, -0.03f),
			LevelMaker.build(4, 0.42f, 5.5f, 0.05f),
			LevelMaker.build(5, 0.43f, 3.1f, -0.02f),
			LevelMaker.build(5, 0.43f, 3.6f, 0.0f),
			LevelMaker.build(6, 0.56f, 4.0f, 0.04f),
			LevelMaker.build(5, 0.52f, 6.0f, -0.02f),
			LevelMaker.build(5, 0.74f, 5.9f, 0.05f),
			LevelMaker.build(5, 0.59f, 5.0f, 0.05f),
		};
	}
}
