/*
 * Singleton that reads a cheat flag from a private SharedPreferences file. init must run before
 * getInstance, which otherwise throws.
 */
package com.dorrevo.bikerace.activities;

import android.content.Context;
import android.content.SharedPreferences;

public class CheatPreferences {

    private static final String CHEATS_PREFERENCES = "com.dorrevo.bikerace.cheats";
    /**
     * Preference key holding the flag. An unset key means disabled.
     */
    private static final String CHEAT_USAGE = "YWM23";
    
    private static CheatPreferences instance;
    private SharedPreferences preferences = null;
    private Context context;
    
    /**
     * Returned as-is by getCheatIndex, starting at -1.
     */
    private int cheatIndex = -1;
    

    private CheatPreferences(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(CHEATS_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        synchronized (CheatPreferences.class) {
             // Later calls keep the first context.
             if (instance == null) {
                instance = new CheatPreferences(context);
            }
        }
    }

    public static CheatPreferences getInstance() {
        synchronized (CheatPreferences.class) {
            if (instance == null)
                throw new IllegalStateException("Call init() first!");

            return instance;
        }
    }

    public int getCheatIndex() {
        return cheatIndex;
    }
    
    public boolean isCheatEnabled() {

        if (preferences != null) {
            // Gives false when the key is missing, and the fallback below gives false when there
            // are no preferences.
            return  preferences.getBoolean(CHEAT_USAGE, false);
        }

        return false;
    }
}
