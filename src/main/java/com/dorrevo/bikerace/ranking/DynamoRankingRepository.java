/*
 * Reads and writes per-player best-time records in one DynamoDB table. The hash key is the player
 * id and the range key is a ranking id, optionally suffixed with a bike category. Batch readers
 * turn player ids into keys and fetch them in groups through fetchRankingsByKeys, which follows
 * unprocessed keys and drops flagged or incomplete items; the caller then filters out skipped
 * players. Ghost reads query one item for its encoded frames and time. uploadGhost first reads the
 * stored time and writes only when the new time is not worse. The fetching readers report
 * exceptions to ErrorReporter and return null, while uploadGhost lets them propagate.
 */
package com.dorrevo.bikerace.ranking;

import com.amazonaws.services.dynamodb.AmazonDynamoDB;
import com.amazonaws.services.dynamodb.model.AttributeValue;
import com.amazonaws.services.dynamodb.model.AttributeValueUpdate;
import com.amazonaws.services.dynamodb.model.BatchGetItemRequest;
import com.amazonaws.services.dynamodb.model.BatchGetItemResult;
import com.amazonaws.services.dynamodb.model.BatchResponse;
import com.amazonaws.services.dynamodb.model.ComparisonOperator;
import com.amazonaws.services.dynamodb.model.Condition;
import com.amazonaws.services.dynamodb.model.Key;
import com.amazonaws.services.dynamodb.model.KeysAndAttributes;
import com.amazonaws.services.dynamodb.model.QueryRequest;
import com.amazonaws.services.dynamodb.model.QueryResult;
import com.amazonaws.services.dynamodb.model.UpdateItemRequest;
import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.Bike.BikeCategory;
import com.dorrevo.bikerace.Bike.BikeType;
import com.dorrevo.bikerace.DebugLog;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.image.cache.ProgressStore;
import com.dorrevo.bikerace.multiplayer.RecordedPath;
import com.dorrevo.bikerace.sync.FrameCodec;
import com.dorrevo.bikerace.util.ListPartitioner;
import com.dorrevo.time.Clock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DynamoRankingRepository  {

	private final String TAG = "DynamoRankingRepository";


	private final String tableName;

	private final AmazonDynamoDB client;

	/**
	 * May be null, in which case uploadReport skips writing, just as it does when the checker
	 * reports disabled.
	 */
	private final RankingManager2.RankingEnabledCheck reportChecker;
	
	public DynamoRankingRepository(String tableName, AmazonDynamoDB client, RankingManager2.RankingEnabledCheck reportChecker) {
		super();
		this.tableName = tableName;
		this.client = client;
		this.reportChecker = reportChecker;
	}

	/**
	 * Builds a repository without a report checker, so uploadReport never writes.
	 */
	public DynamoRankingRepository(String tableName, AmazonDynamoDB client) {
		this(tableName, client, null);
	}

	
	/**
	 * Returns the ghost stored under the plain ranking id with no time limit. It returns null when
	 * there is no item, no frames attribute, or the query fails.
	 */
	public RecordedPath getGhost( String playerId, String rankingId) {

		Key key = buildKey(rankingId, playerId);
		return queryGhost(key, null);
	}
	
	/**
	 * Reads the ghost saved under the ranking id suffixed with the category of bikeType, e.g.
	 * "3_7_002". A maxTime discards ghosts slower than it, and any exception while building the
	 * key is reported and gives null.
	 */
	public RecordedPath getGhostByBike(String playerId, String rankingId , BikeType bikeType , Float maxTime) {
		try{
			Key key = buildBikeKey(rankingId, playerId, bikeType);
			
			return queryGhost(key, maxTime);
		}catch(Exception e){
			ErrorReporter.getInstance().reportError(e);
		}
		
		return null;
	}

	private RecordedPath queryGhost(Key key , Float maxTime) {
		try {
			// The hash key must match exactly and the range key must be EQ to the built value;
			// only the first returned item is read.
			Condition rangeKeyCondition = new Condition().withComparisonOperator(ComparisonOperator.EQ)
					.withAttributeValueList(key.getRangeKeyElement());

			QueryRequest request = new QueryRequest().withTableName(tableName)
					.withHashKeyValue(key.getHashKeyElement())
					.withRangeKeyCondition(rangeKeyCondition);

			Collection<String> attributesToGet = new ArrayList<String>();
			attributesToGet.add("frames");
			attributesToGet.add("time");
			request.setAttributesToGet(attributesToGet);
			QueryResult result = client.query(request);

			RecordedPath recordedPath = null;
			List<Map<String, AttributeValue>> items = result.getItems();
			if (!items.isEmpty()) {
				Map<String, AttributeValue> item = items.get(0);
				recordedPath = readFrames(item);
				
				// A missing time reads as -1, so such a ghost passes any maxTime of 0 or more.
				// E.g. maxTime 60.0 with a stored 61.2 returns null.
				float readTime = readTime(item);
				if (maxTime != null && readTime > maxTime) {
					return null;
				}
			}
			return recordedPath;
		} catch (Exception e) {
			ErrorReporter.getInstance().reportError(e);
		}
		return null;
	}

	/**
	 * Fetches the plain-ranking entries of every player in excludeList, then drops those whose
	 * player appears in entriesToSkip (null skips nothing). It returns null if any step throws; an
	 * empty list means no usable items were found.
	 */
	public List<RankingEntry> getRankingExcluding(List<String> excludeList, String rankingId,
			List<RankingEntry> entriesToSkip) {
		try {
			List<Key> rkeys = new LinkedList<Key>();
			for (String playerId : excludeList) {
				rkeys.add(buildKey(rankingId, playerId));
			}
			
			// Skipped players become Keys built the same way as the fetched ones, so the contains
			// check compares on both player id and ranking id.
			Set<Key> rkeySetExclude = new HashSet<Key>();
			if(entriesToSkip != null){
				for(RankingEntry rankingEntry : entriesToSkip){
					rkeySetExclude.add(buildKey(rankingId, rankingEntry.getPlayerId()));
				}
			}
			
			List<RankingEntry> result = new ArrayList<RankingEntry>();

			// Keys go to ListPartitioner with 75 as its size argument, and each returned list
			// becomes one batch request.
			List<List<Key>> partitions = ListPartitioner.partition(rkeys, 75);
			for (List<Key> partition : partitions) {
				List<RankingEntry> rankingsByKeys = fetchRankingsByKeys(partition);
				for (RankingEntry entry : rankingsByKeys) {
					if(!rkeySetExclude.contains(buildKey(rankingId, entry.getPlayerId())))
						result.add(entry);
				}
			}
			return result;
		} catch (Exception e) {
			ErrorReporter.getInstance().reportError(e);
		}
		return null;
	}

	/**
	 * buildKey takes the ranking id first, so playedId becomes the range value and each friend id
	 * becomes a hash value. No entries are filtered out after fetching.
	 */
	public List<RankingEntry> getRankingsOfFriends(String playedId, List<String> friendIds) {
		try {
			List<Key> rkeys = new LinkedList<Key>();
			for (String friendId : friendIds) {
				rkeys.add(buildKey(playedId, friendId));
			}

			List<RankingEntry> result = new ArrayList<RankingEntry>();

			List<List<Key>> partitions = ListPartitioner.partition(rkeys, 75);
			for (List<Key> partition : partitions) {
				List<RankingEntry> rankingsByKeys = fetchRankingsByKeys(partition);
				result.addAll(rankingsByKeys);
			}
			return result;
		} catch (Exception e) {
			ErrorReporter.getInstance().reportError(e);
		}
		return null;
	}

	/**
	 * Same flow as getRankingExcluding, but each range value carries the category suffix. E.g.
	 * "3_7" with ordinal 1 gives "3_7_001".
	 */
	public List<RankingEntry> getCategoryRankingExcluding(List<String> playerIds, String rankingId,
			BikeCategory category, List<RankingEntry> entriesToSkip) {
		try {
			List<Key> rkeys = new ArrayList<Key>();
			for (String playerId : playerIds) {
				rkeys.add(buildPeriodKey(rankingId, playerId, category));
			}

			Set<Key> rkeySetExclude = new HashSet<Key>();
			if(entriesToSkip != null){
				for(RankingEntry rankingEntry : entriesToSkip){
					rkeySetExclude.add(buildPeriodKey(rankingId, rankingEntry.getPlayerId(), category));
				}
			}

			List<RankingEntry> result = new ArrayList<RankingEntry>();

			List<List<Key>> partitions = ListPartitioner.partition(rkeys, 75);
			for (List<Key> partition : partitions) {
				List<RankingEntry> rankingsByKeys = fetchRankingsByKeys(partition);
				for (RankingEntry entry : rankingsByKeys) {
					if(!rkeySetExclude.contains(buildPeriodKey(rankingId, entry.getPlayerId(), category)))
						result.add(entry);
				}
			}
			return result;
		} catch (Exception e) {
			ErrorReporter.getInstance().reportError(e);
		}
		return null;
	}

	/**
	 * Returns a new empty list without querying the table; neither argument is read.
	 */
	public List<RankingEntry> getRanking(List<String> playerIds, String rankingId) {
		return new ArrayList<RankingEntry>();
	}

	public List<RankingEntry> getCategoryRanking(List<String> playerIds, String rankingId, BikeCategory category) {
		return new ArrayList<RankingEntry>();
	}


	/**
	 * Requests the given keys in one batch call for five attributes. It then resubmits whatever
	 * the service reports as unprocessed until nothing remains, and collects items from every
	 * round.
	 */
	private List<RankingEntry> fetchRankingsByKeys(List<Key> rkeys) {
		BatchGetItemRequest batch = new BatchGetItemRequest();
		HashMap<String, KeysAndAttributes> unified = new HashMap<String, KeysAndAttributes>();
		KeysAndAttributes attributes = new KeysAndAttributes().withKeys(rkeys);
		Collection<String> attributesToGet = new ArrayList<String>();
		attributesToGet.add("best_time_id");
		attributesToGet.add("player_id");
		attributesToGet.add("time");
		attributesToGet.add("bike");
		attributesToGet.add("hacker");
		attributes.setAttributesToGet(attributesToGet);
		unified.put(tableName, attributes);
		batch.setRequestItems(unified);

		BatchGetItemResult result = client.batchGetItem(batch);

		BatchResponse response = result.getResponses().get(tableName);
		List<Map<String, AttributeValue>> rankings = new ArrayList<Map<String, AttributeValue>>(response.getItems());
		// Resubmitting only result.getUnprocessedKeys() on the same request object gathers the
		// remaining items; a null or empty map ends the loop.
		while (result.getUnprocessedKeys() != null && !result.getUnprocessedKeys().isEmpty()) {
			batch.setRequestItems(result.getUnprocessedKeys());
			result = client.batchGetItem(batch);
			BatchResponse more = result.getResponses().get(tableName);
			if (more != null && more.getItems() != null) {
				rankings.addAll(more.getItems());
			}
		}
		List<RankingEntry> entries = new ArrayList<RankingEntry>();
		// Skips items flagged hacker=1, items lacking player_id or bike, and items whose time is 0
		// or less. A missing time reads as -1, so those items are skipped too.
		for (Map<String, AttributeValue> data : rankings) {
			if(isHacker(data)){
				continue;
			}
			String rankingId = readBestTimeId(data);
			String playerId = readPlayerId(data);
			BikeType bike = readBike(data);
			float time = readTime(data);
			if (playerId != null && bike != null && time > 0) {
				// The entry's ranking id comes from the item's best_time_id, which stays null if
				// the item lacks it.
				entries.add(new RankingEntry(rankingId, null, playerId, bike, time));
			}
		}
		return entries;
	}
	/**
	 * Writes the ghost only when no record exists, the stored time is negative, or bestTime is at
	 * or below the stored time, and then returns null. Otherwise it returns the stored entry when
	 * its time is positive, or null when that time is 0. E.g. with a stored 42.5, a new 40.1 is
	 * written and gives null, while a new 45.0 returns the 42.5 entry.
	 */
	public RankingEntry uploadGhost(String playerId, String rankingId, RecordedPath path, float bestTime, BikeType bike, String facebookId) {
		RankingEntry ranking = findRanking(playerId, rankingId);
		if (ranking == null || ranking.getBestTime() < 0 || bestTime <= ranking.getBestTime()) {
			Map<String, AttributeValueUpdate> updateFields = buildUpdateValues(path, bestTime, bike, facebookId);
			UpdateItemRequest request = new UpdateItemRequest(tableName, buildKey(rankingId, playerId), updateFields);
			client.updateItem(request);
			DebugLog.logDebug(TAG, "Ghost uploaded (player_id: " + playerId + ", best_time_id: " + rankingId + ")");
		}else if(ranking != null && ranking.getBestTime() > 0){
			return ranking;
		}
		return null;
	}

	/**
	 * Builds the plain id from world and level and the category id from the bike's category. It
	 * updates both records only when reportChecker exists and is enabled. The update map is built
	 * with no path, time, bike or id, so each item receives only hacker "0" and a fresh timestamp.
	 */
	public void uploadReport(String playerID, int world, int level, BikeType bike){
		String rankingId = buildBestTimeId(world, level);
		BikeCategory category = Bike.categoryByType.get(bike);
		String rankingId2 = buildPeriodId(rankingId, category);
		if(reportChecker == null || !reportChecker.isEnabled()){
			DebugLog.logDebug(TAG, "Quit updateReportGhost (player_id: " + playerID + ", " +
					"best_time_id: " + rankingId + " and " + rankingId2 + " ) -> report not enabled");
			return;
		}
		try {
			Map<String, AttributeValueUpdate> updateFields = buildUpdateValues(null, 0, null, null);
			UpdateItemRequest request = new UpdateItemRequest(tableName, buildKey(rankingId, playerID), updateFields);
			client.updateItem(request);
			DebugLog.logDebug(TAG, "Report uploaded (player_id: " + playerID + ", " +
					"best_time_id: " + rankingId + ")");		
			
			// The same update map is reused for the category record, so both items get identical
			// values.
			UpdateItemRequest request2 = new UpdateItemRequest(tableName, buildKey(rankingId2, playerID), updateFields);
			client.updateItem(request2);
			DebugLog.logDebug(TAG, "Report uploaded (player_id: " + playerID + ", " +
					"best_time_id: " + rankingId2 + ")");		
		}catch (Exception e) {
			ErrorReporter.getInstance().reportError(e);
			DebugLog.logDebug(TAG, "Report FAIL to upload (player_id: " + playerID + ", " +
					"best_time_id: " + rankingId + " and " + rankingId2 + " ) -> report not enabled");
		}

	}
	
	/**
	 * Returns false for every input without querying the table, and logs that reporting is not
	 * enabled.
	 */
	public boolean isReported(String playerID, String rankingId, BikeCategory category){
		DebugLog.logDebug(TAG, "Quit isReported (player_id: " + playerID + ", " +
				"best_time_id: " + rankingId + ") -> report not enabled");
		return false;
	}
	/**
	 * Reads only time and bike of one plain-ranking record and returns null when no item exists. A
	 * missing time yields -1 in the entry, which uploadGhost treats as replaceable.
	 */
	private RankingEntry findRanking(String playerId, String rankingId) {
		Key key = buildKey(rankingId, playerId);
		Condition rangeKeyCondition = new Condition().withComparisonOperator(ComparisonOperator.EQ)
				.withAttributeValueList(key.getRangeKeyElement());

		QueryRequest request = new QueryRequest().withTableName(tableName)
				.withHashKeyValue(key.getHashKeyElement())
				.withRangeKeyCondition(rangeKeyCondition);

		Collection<String> attributesToGet = new ArrayList<String>();
		attributesToGet.add("time");
		attributesToGet.add("bike");
		request.setAttributesToGet(attributesToGet);
		QueryResult result = client.query(request);
		List<Map<String, AttributeValue>> items = result.getItems();

		RankingEntry entry = null;
		if (!items.isEmpty()) {
			Map<String, AttributeValue> data = items.get(0);
			BikeType bike = readBike(data);
			float time = readTime(data);
			entry = new RankingEntry(rankingId, null, playerId, bike, time);
		}
		return entry;
	}	
	/**
	 * E.g. world 3, level 7 gives "3_7". World 999 instead asks ProgressStore for the key at index
	 * level - 1.
	 */
	static String buildBestTimeId(int world, int level) {
		return (world == 999) ? ProgressStore.getInstance().getLevelKey(level - 1) : String.format("%d_%d", world, level);
	}
	
	
	/**
	 * Appends the category ordinal as three zero-padded digits, e.g. "3_7" with ordinal 2 gives
	 * "3_7_002". A null category throws.
	 */
	protected static String buildPeriodId(String rankingId, BikeCategory category) {
		return String.format("%s_%03d", rankingId, category.ordinal());
	}
	
	
	/**
	 * The player id is the hash value and the ranking id is the range value; every key builder
	 * here keeps that order.
	 */
	protected static Key buildKey(String rankingId, String playerId) {
		AttributeValue rangeKey = new AttributeValue().withS(rankingId);
		AttributeValue hashKey = new AttributeValue().withS(playerId);
		return new Key(hashKey, rangeKey);
	}

	/**
	 * Same key as buildPeriodKey, with the category looked up from the bike type through
	 * Bike.categoryByType.
	 */
	protected static Key buildBikeKey(String rankingId, String playerId, BikeType bikeType) {
		BikeCategory category = Bike.categoryByType.get(bikeType);
		String bestTimeId = buildPeriodId(rankingId, category);
		AttributeValue rangeKey = new AttributeValue().withS( bestTimeId );
		AttributeValue hashKey = new AttributeValue().withS(playerId);
		return new Key(hashKey, rangeKey);
	}
	
	protected static Key buildPeriodKey(String rankingId, String playerId, BikeCategory category) {
		AttributeValue rangeKey = new AttributeValue().withS(buildPeriodId(rankingId, category));
		AttributeValue hashKey = new AttributeValue().withS(playerId);
		return new Key(hashKey, rangeKey);
	}
	
	/**
	 * Adds bike as its ordinal text, time only when above 0, and encoded frames and facebook_id
	 * only when given. It always sets hacker to "0" and timestamp to Clock.now().getTime() as
	 * text. Numbers are stored as strings, and the readers accept both string and number forms.
	 */
	private static Map<String, AttributeValueUpdate> buildUpdateValues(RecordedPath path, float time, BikeType bike, String facebookId) {
		Map<String, AttributeValueUpdate> values = new HashMap<String, AttributeValueUpdate>();
		if (bike != null) {
			values.put("bike", new AttributeValueUpdate().withValue(new AttributeValue().withS(Integer.toString(bike.ordinal()))));
		}
		if (time > 0) {
			values.put("time", new AttributeValueUpdate().withValue(new AttributeValue().withS(Float.toString(time))));
		}
		if (path != null) {
			// The single-argument AttributeValue constructor stores a string, which readFrames
			// decodes back through FrameCodec.
			values.put("frames", new AttributeValueUpdate().withValue(new AttributeValue(FrameCodec.encode(path.getSamples()))));
		}
		if (facebookId != null) {
			values.put("facebook_id", new AttributeValueUpdate().withValue(new AttributeValue().withS(facebookId)));
		}
		values.put("hacker", new AttributeValueUpdate().withValue(new AttributeValue().withS("0")));
		values.put("timestamp", new AttributeValueUpdate().withValue(new AttributeValue().withS(Long.toString(Clock.now().getTime()))));
		return values;
	}

	private static String readBestTimeId(Map<String, AttributeValue> data) {
		String bestTimeId = null;
		AttributeValue attribute = data.get("best_time_id");
		if (attribute != null) {
			bestTimeId =  attribute.getS();
		}
		return bestTimeId;
	}
	
	private static String readPlayerId(Map<String, AttributeValue> data) {
		String playerId = null;
		AttributeValue attribute = data.get("player_id");
		if (attribute != null) {
			playerId =  attribute.getS();
		}
		return playerId;
	}
	
	/**
	 * Takes the value from the string form, or from the number form when no string is present. It
	 * returns -1 when the attribute or both forms are absent; non-numeric text throws
	 * NumberFormatException.
	 */
	private static float readTime(Map<String, AttributeValue> data) {
		AttributeValue attribute = data.get("time");
		if (attribute != null) {
			String value = attribute.getS();
			if (value == null) {
				value = attribute.getN();
			}
			if (value != null) {
				return Float.parseFloat(value);
			}
		}
		return -1.0f;
	}
	
	/**
	 * Parses the stored ordinal from the string or number form and maps it through
	 * BikeType.fromIndex. It returns null only when the attribute is absent.
	 */
	private static BikeType readBike(Map<String, AttributeValue> data) {
		AttributeValue attribute = data.get("bike");
		if (attribute != null) {
			String value = attribute.getS();
			if (value == null) {
				value = attribute.getN();
			}
			return BikeType.fromIndex(Integer.parseInt(value));
		}
		return null;
	}
	
	private static RecordedPath readFrames(Map<String, AttributeValue> data) {
		AttributeValue attribute = data.get("frames");
		if (attribute != null) {
			return new RecordedPath(FrameCodec.decode(attribute.getS()));
		}
		return null;
	}

	/**
	 * True only when a hacker attribute exists and its string or number value parses to 1; an
	 * absent attribute means not flagged.
	 */
	private static boolean isHacker(Map<String, AttributeValue> data) {
		AttributeValue attribute = data.get("hacker");
		String value = null;
		if (attribute != null) {
			value = attribute.getS();
		}
		if (value == null && attribute != null) {
			value = attribute.getN();
		}
		return attribute != null && Integer.parseInt(value) == 1;
	}

	

}
