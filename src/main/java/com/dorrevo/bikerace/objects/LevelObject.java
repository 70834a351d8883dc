package com.dorrevo.bikerace.objects;

import com.dorrevo.bikerace.GameRenderer;
import com.dorrevo.engine.a.Vector2;

/**
 * Something hidden on a level for the rider to reach, such as an easter egg. The id, world and
 * level name it across runs; the position is where it lies on the track.
 */
public class LevelObject {
	public enum Kind {
		EASTER_EGG
	}
	
	private final Kind kind;
	private final int id;
	private final int world;
	private final int level;
	final Vector2 position;
	/** Reached during the current run. */
	boolean found = false;
	
	private LevelObject(Kind kind, int id, int world, int level, Vector2 position) {
		this.kind = kind;
		this.id = id;
		this.world = world;
		this.level = level;
		this.position = new Vector2(position);
	}
	
	public static LevelObject create(int id, int world, int level, Vector2 position) {
		return new LevelObject(Kind.EASTER_EGG, id, world, level, position);
	}
	
	/**
	 * The name the object is saved under once found.
	 */
	public String getKey() {
		return kind.name() + "_" + id + "_" + world + "_" + level;
	}
	
	/**
	 * Marks the object found in the current run.
	 */
	public void trigger(GameRenderer.GameType gameType) {
		found = true;
	}
}
