/*
 * Participant record created inside the package and read-only after construction, holding name,
 * avatar URL, id, the world and level raced, score, vehicle and ghost items. thumbnailUrl and nickname are stored but have no
 * getters. getItems returns the stored array itself, so changes callers make to it show in the
 * record.
 */
package com.dorrevo.bikerace.fest;

import com.dorrevo.bikerace.Bike;

public class FestTournamentRecord {
    private String name;
    private String avatarUrl;
    private String id;
    private int world;
    private int level;
    private int score;
    private String thumbnailUrl;
    private String nickname;
    private Bike vehicle;
    private Ghost[] items;

    FestTournamentRecord(String name, String avatarUrl, String id, int world, int level, int score, String thumbnailUrl, String nickname, Bike vehicle, Ghost[] items) {
        this.name = name;
        this.avatarUrl = avatarUrl;
        this.id = id;
        this.world = world;
        this.level = level;
        this.score = score;
        this.thumbnailUrl = thumbnailUrl;
        this.nickname = nickname;
        this.vehicle = vehicle;
        this.items = items;
    }

    public int getScore() {
        return this.score;
    }

    public Ghost[] getItems() {
        return items;
    }

    public Bike getVehicle() {
        return this.vehicle;
    }

    public String getName() {
        return this.name;
    }

    public String getAvatarUrl() {
        return this.avatarUrl;
    }

    public String getId() {
        return this.id;
    }

    public int getWorld() {
        return this.world;
    }

    public int getLevel() {
        return this.level;
    }
}
