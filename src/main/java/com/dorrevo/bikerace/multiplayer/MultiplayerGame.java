package com.dorrevo.bikerace.multiplayer;

import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.GameRenderer.RaceResult;
import com.dorrevo.bikerace.c.MultiplayerMatch;
import com.dorrevo.time.Clock;

import java.util.Date;
import java.util.List;

/**
 * One turn-based game as the given player sees it: a stored match seen from that player's side.
 * The turn shown is the current turn while one is open, otherwise the last turn. In a turn the
 * "creator" fields belong to whoever rode it first, while the wins belong to the match's creator
 * and opponent.
 */
public class MultiplayerGame {

    public enum Status {
        /** The player has not ridden the turn yet, and rides it first or against the opponent's ride. */
        READY,
        /** The player has ridden the turn and the opponent has not, or the opponent rides it first. */
        WAITING,
        /** Both have ridden the turn. */
        SHOW_RESULT
    }

    private final MultiplayerMatch match;
    private final String playerId;

    public boolean trialBikeUsed;

    /** Whether a reply to this game is under way. */
    private boolean responding;

    public MultiplayerGame(MultiplayerMatch match, String playerId) {
        this.match = match;
        this.playerId = playerId;
    }

    /**
     * The stored game between the two players (a new one when they have none), seen from the
     * owner's side.
     */
    public MultiplayerGame(String ownerId, String opponentId) {
        this(MultiplayerManager.getInstance().getMatch(ownerId, opponentId), ownerId);
    }

    public String getPlayerId() {
        return playerId;
    }

    public void setResponding(boolean responding) {
        this.responding = responding;
    }

    private boolean hasCurrentTurn() {
        return match.getCurrentTurnNumber() != null;
    }

    private boolean isMatchCreator() {
        return playerId.equals(match.getCreatorId());
    }

    private boolean isTurnCreator() {
        String turnCreatorId = hasCurrentTurn() ? match.getCurrentTurnCreatorId() : match.getLastTurnCreatorId();
        return playerId.equals(turnCreatorId);
    }

    public int getTurnNumber() {
        Integer number = hasCurrentTurn() ? match.getCurrentTurnNumber() : match.getLastTurnNumber();
        return number == null ? 0 : number;
    }

    private Float getTime(boolean turnCreator) {
        if (hasCurrentTurn())
            return turnCreator ? match.getCurrentTurnCreatorTime() : match.getCurrentTurnOpponentTime();
        return turnCreator ? match.getLastTurnCreatorTime() : match.getLastTurnOpponentTime();
    }

    private List<TrajectorySample> getSamples(boolean turnCreator) {
        if (hasCurrentTurn())
            return turnCreator ? match.getCurrentTurnCreatorData() : match.getCurrentTurnOpponentData();
        return turnCreator ? match.getLastTurnCreatorData() : match.getLastTurnOpponentData();
    }

    private Bike.BikeType getBikeType(boolean turnCreator) {
        Integer moto;
        if (hasCurrentTurn())
            moto = turnCreator ? match.getCurrentTurnCreatorMoto() : match.getCurrentTurnOpponentMoto();
        else
            moto = turnCreator ? match.getLastTurnCreatorMoto() : match.getLastTurnOpponentMoto();
        return moto == null ? null : Bike.BikeType.fromIndex(moto);
    }

    private String getComments(boolean turnCreator) {
        if (hasCurrentTurn())
            return turnCreator ? match.getCurrentTurnCreatorComments() : match.getCurrentTurnOpponentComments();
        return turnCreator ? match.getLastTurnCreatorComments() : match.getLastTurnOpponentComments();
    }

    /** The turn's creator rides it first; the other rides against that ride. */
    public Status getStatus() {
        if (getTime(isTurnCreator()) == null)
            return isTurnCreator() || getTime(true) != null ? Status.READY : Status.WAITING;
        if (getTime(!isTurnCreator()) == null)
            return Status.WAITING;
        return Status.SHOW_RESULT;
    }

    public String getGameId() {
        return match.getId();
    }

