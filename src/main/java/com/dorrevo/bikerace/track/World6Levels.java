/*
 * Eight generated levels; the seventh has eight hills, the most here, whose heights run 0.53,
 * 0.371, 0.212 and repeat from the fourth.
 */
package com.dorrevo.bikerace.track;

class World6Levels {
	public static Level[] getLevels() {
		return new Level[] {
			LevelMaker.build(4, 0.31f, 3.4f, 0.0f),
			LevelMaker.build(5, 0.47f, 3.4f, 0.05f),
			LevelMaker.build(6, 0.53f, 5.6f, -0.03f),
			LevelMaker.build(5, 0.48f, 4.2f, 0.04f),
			LevelMaker.build(5, 0.56f, 4.0f, 0.05f),
			LevelMaker.build(6, 0.56f, 5.4f, 0.05f),
			LevelMaker.build(8, 0.53f, 5.4f, 0.02f),
			LevelMaker.build(7, 0.45f, 3.2f, 0.05f),
		};
	}
}
