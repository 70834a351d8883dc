/*
 * Process-wide singleton holding the room limits: the maximum participants per room and the
 * maximum number of rooms, each defaulting to 20. init must run before getInstance. It restores
 * the last saved settings reply from the "ROOMS_PREF" preferences under "ROOMS_SETTINGS", falling
 * back to defaults when nothing usable is stored. fetch requests fresh settings, saves the raw
 * reply and copies the parsed limits into the existing instance, so holders of the singleton see
 * the new values.
 */
package com.dorrevo.bikerace.multiplayer.rooms;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrevo.bikerace.RequestCallback;
import com.dorrevo.engine.storage.PrefsCommitter;

import org.json.JSONObject;

public class RoomSettings {
    private static RoomSettings instance;
    private SharedPreferences preferences;
    private int maxParticipants = 20;
    private int maxRooms = 20;
    private ApiClient client;
    private Context context;

    private RoomSettings(int maxParticipants, int maxRooms, ApiClient client, Context context) {
        this.maxParticipants = maxParticipants;
        this.maxRooms = maxRooms;
        this.client = client;
        this.context = context;
        preferences = context.getSharedPreferences("ROOMS_PREF", 0);
    }

    /**
     * Only the first call builds the instance. Later calls keep the original client and context
     * even if they pass different ones.
     */
    public static void init(ApiClient client, Context context) {
        synchronized (RoomSettings.class) {
            if (instance == null) {
                instance = load(client, context);
            }
        }
    }

    public static RoomSettings getInstance() {
        synchronized (RoomSettings.class) {
            if (instance == null) {
                // Any access before init fails fast with IllegalStateException.
                throw new IllegalStateException("Call init() first");
            }
            return instance;
        }
    }

    /**
     * Builds the instance from the stored reply, which must contain a "settings" object. When
     * nothing is stored, the null string makes the JSONObject constructor throw, and the defaults
     * of 20 and 20 are used.
     */
    private static RoomSettings load(ApiClient client, Context context) {
        SharedPreferences preferences = context.getSharedPreferences("ROOMS_PREF", 0);
        RoomSettings settings = null;
        try {
            String json = preferences.getString("ROOMS_SETTINGS", null);
            JSONObject jsonObj = new JSONObject(json);
            JSONObject settingsJson = jsonObj.getJSONObject("settings");

            settings = fromJson(settingsJson, client, context);
        } catch (Exception e) {
            //Ignore it, will load default
        }

        if (settings == null) {
            settings = new RoomSettings(20, 20, client, context);
        }
        return settings;
    }

    private void save(String json) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ROOMS_SETTINGS", json);
        editor.apply();
        // Runs after apply, with PrefsCommitter applied to the same preferences.
        PrefsCommitter.commit(preferences);
    }

    public int getMaxParticipants() {
        return maxParticipants;
    }

    public int getMaxRooms() {
        return maxRooms;
    }

    /**
     * Reads limits from the "room" object, with each missing key defaulting to 20. A missing
     * "room" object leaves roomsJson null, and the resulting exception makes this return null.
     */
    public static RoomSettings fromJson(JSONObject json, ApiClient client, Context context) {
        RoomSettings settings = null;
        try {
            JSONObject roomsJson = json.optJSONObject("room");

            int maxParticipants = roomsJson.optInt("max_participants", 20);
            int maxRooms = roomsJson.optInt("max_rooms", 20);

            settings = new RoomSettings(maxParticipants, maxRooms, client, context);
        } catch (Exception e) {
            //Ignore it, will return null
        }

        return settings;
    }

    private void copyFrom(RoomSettings settings) {
        // A null source is ignored, so an unparsable reply leaves the current limits unchanged.
        if (settings != null) {
            this.maxParticipants = settings.maxParticipants;
            this.maxRooms = settings.maxRooms;
        }
    }

    /**
     * Results arrive asynchronously, and only a parsable success reply changes the limits. Errors
     * and cached replies keep the current values.
     */
    public void fetch() {
        client.getRequest(ApiUrls.SettingsUrls.settingsPath(),
                0l,
                200,
                new RequestCallback() {

                    @Override
                    public void onCached() {
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            // The raw reply is stored before parsing. A reply whose settings fail
                            // to parse is still saved, so the next load falls back to defaults.
                            save(response);
                            JSONObject json = new JSONObject(response);
                            JSONObject settingsJson = json.getJSONObject("settings");

                            RoomSettings tempSettings = RoomSettings.fromJson(settingsJson, client, context);
                            copyFrom(tempSettings);

                        } catch (Exception e) {
                            //Ignore it, the current settings stay
                        }
                    }

                    @Override
                    public void onError(int statusCode, String response, String body) {
                        //Ignore it, the current settings stay
                    }

                    @Override
                    public void onException(Throwable e) {
                        //Ignore it, the current settings stay
                    }
                }, this);
    }
}
