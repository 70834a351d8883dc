/*
 * Checks the ranking shown after world 1, level 1 is raced to the finish. The strip row must hold
 * the run's time, and the run and its ghost frames must be stored in the ranking table. A row's
 * ghost can be watched or raced, a pause-menu row can be shared, and a stored ghost that never
 * reaches the finish is flagged and reported. Before each test the MultiplayerManager and
 * RankingManager singletons are cleared and rebuilt, so each test gets a new session and ranking
 * cache. The session's DynamoDB client is then used directly to seed items and to read them back
 * by user id and best-time id.
 */
package com.dorrevo.bikerace.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.amazon.aws.tvmclient.PropertyLoader;
import com.amazonaws.services.dynamodb.model.AttributeValue;
import com.amazonaws.services.dynamodb.model.GetItemRequest;
import com.amazonaws.services.dynamodb.model.Key;
import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.multiplayer.MultiplayerManager;
import com.dorrevo.bikerace.multiplayer.RecordedPath;
import com.dorrevo.bikerace.multiplayer.TrajectorySample;
import com.dorrevo.bikerace.ranking.DynamoRankingRepository;
import com.dorrevo.bikerace.ranking.RankingManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import phone.Phone;
import phone.ShareTarget;

/**
 * The ranking after a single-player race on the stand-in phone: the strip lists the stored times,
 * and a row's ghost is raced or watched.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RankingTest {

    private final Phone phone = new Phone();
    /**
     * Set in freshRanking, it supplies the user id and the DynamoDB client for every key lookup.
     */
    private MultiplayerManager session;

    /** A new session (with its own tables) and ranking cache for each test. */
    @Before
    public void freshRanking() throws Exception {
        for (Class<?> singleton : new Class<?>[] {MultiplayerManager.class, RankingManager.class}) {
            // instance is a private static field in both classes; setting it to null lets init
            // build a new one.
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        MultiplayerManager.init(RuntimeEnvironment.getApplication());
        RankingManager.init(RuntimeEnvironment.getApplication());
        session = MultiplayerManager.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        phone.quit();
    }

    @Test
    public void theStripListsTheStoredTimeAndItsGhostIsRaced() throws Exception {
        String screen = raceLevelOne();
        // The finish time is taken from the screen text, the digits and dots after "Time: ", and
        // reused in each later check.
        Matcher time = Pattern.compile("Time: ([0-9.]+)s").matcher(screen);
        assertTrue(screen, time.find());
        assertTrue(screen, screen.contains("EndRaceRanking_Name AppCompatTextView \"You\"")
                && screen.contains("EndRaceRanking_Time AppCompatTextView \"" + time.group(1) + "\""));
        // The run was uploaded to the ranking table, with its ghost.
        assertEquals(Float.parseFloat(time.group(1)), Float.parseFloat(item("1_1").get("time").getS()), 0.005f);
        // The ghost frames are kept under the best-time id with _000 appended.
        assertNotNull(item("1_1_000").get("frames"));

        phone.command("tap EndRaceRanking_Name");
        phone.command("tap RankingGhostResult_Play");
        phone.command("wait 500");
        screen = phone.command("frames 5");
        assertTrue(screen, screen.contains("Watching You"));
        // A touch starts the ghost race, and 1500 frames take it to the finish, where the best
        // time shown is the run raced above.
        phone.command("down 400 240");
        phone.command("up");
        screen = phone.command("frames 1500");
        assertTrue(screen, screen.contains("Ghost race") && screen.contains("Your best time: " + time.group(1)));
    }

    @Test
    public void thePauseListsRowSharesItsTime() throws Exception {
        raceLevelOne();
        phone.command("tap Play_RetryButton");
        phone.command("frames 5");
        phone.command("down 700 240");
        // A short held run, then pause, so the pause menu lists the ranking rows, and the row at
        // index 1 is shared.
        phone.command("frames 30");
        phone.command("up");
        phone.command("tap Play_PauseButton");
        phone.command("frames 2");
        phone.command("wait 500");
        phone.command("tap EndRaceRanking_Name 1");
        String screen = phone.command("tap ShareDialog_Button");
        assertEquals(ShareTarget.class, phone.top().getClass());
        assertTrue(screen, screen.contains("You best time: 3.31"));
    }

    @Test
    public void aStoredGhostThatMissesTheFinishIsReported() throws Exception {
        // A faster run of this player stored from elsewhere, whose path stops at the start.
        DynamoRankingRepository table = new DynamoRankingRepository(PropertyLoader.getInstance().getRankingTableName(),
                session.getDynamoClientManager().ddb());
        // Five samples at 0,0,0 give a path that never leaves the start.
        RecordedPath path = new RecordedPath();
        for (int i = 0; i < 5; i++)
            path.addSample(new TrajectorySample(0, 0, 0));
        // As in what the app uploads, the time item carries no path and the _000 item carries it.
        // Both hold 1.5, which the strip then shows over the time just raced.
        table.uploadGhost(session.getUserId(), "1_1", null, 1.5f, Bike.BikeType.REGULAR, null);
        table.uploadGhost(session.getUserId(), "1_1_000", path, 1.5f, Bike.BikeType.REGULAR, null);

        String screen = raceLevelOne();
        assertTrue(screen, screen.contains("EndRaceRanking_Time AppCompatTextView \"1.50\""));
        phone.command("tap EndRaceRanking_Name");
        phone.command("tap RankingGhostResult_Replay");
        phone.command("wait 500");
        screen = phone.command("frames 5");
        assertTrue(screen, screen.contains("This ghost did not reach the finish"));
        String reports = PropertyLoader.getInstance().getRankingReportTableName();
        // The report is written off this thread, so this polls up to 100 times at 20 ms, about two
        // seconds, until the _000 report appears.
        for (int i = 0; i < 100 && reportItem(reports, "1_1_000") == null; i++)
            Thread.sleep(20);
        // Both the time item and the ghost item must be reported.
        assertNotNull(reportItem(reports, "1_1"));
        assertNotNull(reportItem(reports, "1_1_000"));
    }

    /** World 1, level 1, the throttle held to the finish. */
    private String raceLevelOne() throws Exception {
        phone.start(null);
        phone.command("tap MainMenu_Button_Single");
        phone.command("wait 300");
        phone.command("tap closeButton");
        phone.command("wait 300");
        phone.command("tap WorldItem_Image 1");
        phone.command("tap Level_Button 1");
        phone.command("frames 5");
        phone.command("down 700 240");
        phone.command("frames 1500");
        phone.command("up");
        // The screen is captured before the dialog is answered, while the result and ranking are
        // shown.
        String screen = phone.command("wait 500");
        phone.command("tap ConfirmDialog_FirstButton");
        return screen;
    }

    /**
     * Reads from the ranking table itself through the same lookup reportItem does.
     */
    private Map<String, AttributeValue> item(String bestTimeId) {
        return reportItem(PropertyLoader.getInstance().getRankingTableName(), bestTimeId);
    }

    /**
     * The key is the user id as hash and the best-time id as range, and getItem gives a null map
     * when no item exists, which the polling loop waits on.
     */
    private Map<String, AttributeValue> reportItem(String tableName, String bestTimeId) {
        return session.getDynamoClientManager().ddb().getItem(new GetItemRequest(tableName,
                new Key(new AttributeValue().withS(session.getUserId()), new AttributeValue().withS(bestTimeId)))).getItem();
    }
}
