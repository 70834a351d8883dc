/*
 * Both tests share one multiplayer session and one repository on the ranking table, built without
 * an enabled check. The first stores a ghost through RankingManager2, syncs it, and reads it
 * straight from the table. It then writes a rival's rows as his game would and reads them back
 * through the manager. The second drives RankingPushNotifier with a fixed two-entry ranking, then
 * polls the push queue, because the message reaches it asynchronously.
 */
package com.dorrevo.bikerace.ranking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.aws.tvmclient.PropertyLoader;
import com.amazonaws.services.sqs.model.Message;
import com.amazonaws.services.sqs.model.ReceiveMessageRequest;
import com.dorrevo.bikerace.AppRemoteConfig;
import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.GameConfig;
import com.dorrevo.bikerace.multiplayer.MultiplayerManager;
import com.dorrevo.bikerace.multiplayer.RecordedPath;
import com.dorrevo.bikerace.multiplayer.TrajectorySample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * Ghosts go up to the ranking table on sync and come down from it, and a run that passes the
 * runner-up sends him a push.
 */
@RunWith(RobolectricTestRunner.class)
public class RankingGhostSyncTest {

    private final MultiplayerManager session = MultiplayerManager.getInstance();
    private final DynamoRankingRepository table = new DynamoRankingRepository(
            PropertyLoader.getInstance().getRankingTableName(), session.getDynamoClientManager().ddb());

    @Test
    public void aPendingGhostIsUploadedOnSyncAndARivalsGhostIsDownloaded() {
        RankingManager2 ranking = new RankingManager2(RuntimeEnvironment.getApplication(), session,
                AppRemoteConfig.getInstance());
        String me = session.getUserId();
        // The assertion below reads this ghost from the table, so it must have reached the table
        // by the end of syncGhosts.
        ranking.storeGhost(me, "1_1", path(7), 12.5f, Bike.BikeType.REGULAR);
        ranking.syncGhosts(me, null);
        // path(7) makes 7 the first sample's x, so reading back 7 shows that the samples arrived,
        // not just the time.
        assertEquals(7L, table.getGhostByBike(me, "1_1", Bike.BikeType.REGULAR, null).getSamples().get(0).positionX);

        // A rival's run, as his own game uploads it.
        table.uploadGhost("rival", "1_1", null, 11.0f, Bike.BikeType.REGULAR, null);
        // The rival's run is two rows: the level key with no path, and the "_000" key with the
        // path of x 3.
        table.uploadGhost("rival", "1_1_000", path(3), 11.0f, Bike.BikeType.REGULAR, null);
        List<RankingEntry> rankings = ranking.fetchRanking(Arrays.asList(me, "rival"), "1_1", true);
        assertEquals(2, rankings.size());
        // A delta of zero requires each best time to come back exactly as uploaded: 12.5 for me
        // and 11.0 for the rival.
        for (RankingEntry entry : rankings)
            assertEquals(entry.getPlayerId().equals(me) ? 12.5f : 11.0f, entry.getBestTime(), 0f);
        // Asked for the rival's ghost at his best time of 11.0, the manager returns the path whose
        // first sample has x 3.
        assertEquals(3L, ranking.fetchGhost("rival", "1_1", Bike.BikeType.REGULAR, 11.0f).getSamples().get(0).positionX);
    }

    @Test
    public void passingTheRunnerUpPushesToHimOnce() throws Exception {
        RankingPushNotifier notifier = new RankingPushNotifier(RuntimeEnvironment.getApplication(), session);
        String me = session.getUserId();
        List<RankingEntry> passed = Arrays.asList(new RankingEntry("2_4", "You", me, Bike.BikeType.REGULAR, 9.0f),
                new RankingEntry("2_4", "Ann", "ann", Bike.BikeType.REGULAR, 10.0f));
        // Already ahead of Ann before this run: nothing to tell.
        notifier.trackLevel(me, 2, 4, 9.5f, 9.5f, 9.0f);
        notifier.onRankingsUpdated(passed, null);
        // Behind her before, ahead now: she hears it, once.
        notifier.trackLevel(me, 2, 4, 12.0f, 12.0f, 9.0f);
        notifier.onRankingsUpdated(passed, null);
        // A second report of the same ranking must not add a message; the count of one checked
        // below depends on it.
        notifier.onRankingsUpdated(passed, null);
        notifier.flushNotifications();

        List<Message> messages = null;
        // Polls for up to 100 tries of 20 ms, about two seconds, and stops at the first non-empty
        // batch; up to ten messages per batch means a duplicate sent with the first would show up
        // in the count.
        for (int i = 0; i < 100 && (messages == null || messages.isEmpty()); i++) {
            Thread.sleep(20);
            messages = session.getDynamoClientManager().sqs().receiveMessage(
                    new ReceiveMessageRequest(GameConfig.pushConfig.getQueueUrl()).withMaxNumberOfMessages(10)).getMessages();
        }
        assertEquals(1, messages.size());
        String body = messages.get(0).getBody();
        // The body must carry Ann's player id in quotes and the level number.
        assertTrue(body, body.contains("\"ann\"") && body.contains("level 4"));
    }

    /**
     * A one-sample path whose x is the given value, with the other two sample values zero.
     */
    private static RecordedPath path(long x) {
        RecordedPath path = new RecordedPath();
        path.addSample(new TrajectorySample(x, 0, 0));
        return path;
    }
}
