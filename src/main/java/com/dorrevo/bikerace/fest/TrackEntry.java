package com.dorrevo.bikerace.fest;

/**
 * A player's record on one track of a tournament: best score and tries used of the total.
 */
public class TrackEntry {
    private final String trackId;
    private final int score;
    private final int total;
    private final int used;
    private final int status;

    public TrackEntry(String trackId, int score, int total, int used, int status) {
        this.trackId = trackId;
        this.score = score;
        this.total = total;
        this.used = used;
        this.status = status;
    }

    public String getTrackId() {
        return trackId;
    }

    public int getScore() {
        return score;
    }

    public int getTotal() {
        return total;
    }

    public int getUsed() {
        return used;
    }

    public int getStatus() {
        return status;
    }
}
