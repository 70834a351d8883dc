/*
 * Caches the player's fest state from the tournaments server and sends all player requests through
 * one ApiClient, built from stored credentials. Registration stores the returned id and token in
 * FestStorage and hands them to the client. Every later request first checks canRequest, which
 * needs both a server and that stored id. Replies come back through Reply, which folds each
 * ApiClient callback into a status and a body. A player read goes through read and readGarage,
 * which fill the fields here and the shared bike definitions in FestManager. A slot purchase
 * adjusts the cached gems and capacity locally once the server accepts it.
 */
package com.dorrevo.bikerace.fest;

import android.content.Context;

import com.dorrevo.bikerace.Bike;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The player's fest data as the tournaments server keeps it: currency, stamina, level, garage
 * slots and bikes. Every request fails at once (through its listener) while no server is set.
 */
public class FestData {

    /**
     * Outcome of either registration call: onAlreadyRegistered follows a 409, onRegistered follows
     * a success, and onRegistrationFailed covers everything else, including having no server.
     */
    public interface RegistrationListener {
        void onRegistered();

        void onAlreadyRegistered();

        void onRegistrationFailed();
    }

    public interface LoadListener {
        void onLoaded();

        void onFailed();

        void onError();
    }

    /**
     * Used by setListener. A failed or unreadable load maps to onError, and setListener itself
     * chooses between onUpdated and onNoChange.
     */
    public interface RefreshListener {
        void onUpdated();

        void onNoChange();

        void onError();
    }

    public interface PurchaseListener {
        void onFailure();

        void onNotEnoughGems();

        void onPurchased(int slots);
    }

    public interface VideoListener {
        void onVideoWatched();

        void onVideoFailed();
    }

    public interface ActionCallbacks {
        void onSuccess();

        void onFailure();

        void onCancel();
    }

    public interface Listener {
    }

    /**
     * One garage slot purchase on offer. buySlot compares its price with the cached gems and, on
     * success, adds its slots to the capacity.
     */
    public static class SlotOffer {
        public int slots;
        public int price;
    }

    public static class Chest {
        private final int type;
        private final boolean activeOnly;
        private final int reward;

        public Chest(int type, boolean activeOnly, int reward) {
            this.type = type;
            this.activeOnly = activeOnly;
            this.reward = reward;
        }

        public int getType() {
            return type;
        }

        public boolean isActiveOnly() {
            return activeOnly;
        }

        public int getReward() {
            return reward;
        }
    }

    public static class GemPack {
        private final int gemCount;

        public GemPack(int gemCount) {
            this.gemCount = gemCount;
        }

        public int getGemCount() {
            return gemCount;
        }

        public String getLabel() {
            return gemCount + " Rubies";
        }
    }

    public static class LevelClaim {
        private final boolean available;

        public LevelClaim(boolean available) {
            this.available = available;
        }

        public boolean isAvailable() {
            return available;
        }
    }

    private final FestStorage storage;
    private final Eligibility eligibility;
    private final ApiClient client;

    private int gems;
    private int stamina;
    private int maxStamina;
    private long nextRefillTime;
    private int playerLevel;
    private int playerXp;
    private int slotCapacity;
    private SlotOffer[] slotOffers;
    private LevelClaim levelClaim;
    private String selectedBike;
    private boolean pendingFests;
    private final ArrayList<FestBikeLevel> bikes = new ArrayList<FestBikeLevel>();
    private final ArrayList<FestBikePart> incompleteBikes = new ArrayList<FestBikePart>();
    private final ArrayList<Chest> chests = new ArrayList<Chest>();
    private final Map<String, GemPack> gemPacks = new HashMap<String, GemPack>();

    /**
     * The client starts from the stored credentials, which are null before the first registration;
     * requestTournamentEntry replaces them once the server assigns an id.
     */
    public FestData(Context context, FestStorage storage, Eligibility eligibility) {
        this.storage = storage;
        this.eligibility = eligibility;
        this.client = new ApiClient(context);
        this.client.reset();
        this.client.updateCredentials(storage.getString("player_id"), storage.getString("player_token"));
    }

    /**
     * Calls back with the status and body of a request, or with status 0 when it could not be
     * sent.
     */
    abstract static class Reply implements ResponseCallback {
        /**
         * status is 200 for any success, whatever code the request passed; 0 when the call threw;
         * and otherwise the error status ApiClient reported. body is set only by onResponse.
         */
        abstract void done(int status, String body);

        @Override
        public void onSuccess() {
            done(200, null);
        }

        @Override
        public void onError(int status, String error, String response) {
            done(status, null);
        }

