/*
 * Eight generated levels; the second is the flattest, its two hills only 0.25 and 0.175 high over
 * 3.3 units each.
 */
package com.dorrevo.bikerace.track;

class World1Levels {
	public static Level[] getLevels() {
		return new Level[] {
			LevelMaker.build(2, 0.4f, 3.9f, 0.02f),
			LevelMaker.build(2, 0.25f, 3.3f, 0.04f),
			LevelMaker.build(4, 0.46f, 5.4f, -0.02f),
			LevelMaker.build(5, 0.36f, 4.6f, -0.02f),
			LevelMaker.build(4, 0.53f, 3.8f, -0.03f),
			LevelMaker.build(6, 0.54f, 5.4f, -0.02f),
			LevelMaker.build(5, 0.52f, 3.9f, 0.05f),
			LevelMaker.build(6, 0.46f, 3.3f, 0.05f),
		};
	}
}
