/*
 * Downloads bot definitions and per-level race recordings into a private app directory and parses
 * them into BotEntry and RaceEntry arrays. Each fetch first calls download, which saves a new copy
 * only when the network is up and the server answers 200 to a request made conditional on the
 * stored Last-Modified date. Parsing then reads whatever copy is on disk, so a skipped or failed
 * download falls back to the last cached file.
 */
package com.dorrevo.bikerace.multiplayer.bots;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.GameConfig;
import com.dorrevo.bikerace.multiplayer.RecordedPath;
import com.dorrevo.bikerace.sync.FrameCodec;
import android.util.Base64;
import com.dorrevo.bikerace.util.ConnectivityChecker;
import com.dorrevo.engine.storage.PrefsCommitter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class BotDownloader {

    private Context context;
    private SharedPreferences prefs;

    /**
     * Debug builds use the staging host; the system property "bikerace.bots.url" names another
     * (the bot files stand-in on this machine), read at each download.
     */
    private final static String baseUrl;

    static {
        if (GameConfig.isDebug()) {
            baseUrl = "https://s3.staging.gamehost.example/bikerace/bots/";
        } else {
            baseUrl = "https://s3.gamehost.example/bikerace/bots/";
        }
    }

    BotDownloader(Context context) {
        this.context = context;
        // These preferences map each file name to the Last-Modified header of its last saved
        // download.
        prefs = context.getSharedPreferences("mbrr", 0);
    }

    public RaceEntry[] fetchRaces(int world, int level) {
        String filename = buildFileName(world, level);
        download(filename);
        return parseRaces(filename);
    }

    /**
     * Returns null when no bots are available. Each call downloads and parses the file again.
     */
    public BotEntry pickRandomBot() {
        BotEntry[] bots = loadBots();
        if (bots.length > 0) {
            return bots[new Random().nextInt(bots.length)];
        }
        return null;
    }

    BotEntry[] loadBots() {
        String filename = "bots.json";
        download(filename);
        return parseBots(filename);
    }

    @SuppressLint("DefaultLocale")
    private static String buildFileName(int world, int level) {
        // World 2, level 5 gives "2_5.json".
        return String.format("%d_%d.json", world, level);
    }

    private RaceEntry[] parseRaces(String filename) {
        // When no file is cached, readFile returns null and the String constructor throws. The
        // outer catch reports that and an empty array is returned, as also happens when the text
        // is not JSON or has no races array.
        byte[] bytes = readFile(filename);
        List<RaceEntry> races = new ArrayList<>();
        try {
            String json = new String(bytes, "UTF-8");
            JSONObject jsonObj = new JSONObject(json);
            JSONArray jsonRaces = jsonObj.getJSONArray("races");
            for (int i = 0; i < jsonRaces.length(); i++) {
                // A race that fails to parse or decode is skipped silently, and the others are
                // kept.
                try {
                    JSONObject jsonRace = jsonRaces.getJSONObject(i);
                    float time = (float) jsonRace.getDouble("time");
                    String str = jsonRace.getString("data");
                    // The Base64 text is decoded to bytes and turned into a string with one
                    // character per byte, which is the form FrameCodec.decode is given.
                    String data = new String(Base64.decode(str.getBytes("ISO-8859-1"), Base64.DEFAULT), "ISO-8859-1");
                    RecordedPath path = new RecordedPath(FrameCodec.decode(data));
                    // Every downloaded race is tagged REGULAR, because no type is read from the
                    // JSON.
                    races.add(new RaceEntry(Bike.BikeType.REGULAR, time, path));
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(e);
        }
        return races.toArray(new RaceEntry[races.size()]);
    }

    private BotEntry[] parseBots(String filename) {
        byte[] bytes = readFile(filename);
        List<BotEntry> bots = new ArrayList<>();
        if (bytes != null) {
            try {
                String json = new String(bytes, "UTF-8");
                JSONObject jsonObj = new JSONObject(json);
                JSONArray jsonBots = jsonObj.getJSONArray("bots");
                for (int i = 0; i < jsonBots.length(); i++) {
                    JSONObject jsonBot = jsonBots.getJSONObject(i);
                    // Only the first key of each bot object is read: it becomes the name, and its
                    // value the data.
                    String name = jsonBot.names().getString(0);
                    String data = jsonBot.getString(name);
                    bots.add(new BotEntry(name, data));
                }
            } catch (Exception e) {
                ErrorReporter.getInstance().reportError(e);
                // Any parse error drops every bot, so the result is all or nothing.
                bots.clear();
            }
        }
        return bots.toArray(new BotEntry[bots.size()]);
    }

    private byte[] readFile(String filename) {
        File dir = context.getDir("mbrr", Context.MODE_PRIVATE);
        File file = new File(dir, filename);
        if (!file.exists())
            return null;

        byte[] bytes = null;
        try {
            FileInputStream stream = new FileInputStream(file);
            try {
                // Sizes the buffer from available() and fills it with a single read call.
                bytes = new byte[stream.available()];
                stream.read(bytes);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
        }
        return bytes;
    }

    private void download(String filename) {
        if (!ConnectivityChecker.isNetworkAvailable(context))
            return;

        HttpURLConnection conn = null;
        try {
            URL url = new URL(System.getProperty("bikerace.bots.url", baseUrl) + filename);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setConnectTimeout(5000);

            // A stored date makes the request conditional, so the server can answer 304 Not
            // Modified and leave the cached copy in place.
            final String modifiedDate = prefs.getString(filename, null);
            if (modifiedDate != null) {
                conn.setRequestProperty("If-Modified-Since", modifiedDate);
            }

            conn.connect();

            // Only a 200 reply overwrites the cached file and records the new Last-Modified value.
            // Any other code leaves both as they were.
            if (conn.getResponseCode() == 200) {
                File dir = context.getDir("mbrr", Context.MODE_PRIVATE);
                File file = new File(dir, filename);
                FileOutputStream stream = new FileOutputStream(file);
                try {
                    InputStream input = conn.getInputStream();
                    byte[] buf = new byte[16 * 1024];
                    int n = 0;
                    while ((n = input.read(buf)) > 0) {
                        stream.write(buf, 0, n);
                    }
                    stream.flush();
                } finally {
                    stream.close();
                }

                prefs.edit().putString(filename, conn.getHeaderField("Last-Modified")).apply();
                PrefsCommitter.commit(prefs);
            }
        } catch (IOException e) {
            // IO errors are reported, not thrown, so the caller goes on to parse the cached file.
            ErrorReporter.getInstance().reportError(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