        @Override
        public void onResponse(String response) {
            done(200, response);
        }

        @Override
        public void onException(Throwable error) {
            done(0, null);
        }
    }

    ApiClient getClient() {
        return client;
    }

    /**
     * Every player request below needs both a configured server and a registered id; without
     * either, the call fails at once through its listener.
     */
    boolean canRequest() {
        return ApiClient.hasServer() && getPlayerId() != null;
    }

    public String getPlayerId() {
        return storage.getString("player_id");
    }

    /**
     * Registers the player on the server (POST /players) with its game and Facebook ids.
     */
    public void requestTournamentEntry(String playerId, String facebookId, String token, final RegistrationListener listener) {
        // Only the server is checked here, because the player has no id until this request
        // succeeds.
        if (!ApiClient.hasServer()) {
            listener.onRegistrationFailed();
            return;
        }
        String body;
        try {
            body = new JSONObject().put("game_id", playerId).put("facebook_id", facebookId).put("token", token).toString();
        } catch (Exception e) {
            listener.onRegistrationFailed();
            return;
        }
        client.post("/players", body, null, 201, new Reply() {
            @Override
            void done(int status, String response) {
                // A success with no body, or with a body lacking id, counts as failed. The token
                // is optional and is stored as null when absent.
                if (status == 200 && response != null) {
                    try {
                        JSONObject json = new JSONObject(response);
                        storage.putString("player_id", json.getString("id"));
                        storage.putString("player_token", json.optString("token", null));
                        // Handing the new credentials to the existing client makes every later
                        // request use them.
                        client.updateCredentials(json.getString("id"), json.optString("token", null));
                        listener.onRegistered();
                        return;
                    } catch (Exception e) {
                        // falls through to failure
                    }
                } else if (status == 409) {
                    listener.onAlreadyRegistered();
                    return;
                }
                listener.onRegistrationFailed();
            }
        });
    }

    /**
     * The garage bike the next tournament is joined with.
     */
    public void selectBike(String bikeName) {
        selectedBike = bikeName;
    }

    /**
     * Joins the tournament (POST /players/{id}/tournament_memberships) with the selected bike.
     */
    public void requestTournamentEntryById(String tournamentId, final RegistrationListener listener) {
        if (!canRequest()) {
            listener.onRegistrationFailed();
            return;
        }
        String body;
        try {
            // selectedBike is null until selectBike is called, and JSONObject.put with a null
            // value removes the key, so the request then carries no bike.
            body = new JSONObject().put("tournament_id", tournamentId).put("bike", selectedBike).toString();
        } catch (Exception e) {
            listener.onRegistrationFailed();
            return;
        }
        client.post(FestPaths.TournamentPaths.tournamentMembershipsPath(getPlayerId()), body, null, 201, new Reply() {
            @Override
            void done(int status, String response) {
                if (status == 200) {
                    listener.onRegistered();
                } else if (status == 409) {
                    listener.onAlreadyRegistered();
                } else {
                    listener.onRegistrationFailed();
                }
            }
        });
    }

    public boolean hasPendingFests() {
        return pendingFests;
    }

    public boolean hasAnyTournament() {
        return pendingFests;
    }

    /**
     * Compares with the facebook_id held in storage; a null id is never subscribed.
     */
    public boolean isSubscribed(String facebookId) {
        return facebookId != null && facebookId.equals(storage.getString("facebook_id"));
    }

    /**
     * Reads the player (GET /players/{id}) into this object.
     */
    public void load(final LoadListener listener) {
        if (!canRequest()) {
            listener.onFailed();
            return;
        }
        client.get(FestPaths.PlayerPaths.playerPath(getPlayerId()), 0, 200, new Reply() {
            @Override
            void done(int status, String response) {
                // A 200 with no body, which Reply reports for onSuccess, counts as loaded without
                // changing any field.
                if (status != 200) {
                    listener.onFailed();
                } else if (response == null || read(response)) {
                    listener.onLoaded();
                } else {
                    listener.onError();
                }
            }
        }, "player");
    }

    /**
     * Reloads the player and tells the listener whether anything changed.
     */
    public void setListener(final RefreshListener listener) {
        // A null listener skips the load entirely.
        if (listener == null) {
            return;
        }
        // Snapshot taken before the load and compared in onLoaded. Only stamina, gems and level
        // count, so a change in xp, bikes or packs alone reports onNoChange. With stamina 5 before
        // and 4 after, onUpdated is called.
        final int oldStamina = stamina;
        final int oldGems = gems;
        final int oldLevel = playerLevel;
        load(new LoadListener() {
            @Override
            public void onLoaded() {
                if (oldStamina != stamina || oldGems != gems || oldLevel != playerLevel) {
                    listener.onUpdated();
                } else {
                    listener.onNoChange();
                }
            }

            @Override
            public void onFailed() {
                listener.onError();
            }

            @Override
            public void onError() {
                listener.onError();
            }
        });
    }

