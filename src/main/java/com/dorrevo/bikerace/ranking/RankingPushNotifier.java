/*
 * Decides whether the player's latest time has just overtaken the second-placed player in either
 * the overall ranking or the friends ranking, and queues a push message to that player. trackLevel
 * must first record the level, rank and times. onRankingsUpdated then checks the fresh lists and
 * queues at most one message per tracked result, and flushNotifications sends the queue through
 * the session's SQS client.
 */
package com.dorrevo.bikerace.ranking;

import android.content.Context;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.multiplayer.MultiplayerManager;
import com.dorrevo.bikerace.push.PushType;
import com.dorrevo.bikerace.push.sender.PushSender;
import com.dorrevo.bikerace.track.WorldCatalog;

import java.util.ArrayList;
import java.util.List;

public class RankingPushNotifier
{
	private class PendingNotification
	{
		String ownerId;
		String friendId;
		String friendName;
		String message;
		PushType type;
		
		public PendingNotification( String ownerId, String friendId, String friendName, String message, PushType type )
		{
			this.ownerId = ownerId;
			this.friendId = friendId;
			this.friendName = friendName;
			this.message = message;
			this.type = type;
		}
	}
	
	private Context context;
	private MultiplayerManager session;
	private String playerId;
	/**
	 * -1 means unknown. trackLevel sets these fields and reset restores -1, so one tracked result
	 * can queue at most one notification.
	 */
	private float bestRankingTime = -1;
	private float rankedTime = -1;
	private float playerTime = -1;
	private int levelIndex;
	private int rank;
	private List<PendingNotification> pendingNotifications;
	
	public RankingPushNotifier( Context context, MultiplayerManager session )
	{
		this.context = context;
		this.session = session;
		pendingNotifications = new ArrayList<RankingPushNotifier.PendingNotification>();
	}
	
	public void trackLevel( String playerId, int levelIndex, int rank, float bestTime, float rankedTime, float playerTime )
	{
		this.playerId = playerId;
		this.levelIndex = levelIndex;
		this.rank = rank;
		bestRankingTime = bestTime;
		this.rankedTime = rankedTime;
		this.playerTime = playerTime;
	}
	
	public void onRankingsUpdated( List<RankingEntry> allRankings, List<RankingEntry> friendsRankings )
	{
		// Goes on only for a real time above 0 that beats the previous ranked time or best time,
		// or when either of those is unknown. For example, playerTime 40 with rankedTime 45
		// passes, while playerTime 50 with both at 45 does not.
		if( playerTime > 0 &&
		   ( rankedTime < 0 || bestRankingTime < 0 || playerTime < rankedTime || playerTime < bestRankingTime ) )
		{
			String message = buildMessage( levelIndex, rank );
			if( allRankings != null && allRankings.size() > 1 )
			{
				RankingEntry firstRanking = allRankings.get( 0 );
				RankingEntry secondRanking = allRankings.get( 1 );
				// Second place is notified only if the player now leads, had no ranked time or one
				// slower than second's, and now beats second's time. For example, rankedTime 48,
				// second place 46 and playerTime 44 qualify.
				if( firstRanking.getPlayerId().equals( playerId ) &&
					( rankedTime < 0 || rankedTime > secondRanking.getBestTime() ) &&
					playerTime < secondRanking.getBestTime() )
				{
					pendingNotifications.add( new PendingNotification( session.getUserId(),
																	   secondRanking.getPlayerId(),
																	   secondRanking.getPlayerName(),
																	   message,
																	   PushType.RANKING_FRIEND ) );
					// Resetting stops later ranking updates from queuing the same message. The
					// return means the friends list is not checked once the overall list has
					// matched.
					reset();
					return;
				}
			}

			if( friendsRankings != null && friendsRankings.size() > 1 )
			{
				RankingEntry firstRanking = friendsRankings.get( 0 );
				RankingEntry secondRanking = friendsRankings.get( 1 );
				if( firstRanking.getPlayerId().equals( playerId ) &&
					( rankedTime < 0 || rankedTime > secondRanking.getBestTime() ) &&
					playerTime < secondRanking.getBestTime() )
				{
					pendingNotifications.add( new PendingNotification( session.getUserId(),
																	   secondRanking.getPlayerId(),
																	   secondRanking.getPlayerName(),
																	   message,
																	   PushType.RANKING_FRIEND ) );
					reset();
					return;
				}
			}
		}
	}
	
	public void flushNotifications()
	{
		while( !pendingNotifications.isEmpty() )
		{
			// Each item is removed before it is sent, so if sending throws, that notification is
			// dropped rather than kept for a retry.
			PendingNotification notification = pendingNotifications.remove( 0 );
			PushSender.sendPushWithMessage( notification.ownerId,
											notification.friendId,
											notification.friendName,
											notification.type,
											notification.message,
											session.getDynamoClientManager().sqs() );
		}
		pendingNotifications.clear();
	}
	
	private void reset()
	{
		playerId = null;
		bestRankingTime = -1;
		rankedTime = -1;
		playerTime = -1;
		levelIndex = -1;
		rank = -1;
	}
	
	private String buildMessage( int levelIndex, int rank )
	{
		// A level index of 999 selects the user-created message, which has no world name or rank.
		if( levelIndex == 999 )
		{
			return context.getString( R.string.RankingPushLevelNameUserCreated );
		}
		else
		{
			return String.format( context.getString( R.string.RankingPushLevelName ),
								  WorldCatalog.getWorldName( context, levelIndex ),
								  rank );
		}
	}
}
