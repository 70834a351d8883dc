/*
 * Describes one finished duel for history and result screens. The outcome decides the label text
 * and the label and icon drawables. The trophy change is turned into signed text. Level and rank
 * are stored zero-based and shown one-based. The server's match result can be attached afterwards
 * through setMatchResult.
 */
package com.dorrevo.bikerace.duel.model;

import com.dorrevo.bikerace.duel.match.DuelMatchResult;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.fastmotorrace.xgame.R;

public class DuelResult {

    public enum Outcome {
        WON, LOST, DRAW
    }

    private DuelLevel track;

    public String getName() {
        return name;
    }

    private String name;

    /**
     * Switching on a null outcome throws NullPointerException, which is the state left by the
     * no-argument constructor. Any outcome other than WON or LOST, which means DRAW, returns
     * "DRAW".
     */
    public String getResultLabel() {
        switch (outcome){
            case WON:
                return "VICTORY";
            case LOST:
               return "DEFEAT";
            default:
                return "DRAW";
        }

    }

    private String resultLabel;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    private String avatarUrl;

    public String getBannerUrl() { return bannerUrl; }

    private String bannerUrl;

    public String getSummary() {
        return summary;
    }

    private String summary;

    private Outcome outcome;

    public float getProgress() {
        return progress;
    }

    public float getDistance() {
        return distance;
    }

    public int getLevel() {
        return level;
    }

    private float progress;
    private float distance;
    private int level;

    public int getRank() {
        return rank;
    }

    public int getScore() {
        return score;
    }

    private int rank;
    private int score;

    public int getCoins() {
        return coins;
    }

    public int getTrophyChange() {
        return trophyChange;
    }

    /**
     * A change of 5 gives "+5". A change of -3 already carries its minus sign and gives "-3". Zero
     * gives "0".
     */
    public String getTrophyChangeText(){
        if(this.trophyChange > 0){
            return "+" + getTrophyChange();
        }

        if(this.trophyChange < 0){
            return "" + getTrophyChange();
        }

        return "0";
    }

    private int coins;
    private int trophyChange;

    /**
     * Leaves every field at its default, including a null outcome. The outcome-based methods need
     * it set before they are called.
     */
    public DuelResult() {

    }

    public DuelLevel getTrack(){
        return track;
    }

    /**
     * The match as the duel server reported its end, for the end-of-match screen.
     */
    public DuelMatchResult getMatchResult() {
        return matchResult;
    }

    public void setMatchResult(DuelMatchResult matchResult) {
        this.matchResult = matchResult;
    }

    /**
     * No constructor sets this, so it stays null until setMatchResult is called.
     */
    private DuelMatchResult matchResult;

    public DuelResult(
            String name,
            String avatarUrl,
            String bannerUrl,
            int level,
            int rank,
            int score,
            int coins,
            String summary,
            Outcome outcome,
            int trophyChange,
            float progress,
            float distance,
            DuelLevel track) {
        this.name = name;
        this.avatarUrl = avatarUrl;
        this.bannerUrl = bannerUrl;
        this.level = level;
        this.rank = rank;
        this.score = score;
        this.coins = coins;
        this.summary = summary;
        this.outcome = outcome;
        this.trophyChange = trophyChange;
        this.progress = progress;
        this.distance = distance;
        // This must come after the outcome assignment, because getResultLabel switches on outcome.
        this.resultLabel = getResultLabel();
        this.track = track;
    }

    public Drawable getResultDrawable(Context ctx){
        switch (outcome){
            case WON:
                return ctx.getResources().getDrawable(R.drawable.duel_label_victory);
            case LOST:
                return ctx.getResources().getDrawable(R.drawable.duel_label_defeat);
            default:
                return ctx.getResources().getDrawable(R.drawable.duel_label_draw);

        }
    }

    /**
     * Only WON and LOST have their own branches, and every other outcome gets the victory icon.
     */
    public Drawable getResultIcon(Context ctx){
        switch (outcome){
            case WON:
                return ctx.getResources().getDrawable(R.drawable.duel_history_victory_icon);
            case LOST:
                return ctx.getResources().getDrawable(R.drawable.duel_history_defeat_icon);
            default:
                return ctx.getResources().getDrawable(R.drawable.duel_history_victory_icon);
        }
    }

    /**
     * The avatarUrl and bannerUrl fields are ignored. Both methods return the same fixed local
     * drawable.
     */
    public Drawable getAvatarDrawable(Context ctx){
        return ctx.getResources().getDrawable(R.drawable.multi_barra_avatar );
    }

    public Drawable getBannerDrawable(Context ctx){
        return ctx.getResources().getDrawable(R.drawable.multi_barra_avatar );
    }

    /**
     * Stored values are zero-based, so level 0 shows as "Level 1" and rank 4 as "Rank 5".
     */
    public String getLevelLabel(){
        return String.format("Level %d", getLevel() + 1);
    }

    public String getRankLabel(){
        return String.format("Rank %d", getRank() + 1);
    }
}
