// Stand-in for the property loader of the AWS Token Vending Machine sample client
// (com.amazon.aws.tvmclient.PropertyLoader, which the game ships as its own copy; served by no
// registry). Like the sample it reads AwsCredentials.properties from the class path; here it only
// names the DynamoDB tables the game uses. A system property of the same key overrides a value,
// and a key found nowhere gets the table name given below. The tables themselves live in the
// in-process DynamoDB stand-in.
package com.amazon.aws.tvmclient;

import java.io.InputStream;
import java.util.Properties;

public class PropertyLoader {
    private static final String RESOURCE = "AwsCredentials.properties";

    private static PropertyLoader instance = null;

    private final Properties properties = new Properties();

    private PropertyLoader() {
        try (InputStream in = PropertyLoader.class.getClassLoader().getResourceAsStream(RESOURCE)) {
            if (in != null)
                properties.load(in);
        } catch (Exception e) {
            // An unreadable file leaves every name at its default.
        }
    }

    public static synchronized PropertyLoader getInstance() {
        if (instance == null)
            instance = new PropertyLoader();
        return instance;
    }

    public String getRankingTableName() {
        return get("RANKING_TABLE", "BikeRaceRanking");
    }

    public String getRankingReportTableName() {
        return get("RANKING_REPORT_TABLE", "BikeRaceRankingReport");
    }

    public String getMultiplayerInitialRaceTableName() {
        return get("MULTIPLAYER_INITIAL_RACE_TABLE", "BikeRaceInitialRace");
    }

    public String getMultiplayerGamesTableName() {
        return get("MULTIPLAYER_GAMES_TABLE", "BikeRaceMultiplayerGames");
    }

    public String getMultiplayerRecordsTableName() {
        return get("MULTIPLAYER_RECORDS_TABLE", "BikeRaceMultiplayerRecords");
    }

    private String get(String key, String defaultName) {
        return System.getProperty(key, properties.getProperty(key, defaultName));
    }
}
