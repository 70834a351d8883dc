/*
 * Eight generated levels; a drop of 0.0, as in the first, leaves each hill starting and ending at
 * the same height.
 */
package com.dorrevo.bikerace.track;

class World19Levels {
	public static Level[] getLevels() {
		return new Level[] {
			LevelMaker.build(3, 0.5f, 5.7f, 0.0f),
			LevelMaker.build(4, 0.44f, 4.9f, -0.02f),
			LevelMaker.build(5, 0.38f, 4.5f, 0.04f),
			LevelMaker.build(6, 0.55f, 3.9f, -0.02f),
			LevelMaker.build(7, 0.5f, 5.1f, -0.02f),
			LevelMaker.build(5, 0.55f, 4.4f, 0.0f),
			LevelMaker.build(7, 0.57f, 5.3f, 0.05f),
			LevelMaker.build(7, 0.56f, 4.0f, 0.0f),
		};
	}
}
