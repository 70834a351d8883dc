/*
 * Eight generated levels; the arguments are hill count, highest hill, hill length and drop, in
 * that order, and the last two have seven hills.
 */
package com.dorrevo.bikerace.track;

class World16Levels {
	public static Level[] getLevels() {
		return new Level[] {
			LevelMaker.build(2, 0.33f, 5.6f, 0.02f),
			LevelMaker.build(4, 0.51f, 5.0f, 0.0f),
			LevelMaker.build(3, 0.42f, 4.2f, -0.03f),
			LevelMaker.build(4, 0.35f, 5.6f, -0.02f),
			LevelMaker.build(4, 0.49f, 3.5f, -0.03f),
			LevelMaker.build(4, 0.39f, 3.7f, 0.05f),
			LevelMaker.build(7, 0.5f, 3.6f, 0.05f),
			LevelMaker.build(7, 0.61f, 5.6f, 0.05f),
		};
	}
}
