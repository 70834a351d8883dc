/*
 * Drives FestManager2's tournament data and session against a local TournamentsServer loaded with
 * a two-tournament file, turning each asynchronous listener callback into a named event. Each step
 * calls expect(1) to clear the events and arm a one-count latch, then starts a request whose
 * listener calls done with an event name. Then await requires the latch to fire within ten seconds
 * and exactly that one event to have arrived. Before each test the server is started and the
 * FestManager2 singleton is cleared and initialized again.
 */
package com.dorrevo.bikerace.fest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dorrevo.bikerace.AppRemoteConfig;
import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.fest.garage.TournamentResult;
import com.dorrevo.bikerace.util.TimeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import fest.TournamentsServer;

/**
 * The fest's side of the tournaments protocol, through its own classes, against the tournaments
 * server stand-in: a tournament joined, raced and its reward claimed; a track's fourth attempt; a
 * second registration of a player; a reward asked for before it is there. Each test has a server of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class FestTournamentsTest {

    /**
     * Its URL is published as the fest.api.url system property and cleared again after each test.
     */
    private TournamentsServer server;
    /**
     * Events since the last expect, in arrival order; await compares them as a whole list, not one
     * by one.
     */
    private final List<String> events = new ArrayList<String>();
    /**
     * Recreated by each expect, so a callback that comes with no new expect armed counts down the
     * previous, already used latch.
     */
    private CountDownLatch latch;

    @Before
    public void startServer() throws Exception {
        File file = File.createTempFile("tournaments", ".txt");
        // Two tournaments: sprint, whose first reward pool (before the semicolon) holds the
        // FEST_TURBO bike and which the first test waits to end, and long, which stays running
        // through the other tests.
        Files.write(file.toPath(), ("sprint|Sprint|6|1-1|BIKE:FEST_TURBO;PART:FEST_TURBO:0\n"
                + "long|Long Cup|86400|1-2|PART:FEST_HOG:1\n").getBytes());
        // Port 0 is passed, and the URL is read back from the server rather than built here.
        server = new TournamentsServer(0, file.getPath());
        System.setProperty("fest.api.url", server.getUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("fest.api.url");
    }

    @Before
    public void freshFest() throws Exception {
        // Clears the private static instance field by reflection so that init below does not meet
        // an instance left by an earlier test.
        Field instance = FestManager2.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        FestManager2.init(RuntimeEnvironment.getApplication(), null, AppRemoteConfig.getInstance());
    }

    @Test
    public void aTournamentIsJoinedRacedAndItsRewardClaimed() throws Exception {
        FestData data = FestManager2.getInstance().getTournaments();
        FestSession session = FestManager2.getInstance().getInventory();
        register(data, "game-a");
        load(data);
        listTournaments(session);
        assertEquals(FestSession.Value.AVAILABLE, session.getStatus("sprint"));

        // Selects the first listed bike by name before entry; the attempt's record later reports
        // FEST_COMMON1 as its vehicle.
        data.selectBike(data.getBikes().get(0).getName());
        expect(1);
        FestManager2.getInstance().requestTournamentEntryById("sprint", registration());
        await("registered");
        listTournaments(session);
        assertEquals(FestSession.Value.SUBSCRIBED, session.getStatus("sprint"));

        // The race: its attempt, then its result as GameRenderer hands it to the JoinListener.
        expect(1);
        // Attempt ids join tournament id and group name with a semicolon, as in sprint;sprint-1.
        session.startAttempt("sprint;sprint-1", completion());
        await("complete");
        FestTournamentRecord record = session.getRecord("sprint;sprint-1");
        assertEquals(Bike.BikeType.FEST_COMMON1, record.getVehicle().getType());
        expect(1);
        // The 12.5 s result becomes the best time of the group's first ranking, and the test's
        // player ends in position 1.
        session.onJoin(record, null, 12.5f, completion());
        await("complete");
        Tournament sprint = session.getTournament("sprint");
        assertEquals(12.5f, sprint.getGroupByName("sprint-1").getRankings()[0].getBestTime(), 0f);
        assertEquals(1, sprint.getPlayerByName(data.getPlayerId()).getPosition());

        // Polls every 200 ms until the sprint has ended; no time limit applies, so the test waits
        // as long as the sprint lasts.
        while (!sprint.hasEnded()) {
            Thread.sleep(200);
        }
        expect(1);
        // A one-element array lets the anonymous listener hand its result back; the latch awaited
        // below orders the read after the listener's write.
        final TournamentResult[][] results = new TournamentResult[1][];
        session.fetchResults(new FestSession.ResultsListener() {
            @Override
            public void onResults(TournamentResult[] found) {
                results[0] = found;
                done("results");
            }

            @Override
            public void onNotAvailable() {
                done("none");
            }
        });
        await("results");
        assertEquals("sprint", results[0][0].getTournamentId());
        assertEquals(1, results[0][0].getRank());

        // Rank 1 earns the first pool, the turbo bike, which the garage then holds.
        final RewardEntry[] reward = new RewardEntry[1];
        expect(1);
        session.claimReward("sprint", claim(reward), false, false);
        await("claimed");
        assertEquals(RewardEntry.Type.BIKE, reward[0].getType());
        assertEquals("FEST_TURBO", reward[0].getItem());
        // Reloads the fest data so the garage is read again after the claim; the count goes from
        // the one starting bike to two.
        load(data);
        assertTrue(data.hasBike(Bike.BikeType.FEST_TURBO));
        assertEquals(2, data.getBikeCount());

        // Claimed once: the second claim finds nothing.
        expect(1);
        // The same reward claimed again must end in onClaimNotAvailable, not a second
        // onRewardClaimed.
        session.claimReward("sprint", claim(reward), false, false);
        await("not available");
    }

    @Test
    public void aRewardOfARunningTournamentIsNotAvailable() throws Exception {
        FestData data = FestManager2.getInstance().getTournaments();
        register(data, "game-b");
        data.selectBike("bike1");
        expect(1);
        FestManager2.getInstance().requestTournamentEntryById("long", registration());
        await("registered");
        expect(1);
        // Right after entry the long tournament has not ended, so the claim must end in
        // onClaimNotAvailable rather than claimed or failed.
        FestManager2.getInstance().getInventory().claimReward("long", claim(new RewardEntry[1]), false, false);
        await("not available");
    }

    @Test
    public void aFourthAttemptOnATrackIsRefused() throws Exception {
        FestData data = FestManager2.getInstance().getTournaments();
        FestSession session = FestManager2.getInstance().getInventory();
        register(data, "game-d");
        data.selectBike("bike1");
        expect(1);
        FestManager2.getInstance().requestTournamentEntryById("long", registration());
        await("registered");
        // Three attempts on long;long-1 each complete; the fourth, below, must end in onCancel.
        for (int i = 0; i < 3; i++) {
            expect(1);
            session.startAttempt("long;long-1", completion());
            await("complete");
        }
        expect(1);
        session.startAttempt("long;long-1", completion());
        await("cancel");
    }

    @Test
    public void aCardsCountdownTicksEachSecondInItsLastMinutes() {
        long now = System.currentTimeMillis();
        // Ninety seconds left gives a 1000 ms tick; ten minutes left gives a 60000 ms tick.
        assertEquals(1000, TimeUtils.countdownInterval(now + 90000, false, false));
        assertEquals(60000, TimeUtils.countdownInterval(now + 600000, false, false));
    }

    @Test
    public void aPlayerRegisteredAgainIsAlreadyRegistered() throws Exception {
        FestData data = FestManager2.getInstance().getTournaments();
        register(data, "game-c");
        // The device's fest data is forgotten; the server still knows the game id (409).
        data.resetData();
        expect(1);
        data.requestTournamentEntry("game-c", null, null, registration());
        await("already registered");
        // After the reset and the refused registration, no player id is held.
        assertEquals(null, data.getPlayerId());
    }

    /**
     * Registers a player under the given game id, requires onRegistered, and then requires a
     * player id to be set.
     */
    private void register(FestData data, String gameId) throws Exception {
        expect(1);
        data.requestTournamentEntry(gameId, null, null, registration());
        await("registered");
        assertNotNull(data.getPlayerId());
    }

    /**
     * Loads fest data and requires onLoaded; onFailed or onError shows up in await as a wrong
     * event.
     */
    private void load(FestData data) throws Exception {
        expect(1);
        data.load(new FestData.LoadListener() {
            @Override
            public void onLoaded() {
                done("loaded");
            }

            @Override
            public void onFailed() {
                done("failed");
            }

            @Override
            public void onError() {
                done("error");
            }
        });
        await("loaded");
    }

    private void listTournaments(FestSession session) throws Exception {
        expect(1);
        session.requestTournaments(new FestSession.TournamentListener() {
            @Override
            public void onTournamentsChanged() {
                done("listed");
            }

            @Override
            public void onTournamentLoadFailed() {
                done("failed");
            }
        });
        await("listed");
    }

    /**
     * Each registration outcome gets its own event name, so await can tell registered from already
     * registered or failed.
     */
    private FestData.RegistrationListener registration() {
        return new FestData.RegistrationListener() {
            @Override
            public void onRegistered() {
                done("registered");
            }

            @Override
            public void onAlreadyRegistered() {
                done("already registered");
            }

            @Override
            public void onRegistrationFailed() {
                done("failed");
            }
        };
    }

    /**
     * Completion becomes the event complete and cancellation becomes cancel, which is how the
     * fourth attempt is told apart.
     */
    private CompletionListener completion() {
        return new CompletionListener() {
            @Override
            public void onComplete() {
                done("complete");
            }

            @Override
            public void onCancel() {
                done("cancel");
            }
        };
    }

    /**
     * Keeps only the primary reward in the caller's array before signalling; the other callback
     * arguments go unchecked.
     */
    private FestSession.ClaimListener claim(final RewardEntry[] reward) {
        return new FestSession.ClaimListener() {
            @Override
            public void onRewardClaimed(RewardEntry primaryReward, RewardEntry secondaryReward, Bike.BikeType bikeType,
                    boolean showDialog, int slot, int level, boolean autoClaim, int required, int available, boolean allowVideo) {
                reward[0] = primaryReward;
                done("claimed");
            }

            @Override
            public void onClaimFailed() {
                done("failed");
            }

            @Override
            public void onClaimNotAvailable() {
                done("not available");
            }
        };
    }

    /**
     * Must run before the request starts; arming after it would miss a callback that arrives
     * first.
     */
    private void expect(int count) {
        events.clear();
        latch = new CountDownLatch(count);
    }

    /**
     * Synchronized so that callbacks on other threads add to the list one at a time.
     */
    private synchronized void done(String event) {
        events.add(event);
        latch.countDown();
    }

    private void await(String event) throws Exception {
        // Fails with no answer after ten seconds, then requires the list to read exactly [event],
        // so a wrong callback, or a second one that came before this check, fails the test.
        assertTrue("no answer", latch.await(10, TimeUnit.SECONDS));
        assertEquals("[" + event + "]", events.toString());
    }
}
