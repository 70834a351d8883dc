package com.dorrevo.bikerace.duel.model;

import java.util.List;

import com.dorrevo.bikerace.duel.race.DuelEvent;
import com.dorrevo.bikerace.duel.race.DuelRace.Outcome;

/**
 * Extends the match header with each side's race events, best times, records and outcome.
 */
public class DuelMatchDetails extends DuelMatch{

    /**
     * The fully qualified name and the imported DuelEvent are the same type, so either spelling
     * works for callers.
     */
    private List<com.dorrevo.bikerace.duel.race.DuelEvent> playerEvents;
    private List<com.dorrevo.bikerace.duel.race.DuelEvent> opponentEvents;

    private float playerBestTime;
    private float opponentBestTime;

    private float playerRecord;
    private float opponentRecord;

    private Outcome outcome;

    /**
     * Builds a new DuelLevel from levelId and levelVariant rather than taking one. The event lists
     * are stored as passed, not copied, so the caller must not change them afterwards.
     */
    public DuelMatchDetails(String matchId,
                            DuelPlayer player,
                            DuelPlayer opponent,
                            int levelId,
                            int levelVariant,
                            List<com.dorrevo.bikerace.duel.race.DuelEvent> playerEvents,
                            List<DuelEvent> opponentEvents,
                            float playerBestTime,
                            float opponentBestTime,
                            float playerRecord,
                            float opponentRecord,
                            Outcome outcome){
        // The super constructor reads both players' league ids, so player and opponent each need a
        // non-null league here.
        super(matchId, player, opponent, new DuelLevel(levelId, levelVariant));
        this.setPlayerEvents(playerEvents);
        this.setOpponentEvents(opponentEvents);
        this.setPlayerBestTime(playerBestTime);
        this.setOpponentBestTime(opponentBestTime);
        this.setPlayerRecord(playerRecord);
        this.setOpponentRecord(opponentRecord);
        this.setOutcome(outcome);
    }

    public List<com.dorrevo.bikerace.duel.race.DuelEvent> getPlayerEvents() {
        return playerEvents;
    }

    public void setPlayerEvents(List<com.dorrevo.bikerace.duel.race.DuelEvent> playerEvents) {
        this.playerEvents = playerEvents;
    }

    public List<com.dorrevo.bikerace.duel.race.DuelEvent> getOpponentEvents() {
        return opponentEvents;
    }

    public void setOpponentEvents(List<com.dorrevo.bikerace.duel.race.DuelEvent> opponentEvents) {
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
}
