/*
 * Eight generated levels from hill count, highest hill, hill length and drop; the first level's
 * three hills are 0.55, 0.385 and 0.22 high.
 */
package com.dorrevo.bikerace.track;

class World11Levels {
	public static Level[] getLevels() {
		return new Level[] {
			LevelMaker.build(3, 0.55f, 3.9f, -0.02f),
			LevelMaker.build(5, 0.58f, 5.4f, -0.03f),
			LevelMaker.build(4, 0.59f, 4.2f, -0.02f),
			LevelMaker.build(5, 0.54f, 5.0f, 0.0f),
			LevelMaker.build(5, 0.61f, 4.8f, -0.03f),
			LevelMaker.build(6, 0.62f, 5.4f, -0.02f),
			LevelMaker.build(6, 0.66f, 4.8f, 0.04f),
			LevelMaker.build(6, 0.6f, 5.3f, -0.03f),
		};
	}
}
