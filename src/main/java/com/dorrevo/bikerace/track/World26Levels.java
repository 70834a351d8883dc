/*
 * Eight generated levels; the first has the lowest highest hill here, 0.25, while the last packs
 * in eight hills and climbs with drop -0.03.
 */
package com.dorrevo.bikerace.track;

class World26Levels {
	public static Level[] getLevels() {
		return new Level[] {
			LevelMaker.build(5, 0.25f, 5.3f, -0.02f),
			LevelMaker.build(4, 0.27f, 5.8f, 0.0f),
			LevelMaker.build(6, 0.51f, 4.8f, 0.0f),
			LevelMaker.build(4, 0.48f, 3.6f, 0.02f),
			LevelMaker.build(5, 0.54f, 3.9f, -0.02f),
			LevelMaker.build(5, 0.5f, 3.6f, -0.03f),
			LevelMaker.build(6, 0.38f, 3.0f, 0.0f),
			LevelMaker.build(8, 0.51f, 4.6f, -0.03f),
		};
	}
}
