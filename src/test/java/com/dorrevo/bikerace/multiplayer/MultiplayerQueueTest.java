package com.dorrevo.bikerace.multiplayer;

import static org.junit.Assert.assertEquals;

import com.amazon.aws.tvmclient.InMemorySQS;
import com.amazonaws.services.sqs.model.SendMessageRequest;
import com.dorrevo.bikerace.AppRemoteConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Random opponents are found three times a day: the fourth search the same day is refused, while
 * a search that finds nobody (the player only joins the queue) does not count.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiplayerQueueTest {

    @After
    public void tearDown() {
        MultiplayerListTest.setRemote("bot_match_enabled", true);
    }

    private static String find(MultiplayerQueue queue, String playerId) throws Exception {
        final String[] outcome = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        queue.findMatch(playerId, 0, 0, false, new MultiplayerQueue.MatchCallback() {
            public void onPlayerFound(String id, String auxData) {
                outcome[0] = id;
                done.countDown();
            }

            public void onNoPlayerAvailable() {
                outcome[0] = "nobody";
                done.countDown();
            }

            public void onDailyLimitExceeded() {
                outcome[0] = "limit";
                done.countDown();
            }
        });
        done.await(3, TimeUnit.SECONDS);
        return outcome[0];
    }

    @Test
    public void threeOpponentsADay() throws Exception {
        MultiplayerListTest.setRemote("bot_match_enabled", false);
        InMemorySQS sqs = new InMemorySQS();
        MultiplayerQueue queue = new MultiplayerQueue(RuntimeEnvironment.getApplication(), sqs,
                AppRemoteConfig.getInstance(), null);
        assertEquals("nobody", find(queue, "me"));
        for (String other : new String[] {"a", "b", "c"}) {
            sqs.sendMessage(new SendMessageRequest("multiplayer", other));
            // The player's own entry may come first: it is nobody new, and the search goes on.
            String found = find(queue, "me");
            for (int i = 0; i < 3 && "nobody".equals(found); i++)
                found = find(queue, "me");
            assertEquals(other, found);
        }
        assertEquals("limit", find(queue, "me"));
    }
}
