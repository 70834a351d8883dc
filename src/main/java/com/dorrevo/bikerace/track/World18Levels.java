/*
 * Eight generated levels; the seventh, with eight hills 5.9 long, is the longest here, so
 * LevelMaker gives it the slowest star times.
 */
package com.dorrevo.bikerace.track;

class World18Levels {
	public static Level[] getLevels() {
		return new Level[] {
			LevelMaker.build(5, 0.54f, 4.4f, -0.03f),
			LevelMaker.build(3, 0.45f, 5.1f, 0.04f),
			LevelMaker.build(6, 0.36f, 5.1f, 0.05f),
			LevelMaker.build(4, 0.53f, 4.0f, -0.02f),
			LevelMaker.build(7, 0.53f, 3.9f, 0.04f),
			LevelMaker.build(5, 0.45f, 3.2f, 0.0f),
			LevelMaker.build(8, 0.67f, 5.9f, -0.03f),
			LevelMaker.build(6, 0.51f, 4.4f, 0.0f),
		};
	}
}
