/*
 * Builds one MultiplayerMatch in which player a created the match and b created its third turn,
 * and wraps it in a MultiplayerGame for each side. Both games read the same match, so a turn time
 * set on the match changes both statuses at once. A win added from a's side shows as b's opponent
 * win.
 */
package com.dorrevo.bikerace.multiplayer;

import static org.junit.Assert.assertEquals;

import com.dorrevo.bikerace.c.MultiplayerMatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A stored match seen from each player's side as its turn is ridden by one, then the other. */
@RunWith(RobolectricTestRunner.class)
public class MultiplayerGameTest {

    @Test
    public void statusFollowsWhoHasRiddenTheTurn() {
        MultiplayerMatch match = new MultiplayerMatch();
        match.setId("a_b");
        match.setCreatorId("a");
        match.setOpponentId("b");
        // The starting score is a with 2 wins and b with 1.
        match.setCreatorWinsCount(2);
        match.setOpponentWinsCount(1);
        match.setCurrentTurnNumber(3);
        match.setCurrentTurnCreatorId("b");
        MultiplayerGame a = new MultiplayerGame(match, "a");
        MultiplayerGame b = new MultiplayerGame(match, "b");
        // b, the turn's creator, rides it first.
        assertEquals(MultiplayerGame.Status.WAITING, a.getStatus());
        assertEquals(MultiplayerGame.Status.READY, b.getStatus());

        // The turn creator's time shows as a's opponent time, and now a is the one to ride.
        match.setCurrentTurnCreatorTime(31.5F);
        assertEquals(MultiplayerGame.Status.WAITING, b.getStatus());
        assertEquals(MultiplayerGame.Status.READY, a.getStatus());
        assertEquals(31.5F, a.getOpponentTime(), 0.0F);

        // With both times in, both sides show the result; a is the turn's opponent, so a's own
        // time is 30.0.
        match.setCurrentTurnOpponentTime(30.0F);
        assertEquals(MultiplayerGame.Status.SHOW_RESULT, a.getStatus());
        assertEquals(MultiplayerGame.Status.SHOW_RESULT, b.getStatus());
        assertEquals(30.0F, a.getPlayerTime(), 0.0F);

        // From a's side the creator's wins go from 2 to 3, which b reads as opponent wins while
        // b's own count stays 1.
        a.addPlayerWin();
        assertEquals(3, a.getPlayerWins());
        assertEquals(3, b.getOpponentWins());
        assertEquals(1, b.getPlayerWins());
    }
}