    /**
     * The Facebook request the game was opened from; no request reaches this build, so none.
     */
    public String getRequestId() {
        return null;
    }

    public boolean isPlayerTurn() {
        return getStatus() == Status.READY;
    }

    public boolean isWaiting() {
        return getStatus() == Status.WAITING;
    }

    /**
     * The match's data arrived whole.
     */
    public boolean isLoaded() {
        return !match.isCorrupted();
    }

    /**
     * The game id with the turn number: one key per turn.
     */
    public String getGameKey() {
        return match.getId() + "_" + getTurnNumber();
    }

    /**
     * The opening turn of a match is number 0.
     */
    public boolean isNewGame() {
        return getTurnNumber() == 0;
    }

    public int getWorld() {
        return hasCurrentTurn() ? match.getCurrentTurnWorld() : match.getLastTurnWorld();
    }

    public int getLevel() {
        return hasCurrentTurn() ? match.getCurrentTurnLevel() : match.getLastTurnLevel();
    }

    /**
     * The opponent's comment on the turn.
     */
    public String getMessage() {
        return getComments(!isTurnCreator());
    }

    /**
     * The player's own comment on the turn.
     */
    public String getReplyMessage() {
        return getComments(isTurnCreator());
    }

    public List<TrajectorySample> getPlayerSamples() {
        return getSamples(isTurnCreator());
    }

    /** The player's time, or -1 (no finish) while the player has not ridden the turn. */
    public float getPlayerTime() {
        Float time = getTime(isTurnCreator());
        return time == null ? -1.0F : time;
    }

    public Bike.BikeType getPlayerBikeType() {
        return getBikeType(isTurnCreator());
    }

    public int getPlayerWins() {
        Integer wins = isMatchCreator() ? match.getCreatorWinsCount() : match.getOpponentWinsCount();
        return wins == null ? 0 : wins;
    }

    public void addPlayerWin() {
        if (isMatchCreator())
            match.setCreatorWinsCount(getPlayerWins() + 1);
        else
            match.setOpponentWinsCount(getPlayerWins() + 1);
    }

    public List<TrajectorySample> getOpponentSamples() {
        return getSamples(!isTurnCreator());
    }

    /**
     * The opponent's time, or -1 (no finish) while the opponent has not ridden the turn: the race
     * played first compares against it as against a crash.
     */
    public Float getOpponentTime() {
        Float time = getTime(!isTurnCreator());
        return time == null ? -1.0F : time;
    }

    public String getOpponentId() {
        return isMatchCreator() ? match.getOpponentId() : match.getCreatorId();
    }

    public String getOpponentName() {
        return isMatchCreator() ? match.getOpponentName() : match.getCreatorName();
    }

    public Bike.BikeType getOpponentBikeType() {
        return getBikeType(!isTurnCreator());
    }

    public int getOpponentWins() {
        Integer wins = isMatchCreator() ? match.getOpponentWinsCount() : match.getCreatorWinsCount();
        return wins == null ? 0 : wins;
    }

    public void addOpponentWin() {
        if (isMatchCreator())
            match.setOpponentWinsCount(getOpponentWins() + 1);
        else
            match.setCreatorWinsCount(getOpponentWins() + 1);
    }

    /**
     * Records a ride of the turn shown, on the rider's side of it.
     */
    public void submitRace(Bike.BikeType bikeType, float time, RecordedPath path, String comments, String riderId) {
        boolean current = hasCurrentTurn();
        boolean creator = riderId.equals(current ? match.getCurrentTurnCreatorId() : match.getLastTurnCreatorId());
        if (current && creator) {
            match.setCurrentTurnCreatorTime(time);
            match.setCurrentTurnCreatorData(path.getSamples());
            match.setCurrentTurnCreatorMoto(bikeType.ordinal());
            match.setCurrentTurnCreatorComments(comments);
        } else if (current) {
            match.setCurrentTurnOpponentTime(time);
            match.setCurrentTurnOpponentData(path.getSamples());
            match.setCurrentTurnOpponentMoto(bikeType.ordinal());
            match.setCurrentTurnOpponentComments(comments);
        } else if (creator) {
            match.setLastTurnCreatorTime(time);
            match.setLastTurnCreatorData(path.getSamples());
            match.setLastTurnCreatorMoto(bikeType.ordinal());
            match.setLastTurnCreatorComments(comments);
        } else {
            match.setLastTurnOpponentTime(time);
            match.setLastTurnOpponentData(path.getSamples());
            match.setLastTurnOpponentMoto(bikeType.ordinal());
            match.setLastTurnOpponentComments(comments);
        }
    }

