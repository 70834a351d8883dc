package com.dorrevo.bikerace.c;

import java.util.HashSet;
import java.util.Set;

/**
 * A player's stored multiplayer record, under the field names the server uses.
 */
public class GameRecord {

    private String id;
    private HashSet<String> ops = new HashSet<>();
    private Integer bad;
    private Integer grk;
    private Integer werased;
    // A field of its own: nothing in the code tells which server field holds the wins.
    private Integer wins;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Set<String> getOps() {
        return ops;
    }

    public void setOps(HashSet<String> ops) {
        this.ops = ops;
    }

    public Integer getBad() {
        return bad;
    }

    public void setBad(Integer bad) {
        this.bad = bad;
    }

    public Integer getGrk() {
        return grk;
    }

    public void setGrk(Integer grk) {
        this.grk = grk;
    }

    public Integer getWerased() {
        return werased;
    }

    public void setWerased(Integer werased) {
        this.werased = werased;
    }

    public Integer getWins() {
        return wins;
    }

    public void setWins(Integer wins) {
        this.wins = wins;
    }

    /** The leaderboards' score: the games won. */
    public Integer getScore() {
        return wins;
    }
}
