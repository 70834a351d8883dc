/*
 * Serves ranking lists and ghost paths from a local cache, falling back to a remote ranking table
 * and a remote report table. Each fetch filters out reported entries and writes the result back to
 * the cache. A ghost recorded on the device is stored with a pending flag. syncGhosts later
 * uploads it, checks whether it was reported, and replaces the cached copy with the server's copy.
 * All three repositories share one enabled check derived from the remote config.
 */
package com.dorrevo.bikerace.ranking;

import android.content.Context;

import com.amazon.aws.tvmclient.PropertyLoader;
import com.dorrevo.bikerace.AppRemoteConfig;
import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.Bike.BikeCategory;
import com.dorrevo.bikerace.Bike.BikeType;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.multiplayer.MultiplayerManager;
import com.dorrevo.bikerace.multiplayer.RecordedPath;
import com.dorrevo.bikerace.util.ConnectivityChecker;

import java.util.List;

/**
 * Combines two remote tables (rankings and reports) with a local SQLite cache. Remote reads happen
 * only while the device has a network.
 */
public class RankingManager2
{
	/**
	 * The single instance built in the constructor goes to every repository, so one remote-config
	 * switch governs them all.
	 */
	public interface RankingEnabledCheck
	{
		public boolean isEnabled();
	}
	
	public interface RankingSyncListener
	{
		public void onSynced( List<RankingEntry> entries, List<RecordedPath> ghosts );
	}
	
	public interface RankingRefreshListener
	{
		public void onRefreshed( List<RankingEntry> overall, List<RankingEntry> category );
	}
	
	Context context;
	DynamoRankingRepository rankingTable;
	DynamoRankingRepository reportTable;
	RankingSQLiteRepository ghostCache;
	
	public RankingManager2( Context context, final MultiplayerManager session, final AppRemoteConfig appRemoteConfig )
	{
		// An exception from the remote config is reported and treated as disabled, so a config
		// failure turns ranking off instead of reaching the repositories.
		RankingEnabledCheck enabled = new RankingEnabledCheck() {
			@Override
			public boolean isEnabled()
			{
				boolean result;
				try
				{
					result = appRemoteConfig.isRankingEnabled();
				}
				catch( Exception ex )
				{
					ErrorReporter.getInstance().reportError( ex );
					result = false;
				}
				return result;
			}
		};
		
		PropertyLoader properties = PropertyLoader.getInstance();
		this.context = context;
		rankingTable = new DynamoRankingRepository( properties.getRankingTableName(),
														session.getDynamoClientManager().ddb(), enabled );
		reportTable = new DynamoRankingRepository( properties.getRankingReportTableName(),
														session.getDynamoClientManager().ddb(), enabled );
		ghostCache = new RankingSQLiteRepository( new RankingDatabaseHelper( context ), enabled );
	}
	
	/**
	 * The cache is checked first. On a miss with network, a player reported in the bike's category
	 * is skipped. Otherwise the ghost is downloaded, saved, and read back from the cache so the
	 * caller gets the cached form. The result is null when offline, when the player is reported,
	 * or when nothing was found.
	 */
	public RecordedPath fetchGhost( String playerId, String bestTimeId, BikeType bike, float score )
	{
		RecordedPath ghost = ghostCache.loadPlayerGhostForBike( playerId, bestTimeId, bike );
		if( ghost == null && ConnectivityChecker.isNetworkAvailable( context ) )
		{
			if( !reportTable.isReported( playerId, bestTimeId, Bike.categoryByType.get( bike ) ) )
			{
				ghost = rankingTable.getGhostByBike( playerId, bestTimeId, bike, score );
				// Passes false for the pending flag, unlike storeGhost which passes true, because
				// this copy came from the server.
				ghostCache.saveGhost( playerId, bestTimeId, bike, ghost, score, false );
				ghost = ghostCache.loadPlayerGhostForBike( playerId, bestTimeId, bike );
			}
		}
		
		return ghost;
	}
	
