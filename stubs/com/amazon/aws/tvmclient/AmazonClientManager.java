// Stand-in for the client manager of the AWS Token Vending Machine sample client
// (com.amazon.aws.tvmclient.AmazonClientManager, which the game ships as its own copy; served by no
// registry). The sample fetches temporary credentials from a TVM server and builds the SDK's
// clients with them; here ddb() hands out the in-process DynamoDB stand-in (and sqs() the SQS one), on which this manager
// creates the tables that PropertyLoader names (the key schemas the game's requests address:
// player_id, plus best_time_id for the ranking and report tables, game_id for the multiplayer games).
package com.amazon.aws.tvmclient;

import com.amazonaws.services.dynamodb.AmazonDynamoDB;
import com.amazonaws.services.dynamodb.model.CreateTableRequest;
import com.amazonaws.services.dynamodb.model.KeySchema;
import com.amazonaws.services.dynamodb.model.KeySchemaElement;

public class AmazonClientManager {
    private final AmazonDynamoDB ddb = new InMemoryDynamoDB();

    public AmazonClientManager() {
        PropertyLoader properties = PropertyLoader.getInstance();
        createTable(properties.getRankingTableName(), true);
        createTable(properties.getRankingReportTableName(), true);
        createTable(properties.getMultiplayerInitialRaceTableName(), false);
        createTable(properties.getMultiplayerGamesTableName(), "game_id");
        createTable(properties.getMultiplayerRecordsTableName(), null);
    }

    public AmazonDynamoDB ddb() {
        return ddb;
    }

    private final com.amazonaws.services.sqs.AmazonSQS sqs = new InMemorySQS();

    public com.amazonaws.services.sqs.AmazonSQS sqs() {
        return sqs;
    }

    private void createTable(String name, boolean withRange) {
        createTable(name, withRange ? "best_time_id" : null);
    }

    private void createTable(String name, String rangeName) {
        KeySchema schema = new KeySchema(new KeySchemaElement().withAttributeName("player_id").withAttributeType("S"));
        if (rangeName != null) {
            schema.setRangeKeyElement(new KeySchemaElement().withAttributeName(rangeName).withAttributeType("S"));
        }
        ddb.createTable(new CreateTableRequest(name, schema));
    }
}
