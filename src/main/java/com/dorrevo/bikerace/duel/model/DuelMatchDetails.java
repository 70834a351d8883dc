/*
 * Extends a duel match with what is needed to replay or review it. It adds both sides' recorded
 * frame lists, best times, records and the outcome, and also an opponent id, the player's physics
 * version and each side's start time. The constructor builds the DuelLevel from a level id and
 * variant and lets DuelMatch copy the player and opponent data. The remaining extra fields are
 * filled only through setters afterwards.
 */
package com.dorrevo.bikerace.duel.model;

import java.util.List;

import com.dorrevo.bikerace.duel.ghost.GhostFrame;
import com.dorrevo.bikerace.duel.model.DuelResult.Outcome;

public class DuelMatchDetails extends DuelMatch{

    /**
     * Each side's recorded run, frame by frame.
     */
    private List<GhostFrame> playerEvents;
    /**
     * Kept separately from the inherited ghost run. The constructor does not call setOpponentRun,
     * so getOpponentFrames stays the empty default and getOpponentTime stays -1 unless set later.
     */
    private List<GhostFrame> opponentEvents;

    private float playerBestTime;
    private float opponentBestTime;

    private float playerRecord;
    private float opponentRecord;

    private Outcome outcome;

    /**
     * None of these four fields is set by the constructor, so they read null or 0 until their
     * setters are called. playerPhysicsVersion is a separate field from the inherited
     * physicsVersion.
     */
    private String opponentId;
    private int playerPhysicsVersion;
    private double playerStartTime;
    private double opponentStartTime;

    public DuelMatchDetails(String matchId,
                            DuelPlayer player,
                            DuelPlayer opponent,
                            int levelId,
                            int levelVariant,
                            List<GhostFrame> playerEvents,
                            List<GhostFrame> opponentEvents,
                            float playerBestTime,
                            float opponentBestTime,
                            float playerRecord,
                            float opponentRecord,
                            Outcome outcome){
        // The super call reads each player's league id, so both DuelPlayer arguments need a
        // non-null league.
        super(matchId, player, opponent, new DuelLevel(levelId, levelVariant));
        this.setPlayerEvents(playerEvents);
        this.setOpponentEvents(opponentEvents);
        this.setPlayerBestTime(playerBestTime);
        this.setOpponentBestTime(opponentBestTime);
        this.setPlayerRecord(playerRecord);
        this.setOpponentRecord(opponentRecord);
        this.setOutcome(outcome);
    }

    public List<GhostFrame> getPlayerEvents() {
        return playerEvents;
    }

    public void setPlayerEvents(List<GhostFrame> playerEvents) {
        this.playerEvents = playerEvents;
    }

    public List<GhostFrame> getOpponentEvents() {
        return opponentEvents;
    }

    public void setOpponentEvents(List<GhostFrame> opponentEvents) {
        this.opponentEvents = opponentEvents;
    }

    public float getPlayerBestTime() {
        return playerBestTime;
    }

    public void setPlayerBestTime(float playerBestTime) {
        this.playerBestTime = playerBestTime;
    }

    public float getOpponentBestTime() {
        return opponentBestTime;
    }

    public void setOpponentBestTime(float opponentBestTime) {
        this.opponentBestTime = opponentBestTime;
    }

    public float getPlayerRecord() {
        return playerRecord;
    }

    public void setPlayerRecord(float playerRecord) {
        this.playerRecord = playerRecord;
    }

    public float getOpponentRecord() {
        return opponentRecord;
    }

    public void setOpponentRecord(float opponentRecord) {
        this.opponentRecord = opponentRecord;
    }

    public Outcome getOutcome() {
        return outcome;
    }

    public void setOutcome(Outcome outcome) {
        this.outcome = outcome;
    }

    public String getOpponentId() {
        return opponentId;
    }

    public void setOpponentId(String opponentId) {
        this.opponentId = opponentId;
    }

    public int getPlayerPhysicsVersion() {
        return playerPhysicsVersion;
    }

    public void setPlayerPhysicsVersion(int playerPhysicsVersion) {
        this.playerPhysicsVersion = playerPhysicsVersion;
    }

    public double getPlayerStartTime() {
        return playerStartTime;
    }

    public void setPlayerStartTime(double playerStartTime) {
        this.playerStartTime = playerStartTime;
    }

    public double getOpponentStartTime() {
        return opponentStartTime;
    }

    public void setOpponentStartTime(double opponentStartTime) {
        this.opponentStartTime = opponentStartTime;
    }
}
