/*
 * Eight levels made by LevelMaker; in the second, hills 3.1 long are cut into twelve steps of
 * about 0.258 units each.
 */
package com.dorrevo.bikerace.track;

class World14Levels {
	public static Level[] getLevels() {
		return new Level[] {
			LevelMaker.build(5, 0.33f, 5.5f, 0.02f),
			LevelMaker.build(5, 0.39f, 3.1f, 0.02f),
			LevelMaker.build(6, 0.43f, 5.8f, 0.0f),
			LevelMaker.build(4, 0.43f, 5.3f, 0.05f),
			LevelMaker.build(6, 0.53f, 5.7f, -0.02f),
			LevelMaker.build(5, 0.39f, 3.2f, -0.03f),
			LevelMaker.build(6, 0.53f, 4.2f, 0.04f),
			LevelMaker.build(8, 0.54f, 5.1f, -0.03f),
		};
	}
}
