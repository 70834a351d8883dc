/*
 * Holds one world's id, its levels and two drawable resource ids, returning a level by index and
 * one of the two ids depending on the preview flag.
 */
package com.dorrevo.bikerace.track;

import java.util.ArrayList;
import java.util.Arrays;

public class World {
	protected ArrayList<Level> levels = null;
	private int firstDimenId = -1;
	private int secondDimenId = -1;
	private int id = 0;
	
	public World(int worldId, ArrayList<Level> levels, int _firstDimenId, int _secondDimenId) {
		if (levels == null)
			throw new IllegalArgumentException("Levels cannot be null!");
		id = worldId;
		firstDimenId = _firstDimenId;
		secondDimenId = _secondDimenId;
		this.levels = levels;
	}

	public World(int worldId, Level[] levels, int _firstDimenId, int _secondDimenId) {
		// Copies the array's elements into a new ArrayList, so later changes to the array do not
		// reach this World.
		this(worldId, new ArrayList<Level>(Arrays.asList(levels)), _firstDimenId, _secondDimenId);
	}
	
	/**
	 * Out-of-range indexes throw IllegalArgumentException rather than the list's own index
	 * exception.
	 */
	public Level getLevel(int index) {
		if (index >= levels.size() || index < 0)
			throw new IllegalArgumentException("Invalid value: " + index);
		return levels.get(index);
	}
	
	public int getDimenId(boolean preview) {
		return preview ? firstDimenId		: secondDimenId;
	}
}