	public List<RankingEntry> fetchRanking( List<String> friendIds, String bestTimeId, boolean includeGuestsFriends )
	{
		List<RankingEntry> rankings = ghostCache.loadGroupedRankings( bestTimeId, includeGuestsFriends );
		// A single cached entry counts as a miss just like null or an empty list, so a one-row
		// cache triggers a remote fetch. When offline, the result becomes null rather than that
		// one-row list.
		if( rankings == null || rankings.size() <= 1 )
		{
			if( ConnectivityChecker.isNetworkAvailable( context ) )
			{
				// Reported entries are fetched first so the remote query can exclude them.
				// filterUnreportedRankings then drops entries the cache has flagged. Saving with a
				// null category stores the list as the overall ranking.
				List<RankingEntry> reported = reportTable.getRanking( friendIds, bestTimeId );
				List<RankingEntry> originRankings = rankingTable.getRankingExcluding( friendIds, bestTimeId, reported );
				
				rankings = ghostCache.filterUnreportedRankings( originRankings );
				ghostCache.saveRankings( bestTimeId, null, rankings );
			}
			else
			{
				rankings = null;
			}
		}
		return rankings;
	}
	
	public List<RankingEntry> fetchRankingForBike( List<String> friendIds,
																String bestTimeId,
																BikeCategory bikeCategory,
																boolean includeGuestsFriends )
	{
		return fetchRankingForBike( friendIds, bestTimeId, bikeCategory, includeGuestsFriends, false );
	}
	
	/**
	 * Setting ignoreLocalRanking skips both the cache read and the cache write, forcing a remote
	 * fetch whose result is not stored.
	 */
	public List<RankingEntry> fetchRankingForBike( List<String> friendIds,
													String bestTimeId,
													BikeCategory bikeCategory,
													boolean includeGuestsFriends,
													boolean ignoreLocalRanking )
	{
		List<RankingEntry> rankings = null;
		if( !ignoreLocalRanking )
		{
			rankings = ghostCache.loadRankingsForLevel( bestTimeId, bikeCategory, includeGuestsFriends );
		}
		
		if( rankings == null || rankings.size() <= 1 )
		{
			if( ConnectivityChecker.isNetworkAvailable( context ) )
			{
				List<RankingEntry> reported = reportTable.getCategoryRanking( friendIds, bestTimeId, bikeCategory );
				List<RankingEntry> originRankings = rankingTable.getCategoryRankingExcluding( friendIds, bestTimeId, bikeCategory, reported );
				
				rankings = ghostCache.filterUnreportedRankings( originRankings );
				// Unlike fetchRanking, this never saves a null filtered result.
				if( !ignoreLocalRanking && rankings != null )
				{
					ghostCache.saveRankings( bestTimeId, bikeCategory, rankings );
				}
			}
			else
			{
				rankings = null;
			}
		}
		return rankings;
	}
	
	/**
	 * Runs only when the device is online and the cache reports that this level needs a refresh;
	 * otherwise the listener is never called. Unlike the fetch methods, the lists are saved and
	 * delivered without passing through filterUnreportedRankings.
	 */
	public void refreshRankings( List<String> friendIds,
												String bestTimeId,
												BikeCategory bikeCategory,
												RankingRefreshListener listener )
	{
		if( ConnectivityChecker.isNetworkAvailable( context ) && ghostCache.needsRefresh( bestTimeId ) )
		{
			List<RankingEntry> reportedOverall = reportTable.getRanking( friendIds, bestTimeId );
			List<RankingEntry> reportedPeriod = reportTable.getCategoryRanking( friendIds, bestTimeId, bikeCategory );
			List<RankingEntry> originRankingsOverall = rankingTable.getRankingExcluding( friendIds, bestTimeId, reportedOverall );
			List<RankingEntry> originRankingsPeriod = rankingTable.getCategoryRankingExcluding( friendIds, bestTimeId, bikeCategory, reportedPeriod );
			
			ghostCache.saveRankings( bestTimeId, null, originRankingsOverall );
			ghostCache.saveRankings( bestTimeId, bikeCategory, originRankingsPeriod );
			listener.onRefreshed( originRankingsOverall, originRankingsPeriod );
		}
	}
	
	/**
	 * Saves with the pending flag set to true, marking the ghost for syncGhosts to collect and
	 * upload.
	 */
	public void storeGhost( String playerId, String bestTimeId, RecordedPath ghost, float score, BikeType bike )
	{
		ghostCache.saveGhost( playerId, bestTimeId, bike, ghost, score, true );
	}
	
