/*
 * Wraps the user-made levels as world 999, passing the two dimension ids on unchanged.
 */
package com.dorrevo.bikerace.image.cache;

import com.dorrevo.bikerace.track.Level;
import com.dorrevo.bikerace.track.World;

import java.util.ArrayList;

/**
 * World 999: the user-made levels.
 */
public class UserWorld extends World
{
	public UserWorld(ArrayList<Level> levels, int _firstDimenId, int _secondDimenId)
	{
		super(999, levels, _firstDimenId, _secondDimenId);
	}
}
