package com.dorrevo.bikerace.fest;

import com.dorrevo.bikerace.Bike;

/**
 * Looks up the fest bikes and parts that rewards and tournaments name, in the definitions held
 * by FestManager.
 */
public class Eligibility {
    private final FestStorage storage;

    public Eligibility(FestStorage storage) {
        this.storage = storage;
    }

    /**
     * True once the fest bike definitions are known.
     */
    public boolean isEligible() {
        return !FestManager.getInstance().getBikeDefinitions().isEmpty();
    }

    /**
     * True when the id is the registered fest player's.
     */
    public boolean isEligible(String playerId) {
        return playerId != null && playerId.equals(storage.getString("player_id"));
    }

    public FestBikeLevel.FestDefinition getDefinition(Bike.BikeType type) {
        return FestManager.getInstance().getBikeDefinitions().get(type);
    }

    /**
     * The item id of a bike reward is the name of its bike type.
     */
    public FestBikeLevel.FestDefinition getDefinition(String itemId) {
        try {
            return getDefinition(Bike.BikeType.valueOf(itemId));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A part reward names the bike type as item and the slot (its ordinal) as quantity.
     */
    public FestBikePart getPartDefinition(String id, String itemId, int slot) {
        FestBikePart part = new FestBikePart(Bike.BikeType.valueOf(itemId), FestBikePart.PartSlot.values()[slot], 0, 0, 0);
        return id == null || id.length() == 0 ? part : part.withId(id);
    }
}
