/*
 * Eight generated levels; the fourth's drop of -0.03 over hills 5.3 long lifts the track about
 * 0.159 per hill, 0.477 over three.
 */
package com.dorrevo.bikerace.track;

class World8Levels {
	public static Level[] getLevels() {
		return new Level[] {
			LevelMaker.build(3, 0.44f, 5.7f, -0.03f),
			LevelMaker.build(2, 0.39f, 5.1f, 0.04f),
			LevelMaker.build(4, 0.42f, 4.8f, 0.0f),
			LevelMaker.build(3, 0.54f, 5.3f, -0.03f),
			LevelMaker.build(5, 0.64f, 5.5f, -0.03f),
			LevelMaker.build(6, 0.51f, 4.4f, 0.0f),
			LevelMaker.build(6, 0.52f, 3.7f, 0.02f),
			LevelMaker.build(5, 0.45f, 3.2f, 0.0f),
		};
	}
}
