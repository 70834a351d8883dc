/*
 * Eight generated levels; the fourth and seventh share five hills of 0.46 over 3.3 and differ only
 * in drop, 0.0 against -0.03.
 */
package com.dorrevo.bikerace.track;

class World20Levels {
	public static Level[] getLevels() {
		return new Level[] {
			LevelMaker.build(3, 0.34f, 4.5f, 0.0f),
			LevelMaker.build(4, 0.55f, 3.9f, -0.02f),
			LevelMaker.build(5, 0.41f, 5.3f, -0.02f),
			LevelMaker.build(5, 0.46f, 3.3f, 0.0f),
			LevelMaker.build(6, 0.5f, 3.6f, -0.03f),
			LevelMaker.build(6, 0.56f, 4.0f, -0.02f),
			LevelMaker.build(5, 0.46f, 3.3f, -0.03f),
			LevelMaker.build(5, 0.59f, 5.4f, 0.04f),
		};
	}
}
