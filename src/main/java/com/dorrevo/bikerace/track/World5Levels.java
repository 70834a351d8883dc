/*
 * Eight generated levels; the second, two hills of 0.45 and 0.315 with no drop, starts and ends
 * each hill at the same height.
 */
package com.dorrevo.bikerace.track;

class World5Levels {
	public static Level[] getLevels() {
		return new Level[] {
			LevelMaker.build(2, 0.53f, 4.8f, 0.04f),
			LevelMaker.build(2, 0.45f, 4.6f, 0.0f),
			LevelMaker.build(3, 0.47f, 3.4f, 0.02f),
			LevelMaker.build(5, 0.48f, 6.0f, -0.02f),
			LevelMaker.build(5, 0.39f, 4.2f, 0.02f),
			LevelMaker.build(5, 0.52f, 3.7f, -0.02f),
			LevelMaker.build(6, 0.44f, 3.6f, 0.0f),
			LevelMaker.build(5, 0.64f, 4.6f, 0.02f),
		};
	}
}