    private boolean read(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // Each optional field defaults to its current value, so a field absent from a response
            // keeps what the last load read.
            gems = json.optInt("gems", gems);
            stamina = json.optInt("stamina", stamina);
            maxStamina = json.optInt("max_stamina", maxStamina);
            if (json.has("next_refill_at")) {
                nextRefillTime = FestUtils.parseIsoTimestamp(json.getString("next_refill_at"));
            }
            playerLevel = json.optInt("level", playerLevel);
            playerXp = json.optInt("xp", playerXp);
            slotCapacity = json.optInt("slot_capacity", slotCapacity);
            pendingFests = json.optBoolean("pending_fests", pendingFests);
            // Unlike the fields above, the level claim is rebuilt on every read and becomes
            // unavailable when its key is absent.
            levelClaim = new LevelClaim(json.optBoolean("level_claim_available", false));
            // Any parse error in the garage or the packs makes read return false, but the fields
            // assigned above keep their new values.
            readGarage(json);
            JSONObject packs = json.optJSONObject("gem_packs");
            if (packs != null) {
                Iterator<String> names = packs.keys();
                while (names.hasNext()) {
                    String name = names.next();
                    JSONObject pack = packs.getJSONObject(name);
                    // Packs are added or replaced by name and none are removed here, so a pack
                    // absent from a later response keeps its last gem count.
                    gemPacks.put(name, new GemPack(pack.optInt("gems")));
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The fest bikes' definitions (into FestManager's), the player's bikes, incomplete bikes
     * (parts), chests and the garage slots on offer.
     */
    private void readGarage(JSONObject json) throws Exception {
        // The catalog is read first so the bikes below find their definitions through Eligibility
        // in the same response. Each entry replaces the shared definition for its bike type in
        // FestManager.
        JSONArray catalog = json.optJSONArray("catalog");
        for (int i = 0; catalog != null && i < catalog.length(); i++) {
            JSONObject item = catalog.getJSONObject(i);
            FestManager.getInstance().getBikeDefinitions().put(Bike.BikeType.valueOf(item.getString("bike")),
                    new FestBikeLevel.FestDefinition(item.getString("name"), Bike.BikeType.valueOf(item.getString("bike")),
                            abilities(item.getJSONArray("abilities")), ints(item.getJSONArray("thresholds")),
                            ints(item.getJSONArray("costs")), item.getInt("base"), item.getInt("bonus")));
        }
        // Each list is cleared and refilled only when its array is present; an absent array leaves
        // the previous contents. An unknown bike type gives a bike with a null definition, because
        // Eligibility.getDefinition returns null instead of throwing.
        JSONArray list = json.optJSONArray("bikes");
        if (list != null) {
            bikes.clear();
            for (int i = 0; i < list.length(); i++) {
                JSONObject bike = list.getJSONObject(i);
                bikes.add(new FestBikeLevel(eligibility.getDefinition(bike.getString("bike")), bike.getString("name"), bike.optInt("score")));
            }
        }
        list = json.optJSONArray("parts");
        if (list != null) {
            incompleteBikes.clear();
            for (int i = 0; i < list.length(); i++) {
                JSONObject part = list.getJSONObject(i);
                // Unlike bikes, an unknown type or a slot outside the PartSlot range throws here
                // and fails the whole read.
                incompleteBikes.add(eligibility.getPartDefinition(part.getString("id"), part.getString("bike"), part.getInt("slot")));
            }
        }
        list = json.optJSONArray("chests");
        if (list != null) {
            chests.clear();
            for (int i = 0; i < list.length(); i++) {
                JSONObject chest = list.getJSONObject(i);
                chests.add(new Chest(chest.getInt("type"), chest.optBoolean("active_only"), chest.optInt("reward")));
            }
        }
        list = json.optJSONArray("slot_offers");
        if (list != null) {
            // The offers array is replaced as a whole. getSlotOffers returns null until a response
            // has carried slot_offers.
            slotOffers = new SlotOffer[list.length()];
            for (int i = 0; i < list.length(); i++) {
                slotOffers[i] = new SlotOffer();
                slotOffers[i].slots = list.getJSONObject(i).getInt("slots");
                slotOffers[i].price = list.getJSONObject(i).getInt("price");
            }
        }
    }

    private static BikeAbility[] abilities(JSONArray array) throws Exception {
        BikeAbility[] abilities = new BikeAbility[array.length()];
        for (int i = 0; i < abilities.length; i++) {
            // valueOf throws on a name that is not in BikeAbility, and that fails the whole read.
            abilities[i] = BikeAbility.valueOf(array.getString(i));
        }
        return abilities;
    }

    private static int[] ints(JSONArray array) throws Exception {
        int[] values = new int[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.getInt(i);
        }
        return values;
    }

    /**
     * Asks the server for the reward of a watched video (POST /players/{id}/ads).
     */
    public void requestVideo(final VideoListener listener) {
        if (!canRequest()) {
            listener.onVideoFailed();
            return;
        }
        // Sends an empty body. The listener hears onVideoWatched only for a success, and
        // onVideoFailed for any error or exception.
        client.post(FestPaths.PlayerPaths.playerAdsPath(getPlayerId()), "", null, 201, new Reply() {
            @Override
            void done(int status, String response) {
                if (status == 200) {
                    listener.onVideoWatched();
                } else {
                    listener.onVideoFailed();
                }
            }
        }, "player");
    }

    /**
     * Buys garage slots with gems (POST /players/{id}/reserved_slots).
     */
    public void buySlot(final SlotOffer offer, final PurchaseListener listener) {
        // The gem check uses the cached count and runs before canRequest, so a player short of
        // gems hears onNotEnoughGems even when there is no server.
        if (gems < offer.price) {
            listener.onNotEnoughGems();
            return;
        }
        if (!canRequest()) {
            listener.onFailure();
            return;
        }
        client.post(FestPaths.PlayerPaths.reservedSlotsPath(getPlayerId()), "{\"slots\":" + offer.slots + "}", null, 201, new Reply() {
            @Override
            void done(int status, String response) {
                if (status == 200) {
                    // The cached values change locally, without a reload. With 50 gems, capacity 4
                    // and an offer of 2 slots for 30, capacity becomes 6 and gems 20.
                    slotCapacity += offer.slots;
                    gems -= offer.price;
                    listener.onPurchased(offer.slots);
                } else {
                    listener.onFailure();
                }
            }
        }, "player");
    }

    /**
     * Forgets the player: the next start registers anew.
     */
    public void resetData() {
        // Max stamina, slot capacity, offers, packs, the level claim, the refill time, the pending
        // flag and the selected bike are left unchanged.
        storage.remove("player_id");
        storage.remove("player_token");
        gems = 0;
        stamina = 0;
        playerLevel = 0;
        playerXp = 0;
        bikes.clear();
        incompleteBikes.clear();
        chests.clear();
    }

    public int getGems() {
        return gems;
    }

    public int getHardCurrency() {
        return gems;
    }

    public int getStamina() {
        return stamina;
    }

    public int getMaxStamina() {
        return maxStamina;
    }

    public long getNextRefillTime() {
        return nextRefillTime;
    }

    public int getPlayerLevel() {
        return playerLevel;
    }

    public int getPlayerXp() {
        return playerXp;
    }

    public LevelClaim getLevelClaim() {
        return levelClaim;
    }

    /**
     * Never returns null: an unknown id gives an empty pack, labelled "0 Rubies".
     */
    public GemPack getGemPack(String id) {
        GemPack pack = gemPacks.get(id);
        return pack != null ? pack : new GemPack(0);
    }

    public SlotOffer[] getSlotOffers() {
        return slotOffers;
    }

    public int getSlotCapacity() {
        return slotCapacity;
    }

    public int getBikeCount() {
        return bikes.size();
    }

    /**
     * Returns the live list, which each read clears and refills; getBikeLevels returns a copy
     * instead.
     */
    public List<FestBikeLevel> getBikes() {
        return bikes;
    }

    public ArrayList<FestBikeLevel> getBikeLevels() {
        return new ArrayList<FestBikeLevel>(bikes);
    }

    /**
     * Matches by exact name and returns the first match, or null when nothing matches, including
     * for a null name.
     */
    public FestBikeLevel getBike(String name) {
        for (FestBikeLevel bike : bikes) {
            if (bike.getName().equals(name)) {
                return bike;
            }
        }
        return null;
    }

    public boolean hasBike(Bike.BikeType type) {
        for (FestBikeLevel bike : bikes) {
            if (bike.getBike() == type) {
                return true;
            }
        }
        return false;
    }

    public List<FestBikePart> getIncompleteBikes() {
        return incompleteBikes;
    }

    public List<Chest> getChests() {
        return chests;
    }
}
