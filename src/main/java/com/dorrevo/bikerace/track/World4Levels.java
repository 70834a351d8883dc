/*
 * Eight generated levels; the first two differ only in hill length, 3.9 against 5.6, sharing three
 * 0.51 hills and a 0.05 drop.
 */
package com.dorrevo.bikerace.track;

class World4Levels {
	public static Level[] getLevels() {
		return new Level[] {
			LevelMaker.build(3, 0.51f, 3.9f, 0.05f),
			LevelMaker.build(3, 0.51f, 5.6f, 0.05f),
			LevelMaker.build(3, 0.36f, 3.9f, 0.02f),
			LevelMaker.build(4, 0.44f, 3.4f, -0.02f),
			LevelMaker.build(5, 0.46f, 4.7f, 0.02f),
			LevelMaker.build(4, 0.57f, 4.1f, 0.0f),
			LevelMaker.build(7, 0.46f, 3.3f, 0.02f),
			LevelMaker.build(5, 0.46f, 3.3f, 0.05f),
		};
	}
}
