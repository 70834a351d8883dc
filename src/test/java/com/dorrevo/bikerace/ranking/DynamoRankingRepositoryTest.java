/*
 * Builds a DynamoRankingRepository on the report table with the DynamoDB client of the multiplayer
 * session, and gives it an enabled check that reads a flag the test flips between two uploads. It
 * then reads rows back straight from the client, keyed by player id and best-time id, so the
 * assertions show what the repository wrote rather than what it reports.
 */
package com.dorrevo.bikerace.ranking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.amazon.aws.tvmclient.PropertyLoader;
import com.amazonaws.services.dynamodb.AmazonDynamoDB;
import com.amazonaws.services.dynamodb.model.AttributeValue;
import com.amazonaws.services.dynamodb.model.GetItemRequest;
import com.amazonaws.services.dynamodb.model.Key;
import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.multiplayer.MultiplayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** A reported ghost is stored in the report table for the level and for the level's bike category, only while reports are enabled. */
@RunWith(RobolectricTestRunner.class)
public class DynamoRankingRepositoryTest {

    @Test
    public void reportIsStoredForLevelAndCategoryWhileEnabled() {
        MultiplayerManager.init(RuntimeEnvironment.getApplication());
        AmazonDynamoDB ddb = MultiplayerManager.getInstance().getDynamoClientManager().ddb();
        String table = PropertyLoader.getInstance().getRankingReportTableName();
        // A one-element array lets the anonymous check see a later change; a plain local boolean
        // would have to stay effectively final.
        final boolean[] enabled = {true};
        DynamoRankingRepository reports = new DynamoRankingRepository(table, ddb,
                new RankingManager2.RankingEnabledCheck() {
                    @Override
                    public boolean isEnabled() {
                        return enabled[0];
                    }
                });

        reports.uploadReport("p1", 1, 3, Bike.BikeType.REGULAR);
        // The check is read when each upload runs, so p2's upload sees false and leaves no row,
        // which the assertion on p2 relies on.
        enabled[0] = false;
        reports.uploadReport("p2", 1, 3, Bike.BikeType.REGULAR);

        Map<String, AttributeValue> level = ddb.getItem(new GetItemRequest(table, key("p1", "1_3"))).getItem();
        assertEquals("p1", level.get("player_id").getS());
        assertEquals("0", level.get("hacker").getS());
        // The category row's best-time id is the level key followed by "_000" for a REGULAR bike.
        assertEquals("1_3_000", ddb.getItem(new GetItemRequest(table, key("p1", "1_3_000"))).getItem().get("best_time_id").getS());
        assertNull(ddb.getItem(new GetItemRequest(table, key("p2", "1_3"))).getItem());
    }

    /**
     * The key pairs a hash element, the player id, with a range element, the best-time id, both as
     * string attributes.
     */
    private static Key key(String playerId, String bestTimeId) {
        return new Key(new AttributeValue().withS(playerId), new AttributeValue().withS(bestTimeId));
    }
}
