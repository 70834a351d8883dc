package com.dorrevo.bikerace.multiplayer.rooms;

import org.json.JSONObject;

/**
 * One player's membership of a room, read from the shape Room.addMemberships sends:
 * {"id", "player_id", "player_name", "membership_type"}. The type is the ordinal of MembershipType,
 * so 0 is REGULAR, the type given to every member added by the owner.
 */
public class Membership {
    private String id;
    private Player player;
    private MembershipType type;

    public enum MembershipType {
        REGULAR, OWNER
    }

    private Membership(String id, Player player, MembershipType type) {
        this.id = id;
        this.player = player;
        this.type = type;
    }

    public String getId() {
        return this.id;
    }

    public MembershipType getType() {
        return this.type;
    }

    public Player getPlayer() {
        return this.player;
    }

    public String getUserId() {
        return this.player.getId();
    }

    /**
     * Returns null when the player id is missing or the type is not a known ordinal.
     */
    public static Membership fromJson(JSONObject json, Room room, ApiClient apiClient) {
        try {
            Player player = new Player(json.getString("player_id"), json.optString("player_name", null));
            MembershipType type = MembershipType.values()[json.optInt("membership_type", 0)];
            return new Membership(json.optString("id", null), player, type);
        } catch (Exception e) {
            return null;
        }
    }
}