    /**
     * After a decided turn the game goes on to the next, on a level of the first world that the
     * rider who decided it rides first; the decided turn becomes the last turn.
     */
    public void nextTurn(String riderId) {
        if (getStatus() != Status.SHOW_RESULT)
            return;
        int number = getTurnNumber() + 1;
        if (hasCurrentTurn()) {
            match.setLastTurnNumber(match.getCurrentTurnNumber());
            match.setLastTurnWorld(match.getCurrentTurnWorld());
            match.setLastTurnLevel(match.getCurrentTurnLevel());
            match.setLastTurnCreatorId(match.getCurrentTurnCreatorId());
            match.setLastTurnCreatorTime(match.getCurrentTurnCreatorTime());
            match.setLastTurnCreatorData(match.getCurrentTurnCreatorData());
            match.setLastTurnCreatorMoto(match.getCurrentTurnCreatorMoto());
            match.setLastTurnCreatorComments(match.getCurrentTurnCreatorComments());
            match.setLastTurnOpponentTime(match.getCurrentTurnOpponentTime());
            match.setLastTurnOpponentData(match.getCurrentTurnOpponentData());
            match.setLastTurnOpponentMoto(match.getCurrentTurnOpponentMoto());
            match.setLastTurnOpponentComments(match.getCurrentTurnOpponentComments());
            match.cleanCurrentTurn();
        }
        match.setCurrentTurnNumber(number);
        match.setCurrentTurnWorld(1);
        match.setCurrentTurnLevel(MultiplayerManager.pickLevel());
        match.setCurrentTurnCreatorId(riderId);
    }

    /**
     * The last decided turn from the player's side, as the race decided it: two crashes tie, and
     * equal times go to the rider who rode against the other's ride (the one who is not the turn's
     * creator). Null while no turn is decided.
     */
    public RaceResult getLastResult() {
        boolean creator = playerId.equals(match.getLastTurnCreatorId());
        Float mine = creator ? match.getLastTurnCreatorTime() : match.getLastTurnOpponentTime();
        Float theirs = creator ? match.getLastTurnOpponentTime() : match.getLastTurnCreatorTime();
        if (mine == null || theirs == null)
            return null;
        if (mine < 0 && theirs < 0)
            return RaceResult.TIE;
        if (mine >= 0 && (theirs < 0 || mine < theirs || (mine.equals(theirs) && !creator)))
            return RaceResult.WIN;
        return RaceResult.LOSE;
    }

    /**
     * The bot answers from this date on; with no delay set, the epoch.
     */
    public Date getBotResponseDate() {
        return match.getBotDelayUntilDate();
    }

    public void setBotResponseDelay(long delay) {
        match.setBotDelayUntil(new Date(Clock.now().getTime() + delay));
    }

    public MultiplayerMatch getMatch() {
        return match;
    }

    /** When the match was made; one stored without the date counts from the epoch. */
    public Date getCreatedAt() {
        return match.getCreatedAt() == null ? new Date(0) : match.getCreatedAt();
    }

    /** A game with a friend rather than a random player. */
    public boolean isPrivate() {
        return Boolean.TRUE.equals(match.isPrivateMatch());
    }

    public int getScore() {
        return getPlayerWins();
    }

    /** A game waiting on the player ranks one above its wins. */
    public int getBonus() {
        return isPlayerTurn() ? 1 : 0;
    }

    public boolean isBotResponseDue() {
        return !Clock.now().before(getBotResponseDate());
    }
}
