package com.dorrevo.bikerace.image.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.GameProgress;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;

/**
 * The user-made levels of world 999, kept in a private preferences file as one JSON array. Each
 * entry has the level's "key" (its name in rankings, ghosts and rewards), its "track" (the track
 * points as x0, y0, x1, y1, ...) and its "stars" (the star times, slowest first). Level numbers
 * of world 999 are the 1-based positions in that array. The levels come from the user-levels
 * server (the "userlevels.api.url" setting), whose GET /levels answers such an array.
 */
public class ProgressStore
{
	private static final String PREFS_NAME = "com.dorrevo.bikerace.userlevels";
	private static final String kLevels = "levels";
	
	private static ProgressStore instance = null;
	
	private final SharedPreferences prefs;
	
	private ProgressStore(Context context)
	{
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * Only the first call creates the instance. Later contexts are ignored.
	 */
	public static void init(Context context)
	{
		synchronized (ProgressStore.class)
		{
			if (instance == null)
				instance = new ProgressStore(context);
		}
	}
	
	public static ProgressStore getInstance()
	{
		synchronized (ProgressStore.class)
		{
			if (instance == null)
				throw new IllegalStateException("Call init() first!");
			return instance;
		}
	}
	
	public int getLevelCount()
	{
		return readLevels().length();
	}
	
	/**
	 * @param index 0-based position of the level
	 */
	public String getLevelKey(int index)
	{
		return readLevels().optJSONObject(index).optString("key");
	}
	
	/**
	 * The user-made levels not finished yet (no stars saved for them).
	 */
	public int getPendingLevelCount()
	{
		int count = getLevelCount();
		int pending = 0;
		for (int ii = 0; ii < count; ii++)
		{
			if (GameProgress.getInstance().getStars(999, ii + 1) <= 0)
				pending++;
		}
		return pending;
	}
	
	/**
	 * Fetches the server's levels on a thread of its own and keeps those not kept yet after the
	 * others, so a kept level keeps its number and stars. Without the setting nothing is fetched;
	 * when the fetch fails the kept levels stay as they are.
	 */
	public void update()
	{
		String url = System.getProperty("userlevels.api.url");
		if (url == null)
			return;
		ImageDownloader.download(new ImageRequest(url + "/levels", null), new ImageDownloader.DownloadListener()
		{
			@Override
			public void onDataReceived(String url, byte[] bytes)
			{
				if (bytes != null)
					addLevels(new String(bytes, StandardCharsets.UTF_8));
			}
		});
	}
	
	private synchronized void addLevels(String fetched)
	{
		try
		{
			JSONArray levels = readLevels();
			HashSet<String> keys = new HashSet<String>();
			for (int ii = 0; ii < levels.length(); ii++)
				keys.add(levels.optJSONObject(ii).optString("key"));
			JSONArray newLevels = new JSONArray(fetched);
			for (int ii = 0; ii < newLevels.length(); ii++)
			{
				JSONObject level = newLevels.getJSONObject(ii);
				if (keys.add(level.optString("key")))
					levels.put(level);
			}
			prefs.edit().putString(kLevels, levels.toString()).commit();
		}
		catch (JSONException e)
		{
			ErrorReporter.getInstance().reportError("ProgressStore", "addLevels", e);
		}
	}
	
	float[] getTrack(int index)
	{
		return readFloats(readLevels().optJSONObject(index).optJSONArray("track"));
	}
	
	float[] getStarTimes(int index)
	{
		return readFloats(readLevels().optJSONObject(index).optJSONArray("stars"));
	}
	
	private JSONArray readLevels()
	{
		try
		{
			return new JSONArray(prefs.getString(kLevels, "[]"));
		}
		catch (JSONException e)
		{
			ErrorReporter.getInstance().reportError("ProgressStore", "readLevels", e);
			return new JSONArray();
		}
	}
	
	private static float[] readFloats(JSONArray array)
	{
		float[] values = new float[array.length()];
		for (int ii = 0; ii < values.length; ii++)
			values[ii] = (float) array.optDouble(ii);
		return values;
	}
}
