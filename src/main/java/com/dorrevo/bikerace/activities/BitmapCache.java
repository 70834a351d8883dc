/*
 * Process-wide, reference-counted cache of full-screen background drawables keyed by
 * BackgroundType. init builds the single instance with the screen size and a fixed
 * type-to-resource table, and getInstance throws until init has run. acquire decodes a background
 * on first use, scaled to the screen with smaller retries after out-of-memory failures, and raises
 * its count. release lowers the count but never below zero. Drawables whose count is zero are
 * dropped on the next acquire or by clearUnused.
 */
package com.dorrevo.bikerace.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.DebugLog;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.engine.graphics.BitmapUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BitmapCache {

    public enum BackgroundType {

        START,
        DEFAULT,
        MULTIPLAYER,
        HELP,
        HOLIDAY,
        HALLOWEEN,
        THANKSGIVING,
        EASTER,
        SUPER_BOWL,
        JULY_FOURTH,
        CHRISTMAS,
        FEST,
        SPIN, 
        SPIN_ROULLETE,
        PLAY_PAUSE,
        LOADING,
        DUEL,
        DUEL_RESULT
    }

    private static BitmapCache instance;

    /**
     * Screen size captured at init, used as the target size for scaled decodes.
     */
    private int screenWidth = -1;
    private int screenHeight = -1;
    /**
     * Holds the application context, so the cache keeps no reference to the activity that called
     * init.
     */
    private Context context = null;
    /**
     * How many holders currently use each background. A zero or missing count makes a drawable
     * evictable.
     */
    private HashMap<BackgroundType, Integer> useCounts = new HashMap<BitmapCache.BackgroundType, Integer>();
    /**
     * Decoded drawables. An entry stays until an eviction pass finds its count at zero.
     */
    private HashMap<BackgroundType, BitmapDrawable> drawableCache = new HashMap<BitmapCache.BackgroundType, BitmapDrawable>();
    /**
     * Every BackgroundType has an entry here, so acquire's unboxing lookup succeeds for any
     * non-null type.
     */
    private Map<BackgroundType, Integer> backgroundResIds;
    /**
     * Types decoded at their natural size instead of scaled to the screen. Only SPIN_ROULLETE is
     * listed.
     */
    private List<BackgroundType> defaultBackgrounds;

    private BitmapCache(Context context, Display display) {
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        this.context = context.getApplicationContext();

        backgroundResIds = new HashMap<BackgroundType, Integer>();
        backgroundResIds.put(BackgroundType.START, R.drawable.start_screen);
        backgroundResIds.put(BackgroundType.DEFAULT, R.drawable.fundo);
        backgroundResIds.put(BackgroundType.HELP, R.drawable.help);
        backgroundResIds.put(BackgroundType.MULTIPLAYER, R.drawable.multi_fundo);
        backgroundResIds.put(BackgroundType.HOLIDAY, R.drawable.fundo_holiday);
        
        backgroundResIds.put(BackgroundType.HALLOWEEN, R.drawable.halloween_background);
        backgroundResIds.put(BackgroundType.THANKSGIVING, R.drawable.fundo_thanksgiving);

        backgroundResIds.put(BackgroundType.EASTER, R.drawable.easter_background);
        backgroundResIds.put(BackgroundType.SUPER_BOWL, R.drawable.fundo_superbowl);
        backgroundResIds.put(BackgroundType.FEST, R.drawable.fest_bg);
        backgroundResIds.put(BackgroundType.SPIN, R.drawable.spin_background);
        backgroundResIds.put(BackgroundType.SPIN_ROULLETE, R.drawable.spin_roleta_background);
        backgroundResIds.put(BackgroundType.PLAY_PAUSE, R.drawable.pause_bg);
        backgroundResIds.put(BackgroundType.LOADING, R.drawable.loading);
        backgroundResIds.put(BackgroundType.JULY_FOURTH, R.drawable.fundo_4thjuly);
        backgroundResIds.put(BackgroundType.CHRISTMAS, R.drawable.christmas_stage_bg);
        backgroundResIds.put(BackgroundType.DUEL, R.drawable.duel_main_background);
        backgroundResIds.put(BackgroundType.DUEL_RESULT, R.drawable.duel_result_background);
        // The table is read-only from here on.
        backgroundResIds = java.util.Collections.unmodifiableMap(backgroundResIds);

        defaultBackgrounds = new ArrayList<BackgroundType>();
        defaultBackgrounds.add(BackgroundType.SPIN_ROULLETE);
        defaultBackgrounds = java.util.Collections.unmodifiableList(defaultBackgrounds);
    }

    public static void init(Context context, Display display) {
        synchronized (BitmapCache.class) {
            // Later calls keep the first context and display.
            if (instance == null) {
                instance = new BitmapCache(context, display);
            }
        }
    }

    public static BitmapCache getInstance() {
        synchronized (BitmapCache.class) {
            if (instance == null)
                throw new IllegalStateException("Call init() first!");

            return instance;
        }
    }

    /**
     * Decodes a drawable resource either unscaled or scaled to the screen, halving the target size
     * after each out-of-memory failure. Returns null when every attempt fails.
     */
    private Bitmap loadBitmap(int resourceId, boolean loadDefaultSize) {
        Bitmap bitmap = null;

        int w = screenWidth;
        int h = screenHeight;

        if (loadDefaultSize) {
            // The unscaled path has no retry, so an out-of-memory error here propagates to the
            // caller.
            bitmap = BitmapUtil.decodeBitmap(context.getResources(), resourceId);
        } else {
            int fails = 0;
            OutOfMemoryError lastException = null;
            // retry with half the size after each out of memory failure
            do {
                try {
                    bitmap = BitmapUtil.decodeScaledBitmap(context.getResources(), resourceId, w, h);
                    break;
                } catch (OutOfMemoryError e) {
                    lastException = e;
                    fails++;
                    DebugLog.logDebug("OutOfMemory", "Could not decode bitmap. fails: " + fails + " w: " + w + "; h: " + h);

                    e.printStackTrace();

                    // Example: a 1080x1920 screen is tried at 1080x1920, 540x960, 270x480 and
                    // 135x240. After a fourth failure, fails reaches 4 and the loop stops. It also
                    // stops once either side drops below 32.
                    w /= 2;
                    h /= 2;
                }
            } while (bitmap == null && fails <= 3 && w >= 32 && h >= 32);

            // w and h reported here are the values after the last halving. Only the message is
            // sent when the decoder returned null without throwing.
            if (bitmap == null) {
                String className = BitmapCache.class.getName();
                String message = "loadBitmap - size: w: " + w + ", h: " + h;
                if (lastException != null) {
                    ErrorReporter.getInstance().reportError(className, message, lastException);
                } else {
                    ErrorReporter.getInstance().reportMessage(className, message);
                }
            }
        }

        return bitmap;
    }

    public BitmapDrawable acquire(BackgroundType bgType) {

        BitmapDrawable dr = null;

        if (bgType != null) {

            // A cache hit skips decoding. A miss decodes once and stores the drawable for later
            // acquires.
            dr = drawableCache.get(bgType);

            if (dr == null) {
                boolean loadDefaultSize = defaultBackgrounds.contains(bgType);
                Bitmap bitmap = loadBitmap(backgroundResIds.get(bgType), loadDefaultSize);
                dr = new BitmapDrawable(bitmap);
                drawableCache.put(bgType, dr);
            }

            Integer usedBy = useCounts.get(bgType);
            if (usedBy == null) {
                usedBy = 0;
            }

            // The count is raised before eviction, so the type just acquired is never evicted in
            // this pass.
            useCounts.put(bgType, usedBy + 1);

            // Eviction runs only on acquire, so a released background stays decoded until the next
            // acquire of any type or a call to clearUnused.
            evictUnused();

            DebugLog.logDebug("BITMAP CACHE DEBUG", String.format("%s acquired (%d)", bgType.toString(), usedBy + 1));
        }

        return dr;
    }

    private void evictUnused() {

        // Removing from drawableCache while iterating useCounts is allowed because they are
        // separate maps. Zero-count entries remain in useCounts.
        for (BackgroundType bgType : useCounts.keySet()) {
            Integer usedBy = useCounts.get(bgType);
            if (usedBy != null && usedBy <= 0) {
                BitmapDrawable drw = drawableCache.remove(bgType);
                if (drw != null) {
                    DebugLog.logDebug("BITMAP CACHE DEBUG", String.format("%s was cleaned from cache", bgType.toString()));
                }
            }
        }
    }

    public void release(BackgroundType bgType) {
        if (bgType != null) {
            Integer usedBy = useCounts.get(bgType);
            // A missing or non-positive count is treated as 1, so extra releases leave the count
            // at 0 instead of going negative. For example, 1 becomes 0, and a second release keeps
            // it at 0.
            if (usedBy == null || usedBy <= 0) {
                usedBy = 1;
            }

            useCounts.put(bgType, usedBy - 1);
            DebugLog.logDebug("BITMAP CACHE DEBUG", String.format("%s released (%d)", bgType.toString(), usedBy - 1));
        }
    }

    /**
     * Unlike evictUnused, this also drops drawables with no count entry. Keys are collected first
     * so the map is not changed while its key set is iterated, and then garbage collection is
     * requested.
     */
    public void clearUnused() {
        ArrayList<BackgroundType> cleanupList = new ArrayList<BitmapCache.BackgroundType>();
        for (BackgroundType bgType : drawableCache.keySet()) {
            Integer usedBy = useCounts.get(bgType);
            if (usedBy == null || usedBy <= 0) {
                cleanupList.add(bgType);
            } else {
                DebugLog.logDebug("BITMAP CACHE DEBUG", String.format("%s is still in use in %d places", bgType.toString(), usedBy));
            }
        }

        for (BackgroundType bgType : cleanupList) {
            BitmapDrawable drw = drawableCache.remove(bgType);
            if (drw != null) {
                DebugLog.logDebug("BITMAP CACHE DEBUG", String.format("%s was cleaned from cache", bgType.toString()));
            }
        }

        System.gc();
    }
}
