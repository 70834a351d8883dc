package com.dorrevo.bikerace.objects;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrevo.bikerace.GameRenderer;
import com.dorrevo.engine.a.Vector2;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the objects of the level being ridden and keeps, in a private preferences file, the
 * ones the player has found for good.
 */
public class ObjectManager {
	private static final String PREFS_NAME = "com.dorrevo.bikerace.objects";
	
	private static ObjectManager instance = null;
	
	/** How near the bike must come to an object to reach it. */
	private static final float TRIGGER_DISTANCE = 1.0F;
	private final SharedPreferences prefs;
	private List<LevelObject> objects = new ArrayList<LevelObject>();
	
	private ObjectManager(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * Only the first call creates the instance. Later contexts are ignored.
	 */
	public static void init(Context context) {
		synchronized (ObjectManager.class) {
			if (instance == null)
				instance = new ObjectManager(context);
		}
	}
	
	public static ObjectManager getInstance() {
		synchronized (ObjectManager.class) {
			if (instance == null)
				throw new IllegalStateException("Call init() first!");
			return instance;
		}
	}
	
	/**
	 * Forgets the objects of the current run.
	 */
	public void reset() {
		setObjects(new ArrayList<LevelObject>());
	}
	
	/**
	 * Starts a run on a level with these objects: none of them is found yet.
	 */
	public void setObjects(List<LevelObject> levelObjects) {
		for (LevelObject object : objects)
			object.found = false;
		objects = levelObjects;
		for (LevelObject object : objects)
			object.found = false;
	}
	
	/**
	 * True when the bike at this position reaches an object not found in this run nor kept
	 * from an earlier one.
	 */
	public boolean shouldTrigger(Vector2 position, LevelObject object, GameRenderer.GameType gameType) {
		if (object.found || prefs.getBoolean(object.getKey(), false))
			return false;
		float dx = position.x - object.position.x;
		float dy = position.y - object.position.y;
		return dx * dx + dy * dy <= TRIGGER_DISTANCE * TRIGGER_DISTANCE;
	}
	
	/**
	 * Ends a run: when save is true, the objects found in it are kept for good.
	 */
	public void commit(List<LevelObject> levelObjects, boolean save) {
		if (!save)
			return;
		SharedPreferences.Editor editor = prefs.edit();
		for (LevelObject object : levelObjects) {
			if (object.found)
				editor.putBoolean(object.getKey(), true);
		}
		editor.apply();
	}
	
	/**
	 * True when the object saved under this key was found for good.
	 */
	public boolean isFound(String key) {
		return prefs.getBoolean(key, false);
	}
	
	/**
	 * The number of objects of this kind found for good.
	 */
	public int count(LevelObject.Kind kind) {
		int count = 0;
		for (String key : prefs.getAll().keySet()) {
			if (key.startsWith(kind.name() + "_"))
				count++;
		}
		return count;
	}
}
