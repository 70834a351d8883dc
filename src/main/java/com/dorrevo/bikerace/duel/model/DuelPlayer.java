/*
 * Mutable holder for one duel participant's name, avatar and banner URLs, trophies, score and
 * league. DuelMatch copies these values out when a match is built from two players.
 */
package com.dorrevo.bikerace.duel.model;

public class DuelPlayer {

    private String name;
    private String bannerUrl;
    private String avatarUrl;
    private DuelLeague league;
    private int trophies;
    private int score;

    /**
     * The parameter order puts avatarUrl before bannerUrl and trophies before score. Same-typed
     * arguments can be swapped without a compile error. Assignments go through the setters.
     */
    public DuelPlayer(String name, String avatarUrl, String bannerUrl, int trophies, int score, DuelLeague league) {
        this.setName(name);
        this.setAvatarUrl(avatarUrl);
        this.setBannerUrl(bannerUrl);
        this.setTrophies(trophies);
        this.setScore(score);
        this.setLeague(league);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public DuelLeague getLeague() {
        return league;
    }

    public void setLeague(DuelLeague league) {
        this.league = league;
    }

    public int getTrophies() {
        return trophies;
    }

    public void setTrophies(int trophies) {
        this.trophies = trophies;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

}
