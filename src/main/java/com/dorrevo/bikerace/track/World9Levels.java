/*
 * Eight generated levels; the first's hills are the longest here at 6.0, and its 0.05 drop lowers
 * the track 0.3 across each one.
 */
package com.dorrevo.bikerace.track;

class World9Levels {
	public static Level[] getLevels() {
		return new Level[] {
			LevelMaker.build(4, 0.45f, 6.0f, 0.05f),
			LevelMaker.build(3, 0.45f, 3.2f, -0.02f),
			LevelMaker.build(5, 0.55f, 3.9f, 0.02f),
			LevelMaker.build(3, 0.47f, 5.4f, -0.02f),
			LevelMaker.build(4, 0.53f, 5.1f, 0.0f),
			LevelMaker.build(5, 0.64f, 4.6f, 0.05f),
			LevelMaker.build(5, 0.42f, 3.0f, 0.04f),
			LevelMaker.build(5, 0.63f, 4.5f, 0.02f),
		};
	}
}
