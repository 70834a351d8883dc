/*
 * Eight generated levels; hills in the third are 3.0 long, the shortest here, so each of its
 * twelve steps covers 0.25.
 */
package com.dorrevo.bikerace.track;

class World2Levels {
	public static Level[] getLevels() {
		return new Level[] {
			LevelMaker.build(4, 0.28f, 4.5f, 0.02f),
			LevelMaker.build(4, 0.46f, 3.3f, 0.04f),
			LevelMaker.build(5, 0.36f, 3.0f, 0.05f),
			LevelMaker.build(5, 0.44f, 5.5f, 0.02f),
			LevelMaker.build(6, 0.44f, 4.8f, -0.02f),
			LevelMaker.build(5, 0.55f, 3.9f, -0.03f),
			LevelMaker.build(6, 0.43f, 3.1f, 0.0f),
			LevelMaker.build(8, 0.53f, 4.6f, 0.0f),
		};
	}
}
