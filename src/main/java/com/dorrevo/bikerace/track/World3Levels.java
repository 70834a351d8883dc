/*
 * Eight generated levels; the first has three hills 6.0 long, so its steps are 0.5 apart, twice
 * those of a 3.0 hill.
 */
package com.dorrevo.bikerace.track;

class World3Levels {
	public static Level[] getLevels() {
		return new Level[] {
			LevelMaker.build(3, 0.3f, 6.0f, 0.02f),
			LevelMaker.build(3, 0.39f, 4.9f, -0.02f),
			LevelMaker.build(5, 0.45f, 4.3f, 0.05f),
			LevelMaker.build(6, 0.41f, 3.6f, -0.03f),
			LevelMaker.build(7, 0.52f, 3.7f, 0.04f),
			LevelMaker.build(5, 0.48f, 3.4f, 0.0f),
			LevelMaker.build(7, 0.43f, 3.1f, -0.03f),
			LevelMaker.build(7, 0.66f, 5.2f, -0.03f),
		};
	}
}
