/*
 * Saves and loads one ghost run per player in a DynamoDB table whose name comes from
 * PropertyLoader, using the player key as the item key. sendGhost checks its inputs, then writes
 * leveldesc, bike, time and encoded frames from an AsyncTask. loadGhost blocks on the caller's
 * thread and rebuilds a GhostRecord from those attributes. All attributes are stored as strings,
 * so each parse method converts them back and falls back to -1 or REGULAR when one is missing.
 */
package com.dorrevo.bikerace.multiplayer;

import android.os.AsyncTask;

import com.amazon.aws.tvmclient.PropertyLoader;
import com.amazonaws.services.dynamodb.model.AttributeValue;
import com.amazonaws.services.dynamodb.model.AttributeValueUpdate;
import com.amazonaws.services.dynamodb.model.GetItemRequest;
import com.amazonaws.services.dynamodb.model.GetItemResult;
import com.amazonaws.services.dynamodb.model.Key;
import com.amazonaws.services.dynamodb.model.UpdateItemRequest;
import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.Bike.BikeType;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.GameConfig;
import com.dorrevo.bikerace.DebugLog;
import com.dorrevo.bikerace.image.cache.ProgressStore;
import com.dorrevo.bikerace.sync.FrameCodec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class GhostStorage {
    private final String tableName;
    private final com.amazonaws.services.dynamodb.AmazonDynamoDB client;

    GhostStorage(com.amazonaws.services.dynamodb.AmazonDynamoDB client) {
        this.tableName =
                PropertyLoader.getInstance().getMultiplayerInitialRaceTableName();
        this.client = client;
    }

    /**
     * Only bikes whose category is in this fixed, unmodifiable list may be uploaded.
     */
    private static final List<Bike.BikeCategory> allowedBikeCategories;
    static {
        List<Bike.BikeCategory> categories = new ArrayList<Bike.BikeCategory>();
        categories.add(Bike.BikeCategory.NORMAL);
        categories.add(Bike.BikeCategory.ACROBATIC);
        categories.add(Bike.BikeCategory.GHOST);
        categories.add(Bike.BikeCategory.HOG);
        allowedBikeCategories = Collections.unmodifiableList(categories);
    }

    /**
     * Returns at once without uploading when the player or ghost is null, the world is not 1, or
     * the bike's category is not allowed. Each case is only logged.
     */
    public void sendGhost(final String playerKey, final int world, final int level, final BikeType bikeType, final float time, final RecordedPath ghost) {
        if (playerKey == null) {
            DebugLog.logDebug("MultiInitialGhost", "Player is null");
            return;
        }

        if (ghost == null) {
            DebugLog.logDebug("MultiInitialGhost", "Ghost is null");
            return;
        }

        if (!isAllowedWorld(world)) {
            DebugLog.logDebug("MultiInitialGhost", "World " + world + " is not allowed");
            return;
        }

        if (!isAllowedBike(bikeType)) {
            DebugLog.logDebug("MultiInitialGhost", "Bike type " + bikeType + " is not allowed");
            return;
        }

        // The network write runs off the calling thread. Any failure is reported and dropped, and
        // the caller never learns the outcome.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    Key key = new Key(new AttributeValue().withS(playerKey));
                    Map<String, AttributeValueUpdate> update = buildUpdate(levelKey(world, level), bikeType, time, ghost);
                    UpdateItemRequest updateRequest = new UpdateItemRequest(tableName, key, update);
                    client.updateItem(updateRequest);
                    DebugLog.logDebug("MultiInitialGhost", "Sent ghost of player " + playerKey + " at level " + levelKey(world, level));
                } catch (Exception e) {
                    ErrorReporter.getInstance().reportError(e);
                }

                return null;
            }
        }.execute();
    }

    /**
     * Returns null when the item is missing, has no frames attribute, or any request or parse step
     * throws. Errors are reported only in debug builds.
     */
    public GhostRecord loadGhost(String playerKey) {
        GhostRecord result = null;

        try {
            Key key = toKey(playerKey);
            GetItemRequest ghostRequest = new GetItemRequest()
                    .withTableName(tableName)
                    .withKey(key);

            GetItemResult itemResult = client.getItem(ghostRequest);
            Map<String, AttributeValue> data = itemResult.getItem();
            if (data != null) {
                List<TrajectorySample> samples = parseFrames(data);
                float time = parseTime(data);
                BikeType bikeType = parseBike(data);
                int world = parseWorld(data);
                int level = parseLevel(data);

                // A ghost without frames cannot be replayed, so it yields no record even when the
                // other attributes parsed.
                if (samples != null) {
                    result = new GhostRecord(playerKey, time, bikeType, world, level, samples);
                }
            }
        } catch (Exception e) {
            if (GameConfig.isDebug()) {
                ErrorReporter.getInstance().reportError(e);
            }
        }

        return result;
    }

    private static Key toKey(String playerKey) {
        AttributeValue key = new AttributeValue().withS(playerKey);
        return new Key(key);
    }

    private static List<TrajectorySample> parseFrames(Map<String, AttributeValue> data) {
        List<TrajectorySample> frames = null;

        // The frames are held as one string that FrameCodec turns back into samples.
        AttributeValue framesValue = data.get("frames");
        if (framesValue != null) {
            String compressedStringData = framesValue.getS();
            frames = FrameCodec.decode(compressedStringData);
        }

        return frames;
    }

    private static float parseTime(Map<String, AttributeValue> data) {
        AttributeValue value = data.get("time");
        if (value != null) {
            return Float.parseFloat(value.getS());
        } else {
            return -1;
        }
    }

    /**
     * The world is the part before the first underscore of leveldesc, so "1_5" gives 1. A
     * non-numeric part gives -1.
     */
    private static int parseWorld(Map<String, AttributeValue> data) {
        AttributeValue value = data.get("leveldesc");
        if (value != null) {
            String levelDesc = value.getS();
            String[] parts = levelDesc.split("_");
            try {
                return Integer.parseInt(parts[0]);
            } catch (NumberFormatException e) {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Takes the part after the first underscore, so "1_5" gives 5. A descriptor without an
     * underscore throws out of this method, and loadGhost then returns null.
     */
    private static int parseLevel(Map<String, AttributeValue> data) {
        AttributeValue value = data.get("leveldesc");
        if (value != null) {
            String levelDesc = value.getS();
            String[] parts = levelDesc.split("_");
            try {
                return Integer.parseInt(parts[1]);
            } catch (NumberFormatException e) {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Parse or lookup errors are reported, and the ghost falls back to REGULAR, the same as a
     * missing bike attribute.
     */
    private static BikeType parseBike(Map<String, AttributeValue> data) {
        AttributeValue value = data.get("bike");
        if (value != null) {
            try {
                String bikeIndexString = value.getS();
                BikeType bikeType = BikeType.fromIndex(Integer.parseInt(bikeIndexString));
                return bikeType;
            } catch (Exception e) {
                ErrorReporter.getInstance().reportError(e);
            }
        }

        return BikeType.REGULAR;
    }

    /**
     * Builds one update entry per present value. A null levelKey, bike or ghost, or a time of
     * exactly 0, leaves that attribute out of the update.
     */
    private static Map<String, AttributeValueUpdate> buildUpdate(String levelKey, BikeType bikeType, float time, RecordedPath ghost) {
        Map<String, AttributeValueUpdate> update = new HashMap<String, AttributeValueUpdate>();

        if (levelKey != null) {
            update.put("leveldesc", new AttributeValueUpdate().withValue(new AttributeValue().withS(levelKey)));
        }

        if (bikeType != null) {
            // The bike is stored as its enum ordinal in decimal text.
            update.put("bike", new AttributeValueUpdate().withValue(new AttributeValue().withS(Integer.toString(bikeType.ordinal()))));
        }

        if (time != 0) {
            update.put("time", new AttributeValueUpdate().withValue(new AttributeValue().withS(Float.toString(time))));
        }

        if (ghost != null) {
            update.put("frames", new AttributeValueUpdate().withValue(new AttributeValue().withS(FrameCodec.encode(ghost.getSamples()))));
        }

        return update;
    }

    private static String levelKey(int world, int level) {
        String levelDesc;
        // World 999 takes its descriptor from the progress store
        if (world == 999) {
            levelDesc = ProgressStore.getInstance().getLevelKey(level - 1);
        } else {
            // Other worlds use "world_level", for example world 1, level 5 gives "1_5", the form
            // parseWorld and parseLevel split.
            levelDesc = String.format("%d_%d", world, level);
        }

        return levelDesc;
    }

    private static boolean isAllowedBike(BikeType bikeType) {
        // A type with no category entry maps to null, which the list does not contain, so it is
        // rejected.
        return allowedBikeCategories.contains(Bike.categoryByType.get(bikeType));
    }

    private static boolean isAllowedWorld(int worldNumber) {
        return worldNumber == 1;
    }
}
