/*
 * Holds the client-side state of one tournament (timing, rounds, players, prizes, divisions,
 * groups), filled by package-private setters and refreshed through merge. Time checks compare
 * endTime with Clock.now().getTime(). Lookups scan their array linearly and return null when the
 * array is null or nothing matches.
 */
package com.dorrevo.bikerace.fest;

import com.dorrevo.time.Clock;

public class Tournament {
    private String id;
    private String name;
    private long duration;
    private String subtitle;
    private long endTime;
    private TournamentRequirement[] rounds;
    private RankEntry[] players;
    private RewardEntry[] prizes;
    private PlayerInfo2[] divisions;
    private TournamentEntry[] groups;
    private FestBikeLevel detail;
    private String description;
    private int position;
    private int rank;
    private boolean open;
    private int capacity;
    private boolean special;
    private int stars;
    private int gasCost;

    Tournament(String id, String name, long endTime, int capacity, TournamentRequirement[] rounds, TournamentEntry[] groups) {
        this.id = id;
        this.name = name;
        this.endTime = endTime;
        this.rounds = rounds;
        this.groups = groups;
        this.capacity = capacity;
    }

    /**
     * True strictly before endTime. With endTime 500 at time 500, isActive is false, hasEnded is
     * true and isExpired is false.
     */
    public boolean isActive() {
        return getEndTime() > Clock.now().getTime();
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * True only after endTime, so at the exact instant both this and isActive are false.
     */
    public boolean isExpired() {
        return Clock.now().getTime() > endTime;
    }

    public boolean hasEnded() {
        return getEndTime() <= Clock.now().getTime();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }

    public long getDuration() {
        return duration;
    }

    public TournamentRequirement[] getRounds() {
        return this.rounds;
    }

    public RankEntry[] getPlayers() {
        return players;
    }

    public PlayerInfo2[] getDivisions() {
        return divisions;
    }

    public String getDescription() {
        return this.description;
    }

    public FestBikeLevel getDetail() {
        return this.detail;
    }

    public TournamentEntry[] getGroups() {
        return groups;
    }

    public int getCapacity() {
        return capacity;
    }

    /**
     * Calls equals on each player's a(), so the argument may be null but each a() must be
     * non-null.
     */
    public RankEntry getPlayerByName(String name) {
        if (players != null) {
            for (RankEntry player : players) {
                if (player.getPlayerId().equals(name))
                    return player;
            }
        }

        return null;
    }

    public RankEntry getPlayerById(int id) {
        if (players != null) {
            for (RankEntry player : players) {
                if (player.getPosition() == id)
                    return player;
            }
        }

        return null;
    }

    public TournamentEntry getGroupByName(String name) {
        if (groups != null) {
            for (TournamentEntry group : groups) {
                if (group.getId().equals(name))
                    return group;
            }
        }

        return null;
    }

    /**
     * Matches on the division's id, not its name.
     */
    public PlayerInfo2 getDivisionByName(String name) {
        if (divisions != null) {
            for (PlayerInfo2 division : divisions) {
                if (division.getId().equals(name))
                    return division;
            }
        }

        return null;
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Returns an empty array while the tournament is not open, whatever setPrizes stored.
     */
    public RewardEntry[] getPrizes() {
        return open ? prizes : new RewardEntry[0];
    }

    void setPlayers(RankEntry[] players) {
        this.players = players;
    }

    void setDetail(FestData festData, String detail) {
        this.detail = festData.getBike(detail);
    }

    void setDivisions(PlayerInfo2[] divisions) {
        this.divisions = divisions;
    }

    void setDescription(String description) {
        this.description = description;
    }

    void setName(String name) {
        this.name = name;
    }

    void setPosition(int position) {
        this.position = position;
    }

    void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * position comes from the first prize: prizes[0].a() is passed to player.a, and the e() of the
     * result is stored. An empty array leaves position unchanged, and a null array throws.
     */
    void setPrizes(RewardEntry[] prizes, Eligibility player) {
        this.prizes = prizes;
        if (this.prizes.length > 0) {
            this.position = player.getDefinition(prizes[0].getItem()).getBaseValue();
        }
    }

    public boolean isSpecial() {
        return special;
    }

    public int getStars() {
        return stars;
    }

    public int getGasCost() {
        return gasCost;
    }

    /**
     * The reward is claimable once the tournament has ended and its results are open.
     */
    public boolean isClaimable() {
        return hasEnded() && open;
    }

    public RewardEntry getCurrentReward() {
        RewardEntry[] rewards = getPrizes();
        return rewards != null && rewards.length > 0 ? rewards[0] : null;
    }

    void setEntryCost(boolean special, int stars, int gasCost) {
        this.special = special;
        this.stars = stars;
        this.gasCost = gasCost;
    }

    void setRank(int rank) {
        this.rank = rank;
    }

    void setOpen(boolean open) {
        this.open = open;
    }

    /**
     * Reference fields keep their old value when the new one is null. endTime, rank, position,
     * duration and open are always overwritten, so a partial newState sets them to its own values,
     * 0 or false if never set. capacity is never copied.
     */
    void merge(Tournament newState) {
        name = newState.name == null ? name : newState.name;
        endTime = newState.endTime;
        rounds = newState.rounds == null ? rounds : newState.rounds;
        prizes = newState.prizes == null ? prizes : newState.prizes;
        groups = newState.groups == null ? groups : newState.groups;
        rank = newState.rank;
        divisions = newState.divisions == null ? divisions : newState.divisions;
        players = newState.players == null ? players : newState.players;
        detail = newState.detail == null ? detail : newState.detail;
        description = newState.description == null ? description : newState.description;
        subtitle = newState.subtitle == null ? subtitle : newState.subtitle;
        position = newState.position;
        duration = newState.duration;
        open = newState.open;
    }
}
