/*
 * Rebuilds each user-made level in ProgressStore as a Level: a chain of boards through its stored
 * points, plus its star times.
 */
package com.dorrevo.bikerace.image.cache;

import android.content.Context;

import com.dorrevo.bikerace.Board;
import com.dorrevo.bikerace.track.Level;
import com.dorrevo.bikerace.track.TrackSegments;
import com.dorrevo.engine.a.Vector2;

import java.util.ArrayList;

/**
 * Builds the levels of world 999 from the user-made levels in the ProgressStore, in its order.
 */
public class UserLevelLoader
{
	public static ArrayList<Level> loadLevels(Context context)
	{
		ProgressStore store = ProgressStore.getInstance();
		int count = store.getLevelCount();
		ArrayList<Level> levels = new ArrayList<Level>(count);
		for (int ii = 0; ii < count; ii++)
		{
			float[] track = store.getTrack(ii);
			TrackSegments segments = new TrackSegments();
			// Floats are x,y pairs; each board joins one point to the next, so six floats make two
			// boards, and an odd trailing float is ignored.
			for (int pp = 2; pp + 1 < track.length; pp += 2)
			{
				segments.addSegment(new Board(new Vector2(track[pp - 2], track[pp - 1]), new Vector2(track[pp], track[pp + 1])));
			}
			levels.add(new Level(segments, store.getStarTimes(ii)));
		}
		return levels;
	}
}