	/**
	 * Synchronized so concurrent calls on one manager run one at a time. The Facebook link is made
	 * before pending uploads are collected, so rows stored under the local id can be linked before
	 * they are gathered.
	 */
	public synchronized void syncGhosts( String localId, String facebookId )
	{
		ghostCache.linkFacebookGhosts( localId, facebookId );
		ghostCache.collectPendingUploads( new RankingSyncListener()
		{
			public void onSynced( List<RankingEntry> entries, List<RecordedPath> ghosts )
			{
				// Entries and ghosts are paired by index. If the counts differ, nothing is
				// uploaded and no pending flag is cleared.
				if( entries.size() == ghosts.size() )
				{
					for( int i = 0; i < entries.size(); i++ )
					{
						RankingEntry ranking = entries.get( i );
						RecordedPath ghost = ghosts.get( i );
						// Each pair has its own try block, so a failure is reported and the loop
						// moves on. That pair keeps its pending flag, because the exception skips
						// clearUpdatePending.
						try
						{
							RankingEntry uploaded = rankingTable.uploadGhost( ranking.getPlayerId(),
																ranking.getBestTimeId(),
																ghost,
																ranking.getBestTime(),
																ranking.getBike(),
																ranking.getGuestFacebookId() );
							boolean reported = ghostCache.isGhostReported( ranking.getPlayerId(),
																		ranking.getBestTimeId(),
																		ranking.getBike(),
																		ranking.getBestTime() );
							if( !reported )
							{
								// For example, the id "a_b_c" gives the parent "a_b". An id
								// without an underscore yields one part, so the remote report
								// check is skipped and reported stays false.
								String levelId[] = ranking.getBestTimeId().split( "_" );
								if( levelId.length >= 2 )
								{
									// Check the parent level id made of the first two parts
									String parentLevelId = levelId[0] + "_" + levelId[1];
									BikeCategory category = Bike.categoryByType.get( ranking.getBike() );
									
									reported = reportTable.isReported( ranking.getPlayerId(), parentLevelId, category );
									if( reported )
									{
										ghostCache.markGhostReported( ranking.getPlayerId(), parentLevelId, ranking.getBike(), ranking.getBestTime() );
									}
								}
							}

							// Only an upload that returned an entry and was not reported is
							// downloaded again and written back with pending false, so the cache
							// holds the server copy.
							if( uploaded != null && !reported )
							{
								ghost = rankingTable.getGhost( uploaded.getPlayerId(), uploaded.getBestTimeId() );
								ghostCache.upsertGhost( uploaded.getPlayerId(),
														uploaded.getBestTimeId(),
														uploaded.getBike(),
														ghost,
														uploaded.getBestTime(),
														false );
							}
							// The flag is cleared even when the ghost was reported or the upload
							// returned null; it stays set only when an exception was thrown first.
							ghostCache.clearUpdatePending( ranking.getPlayerId(), ranking.getBestTimeId() );
						}
						catch( Exception ex )
						{
							ErrorReporter.getInstance().reportError( ex );
						}
					}
				}
			}
		});
	}
	
	/**
	 * This only marks the ghost as reported in the cache; it does not store any path data.
	 */
	public void saveGhost( String playerId, String bestTimeId, BikeType bike, float score )
	{
		ghostCache.markGhostReported( playerId, bestTimeId, bike, score );
	}
	
	public RecordedPath getLocalGhost( String bestTimeId )
	{
		return ghostCache.loadGhost( bestTimeId );
	}
	
	/**
	 * The overloads that take a bike delegate to per-bike cache queries, while those without one
	 * use the level-wide queries.
	 */
	public RecordedPath getLocalGhost( String bestTimeId, BikeType bikeType )
	{
		return ghostCache.loadGhostForBike( bestTimeId, bikeType );
	}
	
	public float getBestTime( String bestTimeId )
	{
		return ghostCache.getBestTime( bestTimeId );
	}
	
	public float getBestTime( String bestTimeId, BikeType bikeType )
	{
		return ghostCache.getBestTimeForBike( bestTimeId, bikeType );
	}
	
	public BikeType getBike( String levelId )
	{
		return ghostCache.getLatestBike( levelId );
	}
	
	public BikeType getBike( String levelId, BikeType mainBike )
	{
		return ghostCache.getBikeForTrack( levelId, mainBike );
	}
}
