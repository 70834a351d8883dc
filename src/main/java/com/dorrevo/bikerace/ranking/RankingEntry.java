/*
 * A serializable value object for one ranking row, holding the player, the best-time id it belongs
 * to, the bike and the time. It also carries a guest Facebook id and a friend flag, which only
 * their setters fill in.
 */
package com.dorrevo.bikerace.ranking;

import com.dorrevo.bikerace.Bike;

import java.io.Serializable;

public class RankingEntry implements Serializable
{
	/**
	 * A fixed serial version, so serialized entries keep matching this class until someone changes
	 * the number.
	 */
	private static final long serialVersionUID = 1L;
	
	private String bestTimeId;
	private String playerName;
	private String playerId;
	private String facebookId;
	private Bike.BikeType bike;
	/**
	 * -1 marks that no time is set. Because the field is a boxed Float, the constructor and
	 * setBestTime can also store null, and callers that unbox it must allow for that.
	 */
	private Float bestTime = -1.0f;
	private boolean facebookFriend;
	
	public RankingEntry()
	{
		
	}
	
	public RankingEntry( String bestTimeId, String playerName, String playerId, Bike.BikeType bike, Float bestTime )
	{
		this.bestTimeId = bestTimeId;
		this.playerName = playerName;
		this.playerId = playerId;
		this.bike = bike;
		this.bestTime = bestTime;
	}

	public String getBestTimeId()
	{
		return bestTimeId;
	}

	public String getPlayerName()
	{
		return playerName;
	}

	public String getPlayerId()
	{
		return playerId;
	}

	public Bike.BikeType getBike()
	{
		return bike;
	}

	public Float getBestTime()
	{
		return bestTime;
	}

	public void setBestTimeId( String bestTimeId )
	{
		this.bestTimeId = bestTimeId;
	}

	public void setPlayerName( String playerName )
	{
		this.playerName = playerName;
	}

	public void setPlayerId( String playerId )
	{
		this.playerId = playerId;
	}

	public void setBike( Bike.BikeType bike )
	{
		this.bike = bike;
	}

	public void setBestTime( Float bestTime )
	{
		this.bestTime = bestTime;
	}
	
	/**
	 * The constructor never sets facebookId, so this returns null until setGuestFacebookId has
	 * been called.
	 */
	public String getGuestFacebookId()
	{
		return facebookId;
	}
	
	public void setGuestFacebookId( String facebookId )
	{
		this.facebookId = facebookId;
	}
	
	public void setFriend( boolean isFriend )
	{
		facebookFriend = isFriend;
	}
	
	public boolean isFriend()
	{
		return facebookFriend;
	}
}
