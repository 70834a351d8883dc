/*
 * Carries the data for one duel between the local player and an opponent. It holds names, avatar
 * and banner URLs, score, trophies, league ids, the level raced, reward values and the opponent's
 * recorded ghost run. One constructor copies values out of two DuelPlayer objects, while the other
 * takes each value directly. Everything else is plain get and set access, so instances stay
 * mutable after construction.
 */
package com.dorrevo.bikerace.duel.model;

import java.util.ArrayList;
import java.util.List;

import com.dorrevo.bikerace.duel.ghost.GhostFrame;

public class DuelMatch {

    private DuelLevel level;

    public String getOpponentName() {
        return opponentName;
    }

    public void setOpponentName(String opponentName) {
        this.opponentName = opponentName;
    }

    public String getOpponentAvatarUrl() {
        return opponentAvatarUrl;
    }

    public void setOpponentAvatarUrl(String opponentAvatarUrl) {
        this.opponentAvatarUrl = opponentAvatarUrl;
    }

    public String getOpponentBannerUrl() {
        return opponentBannerUrl;
    }

    public void setOpponentBannerUrl(String opponentBannerUrl) {
        this.opponentBannerUrl = opponentBannerUrl;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public String getPlayerAvatarUrl() {
        return playerAvatarUrl;
    }

    public void setPlayerAvatarUrl(String playerAvatarUrl) {
        this.playerAvatarUrl = playerAvatarUrl;
    }

    public String getMatchId() {
        return matchId;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }

    private String opponentName;
    private String opponentAvatarUrl;
    private String opponentBannerUrl;


    private String playerName;
    private String playerAvatarUrl;
    private String playerBannerUrl;


    private String summary;

    private int playerScore;
    private int playerTrophies;
    private int opponentScore;
    private int opponentTrophies;

    private int opponentLeagueId;
    private int playerLeagueId;


    private String matchId;

    /**
     * Values are read once from each DuelPlayer, so later changes to those players are not seen
     * here. Both players must have a league, because getLeague().getId() is called on each.
     * Summary, rewardCoins, multiplier and physicsVersion keep their defaults of null, 0, 0.0 and
     * 0.
     */
    public DuelMatch(String matchId, DuelPlayer player, DuelPlayer opponent, DuelLevel level) {
        this.matchId = matchId;
        this.playerAvatarUrl = player.getAvatarUrl();
        this.opponentAvatarUrl = opponent.getAvatarUrl();
        this.playerTrophies = player.getTrophies();
        this.opponentTrophies = opponent.getTrophies();
        this.playerName = player.getName();
        this.opponentName = opponent.getName();
        this.playerLeagueId = player.getLeague().getId();
        this.opponentLeagueId = opponent.getLeague().getId();
        this.playerBannerUrl = player.getBannerUrl();
        this.opponentBannerUrl = opponent.getBannerUrl();
        this.playerScore = player.getScore();
        this.opponentScore = opponent.getScore();
        this.level = level;
    }




    /**
     * Arguments follow a fixed order, with opponent values first and then player values, where
     * trophies come before score. Swapping same-typed ints compiles without error, so callers must
     * match the order exactly. This path never assigns playerLeagueId, which stays 0. Multiplier
     * and physicsVersion also keep their defaults.
     */
    public DuelMatch(DuelLevel level,
                     String matchId,
                     String opponentName,
                     String opponentAvatarUrl,
                     String opponentBannerUrl,
                     int opponentTrophies,
                     int opponentLeagueId,
                     int opponentScore,
                     String playerAvatarUrl,
                     int playerTrophies,
                     String playerName,
                     int playerScore,
                     String playerBannerUrl,
                     String summary,
                     int rewardCoins) {
        setLevel(level);
        setMatchId(matchId);

        setOpponentName(opponentName);
        setOpponentAvatarUrl(opponentAvatarUrl);
        setOpponentBannerUrl(opponentBannerUrl);
        setOpponentTrophies(opponentTrophies);
        setOpponentLeagueId(opponentLeagueId);
        setOpponentScore(opponentScore);

        setPlayerAvatarUrl(playerAvatarUrl);
        setPlayerTrophies(playerTrophies);
        setPlayerName(playerName);
        setPlayerScore(playerScore);
        setPlayerBannerUrl(playerBannerUrl);

        setSummary(summary);
        setRewardCoins(rewardCoins);
    }

    public String getPlayerBannerUrl() {
        return playerBannerUrl;
    }

    public void setPlayerBannerUrl(String playerBannerUrl) {
        this.playerBannerUrl = playerBannerUrl;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public DuelLevel getLevel() {
        return level;
    }

    public void setLevel(DuelLevel level) {
        this.level = level;
    }

    public int getPlayerScore() {
        return playerScore;
    }

    public void setPlayerScore(int playerScore) {
        this.playerScore = playerScore;
    }

    public int getPlayerTrophies() {
        return playerTrophies;
    }

    public void setPlayerTrophies(int playerTrophies) {
        this.playerTrophies = playerTrophies;
    }

    public int getOpponentScore() {
        return opponentScore;
    }

    public void setOpponentScore(int opponentScore) {
        this.opponentScore = opponentScore;
    }

    public int getOpponentTrophies() {
        return opponentTrophies;
    }

    public void setOpponentTrophies(int opponentTrophies) {
        this.opponentTrophies = opponentTrophies;
    }

    public void setOpponentLeagueId(int opponentLeagueId) {
        this.opponentLeagueId = opponentLeagueId;
    }

    public void setRewardCoins(int rewardCoins) {
        this.rewardCoins = rewardCoins;
    }

    public double getMultiplier() {
        return multiplier;
    }

    public void setMultiplier(double multiplier) {
        this.multiplier = multiplier;
    }

    public int getRewardCoins() {
        return rewardCoins;
    }

    public int getPhysicsVersion() {
        return physicsVersion;
    }

    public void setPhysicsVersion(int physicsVersion) {
        this.physicsVersion = physicsVersion;
    }

    /**
     * None of these three values is set by the DuelPlayer-based constructor. They are only filled
     * through their setters or, for rewardCoins, the flat constructor.
     */
    private int rewardCoins;
    private double multiplier;
    private int physicsVersion;


    /**
     * The recorded run the player races against: its frames and time (negative: not finished).
     */
    public List<GhostFrame> getOpponentFrames() {
        return opponentFrames;
    }

    public float getOpponentTime() {
        return opponentTime;
    }

    /**
     * Frames and time are replaced together, so the pair always describes the same run. The list
     * is kept by reference, not copied.
     */
    public void setOpponentRun(List<GhostFrame> frames, float time) {
        opponentFrames = frames;
        opponentTime = time;
    }

    /**
     * Starts as an empty list with time -1, so a match with no run attached still returns a usable
     * list until setOpponentRun passes null.
     */
    private List<GhostFrame> opponentFrames = new ArrayList<>();
    private float opponentTime = -1.0F;
}
