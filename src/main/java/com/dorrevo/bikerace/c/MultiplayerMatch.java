/*
 * Holds the shared state of a two-player, turn-based match: the creator and opponent ids and
 * names, their win counts, each player's time, moto and list of TrajectorySample values for the
 * turn in progress and for the last finished turn, and two timestamps stored as UTC strings.
 * buildId gives both players the same match id, and resetAndRevalidate can later split that id
 * back into player ids. isValidForCreation and isValidForPlaying check which fields must be set or
 * empty at each stage. cleanCurrentTurn, cleanLastTurn and reset clear state, and
 * updateWithPartialData merges another copy of the same session into this one by filling gaps.
 */
package com.dorrevo.bikerace.c;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.dorrevo.bikerace.multiplayer.TrajectorySample;
import com.dorrevo.bikerace.util.CollationKeyFactory;

import java.io.Serializable;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class MultiplayerMatch implements Serializable {

	private static final long serialVersionUID = 1L;
	
    // Builds an id independent of player order: numeric ids are ordered by value, others lexically
    public static String buildId(final String creatorId, final String opponentId)
    {
    	// Both ids must be non-null, since isNumeric calls matches on them. Numeric ids are
    	// compared as BigInteger, so any number of digits works without overflow, and the smaller
    	// value comes first: 12 and 7 give "7_12" in either argument order. Equal values such as
    	// "007" and "7" compare as 0 and take the else branch, which puts opponentId first.
    	if (isNumeric(creatorId) && isNumeric(opponentId)){
    		BigInteger p1 = new BigInteger(creatorId);
    		BigInteger p2 = new BigInteger(opponentId);
    		if (p1.compareTo(p2) < 0){ 
    			return creatorId + "_" + opponentId;
    		}else{ 
    			return opponentId + "_" + creatorId;
    		}    		
    	}else{
	    	// Here the lexically greater id comes first. Creator "bob" with opponent "amy" gives
	    	// "bob_amy", and swapping them also gives "bob_amy", because "amy".compareTo("bob") is
	    	// negative, so the else branch puts "bob" first. A mixed pair, one numeric and one
	    	// not, also lands here and is ordered as plain text.
	    	if (creatorId.compareTo(opponentId) > 0) {
				return creatorId + "_" + opponentId;
			}else{
	    		return opponentId + "_" + creatorId;
	    	}
    	}
    	
    }
    
    public static boolean isNumeric(String str)
    {
      // String.matches needs the whole string to match, so only one or more digits pass. "", "-5"
      // or " 5" fail, which sends the pair of ids to the text ordering in buildId.
      return str.matches("^(\\d)+$");
    }
    
	/**
	 * Copies each field from o by plain assignment, so the list fields, such as the trajectory
	 * data and playerIds, refer to the same List objects as o, and a change made through one match
	 * shows in the other. corrupted is not copied and always starts false.
	 */
	public MultiplayerMatch(final MultiplayerMatch o) {
		this.id = o.getId();
		this.playerIds = o.getPlayerIds();
		this.creatorId = o.getCreatorId();
		this.creatorName = o.getCreatorName();
		this.creatorWinsCount = o.getCreatorWinsCount();
		this.opponentId = o.getOpponentId();
		this.opponentName = o.getOpponentName();
		this.opponentWinsCount = o.getOpponentWinsCount();
		this.isActive = o.isActive();
		this.currentTurnNumber = o.getCurrentTurnNumber();
		this.currentTurnWorld = o.getCurrentTurnWorld();
		this.currentTurnLevel = o.getCurrentTurnLevel();
		this.currentTurnCreatorId = o.getCurrentTurnCreatorId();
		this.currentTurnCreatorTime = o.getCurrentTurnCreatorTime();
		this.currentTurnCreatorData = o.getCurrentTurnCreatorData();
		this.currentTurnOpponentTime = o.getCurrentTurnOpponentTime();
		this.currentTurnOpponentData = o.getCurrentTurnOpponentData();
		this.currentTurnCreatorMoto = o.getCurrentTurnCreatorMoto();
		this.currentTurnOpponentMoto = o.getCurrentTurnOpponentMoto();
		this.currentTurnCreatorComments = o.getCurrentTurnCreatorComments();
		this.currentTurnOpponentComments = o.getCurrentTurnOpponentComments();
		this.lastTurnNumber = o.getLastTurnNumber();
		this.lastTurnWorld = o.getLastTurnWorld();
		this.lastTurnLevel = o.getLastTurnLevel();
		this.lastTurnCreatorId = o.getLastTurnCreatorId();
		this.lastTurnCreatorTime = o.getLastTurnCreatorTime();
		this.lastTurnCreatorData = o.getLastTurnCreatorData();
		this.lastTurnOpponentTime = o.getLastTurnOpponentTime();
		this.lastTurnOpponentData = o.getLastTurnOpponentData();
		this.lastTurnCreatorMoto = o.getLastTurnCreatorMoto();
		this.lastTurnOpponentMoto = o.getLastTurnOpponentMoto();
		this.lastTurnCreatorComments = o.getLastTurnCreatorComments();
		this.lastTurnOpponentComments = o.getLastTurnOpponentComments();
		this.creatorVersion = o.getCreatorVersion();
    	this.opponentVersion = o.getOpponentVersion();
		this.updatedAtTimeStamp = o.getUpdatedAtTimestamp();
		this.botDelayUntil = o.getBotDelayUntil();
		this.createdAt = o.getCreatedAt();
		this.privateMatch = o.isPrivateMatch();
		this.corrupted = false;
	}

	/**
	 * Creates a match whose creator has already finished the first run. The shorter constructor
	 * sets up ids, names and counters, then this one stores the creator's time, trajectory and
	 * moto as last-turn data while lastTurnNumber stays 0. isValidForCreation does not look at
	 * these three fields, so such a match still passes it.
	 */
	public MultiplayerMatch(String creatorId, String creatorName,
			String opponentId, String opponentName, Integer lastTurnWorld,
			Integer lastTurnLevel, Float lastTurnCreatorTime,
			List<TrajectorySample> lastTurnCreatorData,
			Integer lastTurnCreatorMoto, Integer creatorVersion) {
		this(creatorId,creatorName,opponentId,opponentName, lastTurnWorld,lastTurnLevel,creatorVersion);
		this.lastTurnCreatorTime=lastTurnCreatorTime;
		this.lastTurnCreatorData=lastTurnCreatorData;
		this.lastTurnCreatorMoto=lastTurnCreatorMoto;
	}
	
	/**
	 * Both players get the same id from buildId, whichever of them creates the match. Every
	 * current-turn field and the opponent's last-turn fields stay null, which is exactly what
	 * isValidForCreation checks for.
	 */
	public MultiplayerMatch(String creatorId, String creatorName,
			String opponentId, String opponentName, Integer lastTurnWorld,
			Integer lastTurnLevel, Integer creatorVersion) {
		this.id=buildId(creatorId,opponentId);
		this.creatorId = creatorId;
		// Names pass through CollationKeyFactory.abbreviateLastName before they are stored, so the
		// stored creatorName and opponentName may differ from the arguments.
		this.creatorName = CollationKeyFactory.abbreviateLastName(creatorName);
		this.opponentId = opponentId;
		this.opponentName = CollationKeyFactory.abbreviateLastName(opponentName);
		// lastTurnCreatorId gets the same id as creatorId, which isValidForCreation relies on.
		this.lastTurnCreatorId=creatorId;
		this.lastTurnWorld=lastTurnWorld;
		this.lastTurnLevel=lastTurnLevel;
		// Turn number 0, both win counts 0 and an active match are the exact values
		// isValidForCreation demands. opponentVersion starts at 0 until the opponent's side sets
		// it.
		this.lastTurnNumber=0;
		this.creatorWinsCount=0;
		this.opponentWinsCount=0;
		this.isActive=true;
		this.creatorVersion = creatorVersion;
		this.opponentVersion = 0;
	}



	/**
	 * Leaves every object field null and corrupted false, so the fields must be filled through the
	 * setters before the validity checks or merges are used.
	 */
	public MultiplayerMatch() {
		
	}

	/**
	 * Built by buildId as two player ids joined by "_". resetAndRevalidate splits it at the last
	 * underscore to recover them.
	 */
	private String id;
	/**
	 * Set only by setPlayerIds and the copy constructor. The validation and merge methods never
	 * read it, though equals and hashCode include it.
	 */
	private List<String> playerIds;

	private String creatorId;
	private String creatorName;
	private Integer creatorWinsCount;

	private String opponentId;
	private String opponentName;
	private Integer opponentWinsCount;

	/**
	 * Boxed, so it can be null. isValidForCreation, resetAndRevalidate and isValidForPlaying with
	 * requireActive compare it with false, which unboxes it and throws NullPointerException when
	 * it is null.
	 */
	private Boolean isActive;

	/**
	 * Fields of the turn in progress. cleanCurrentTurn nulls all twelve, and isValidForCreation
	 * requires the world, the level and both sides' moto, time and data to be null.
	 */
	private Integer currentTurnNumber;
	private Integer currentTurnWorld;
	private Integer currentTurnLevel;
	private String currentTurnCreatorId;
	private Float currentTurnCreatorTime;
	private List<TrajectorySample> currentTurnCreatorData;
	private Float currentTurnOpponentTime;
	private List<TrajectorySample> currentTurnOpponentData;
	private Integer currentTurnCreatorMoto;
	private Integer currentTurnOpponentMoto;
	private String  currentTurnCreatorComments;
	private String  currentTurnOpponentComments;
	
	/**
	 * Fields of the last finished turn. isValidForPlaying requires the creator's time and data
	 * from lastTurnNumber 1 on, and the opponent's from 2 on.
	 */
	private Integer lastTurnNumber;
	private Integer lastTurnWorld;
	private Integer lastTurnLevel;
	private String lastTurnCreatorId;
	private Float lastTurnCreatorTime;
	private List<TrajectorySample> lastTurnCreatorData;
	private Float lastTurnOpponentTime;
	private List<TrajectorySample> lastTurnOpponentData;
	private Integer lastTurnCreatorMoto;
	private Integer lastTurnOpponentMoto;
	private String  lastTurnCreatorComments;
	private String  lastTurnOpponentComments;
	private Integer creatorVersion;
	private Integer opponentVersion;
	/**
	 * Both timestamps are kept as text in the UTC pattern yyyy-MM-dd'T'HH:mm:ss. The Date
	 * overloads of their setters format into that pattern, and the Date getters parse back out of
	 * it.
	 */
	private String updatedAtTimeStamp;
	private String botDelayUntil;
	
	/**
	 * Not part of equals or hashCode. The copy constructor, resetAndRevalidate and reset all set
	 * it to false.
	 */
	private boolean corrupted;


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<String> getPlayerIds() {
		return playerIds;
	}

	public void setPlayerIds(List<String> playerIds) {
		this.playerIds = playerIds;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public Integer getCreatorWinsCount() {
		return creatorWinsCount;
	}

	public void setCreatorWinsCount(Integer creatorWinsCount) {
		this.creatorWinsCount = creatorWinsCount;
	}

	public String getOpponentId() {
		return opponentId;
	}

	public void setOpponentId(String opponentId) {
		this.opponentId = opponentId;
	}

	public String getOpponentName() {
		return opponentName;
	}

	public void setOpponentName(String opponentName) {
		this.opponentName = opponentName;
	}

	public Integer getOpponentWinsCount() {
		return opponentWinsCount;
	}

	public void setOpponentWinsCount(Integer opponentWinsCount) {
		this.opponentWinsCount = opponentWinsCount;
	}

	/**
	 * Returns the boxed value, which is null for a match built with the no-argument constructor
	 * until setActive is called.
	 */
	public Boolean isActive() {
		return isActive;
	}

	public void setActive(Boolean isActive) {
		this.isActive = isActive;
	}

	public Integer getCurrentTurnNumber() {
		return currentTurnNumber;
	}

	public void setCurrentTurnNumber(Integer currentTurnNumber) {
		this.currentTurnNumber = currentTurnNumber;
	}

	public Integer getCurrentTurnWorld() {
		return currentTurnWorld;
	}

	public void setCurrentTurnWorld(Integer currentTurnWorld) {
		this.currentTurnWorld = currentTurnWorld;
	}

	public Integer getCurrentTurnLevel() {
		return currentTurnLevel;
	}

	public void setCurrentTurnLevel(Integer currentTurnLevel) {
		this.currentTurnLevel = currentTurnLevel;
	}

	public String getCurrentTurnCreatorId() {
		return currentTurnCreatorId;
	}

	public void setCurrentTurnCreatorId(String currentTurnCreatorId) {
		this.currentTurnCreatorId = currentTurnCreatorId;
	}

	public Float getCurrentTurnCreatorTime() {
		return currentTurnCreatorTime;
	}

	public void setCurrentTurnCreatorTime(Float currentTurnCreatorTime) {
		this.currentTurnCreatorTime = currentTurnCreatorTime;
	}

	public Float getCurrentTurnOpponentTime() {
		return currentTurnOpponentTime;
	}

	public void setCurrentTurnOpponentTime(Float currentTurnOpponentTime) {
		this.currentTurnOpponentTime = currentTurnOpponentTime;
	}

	public Integer getCurrentTurnCreatorMoto() {
		return currentTurnCreatorMoto;
	}

	public void setCurrentTurnCreatorMoto(Integer currentTurnCreatorMoto) {
		this.currentTurnCreatorMoto = currentTurnCreatorMoto;
	}

	public Integer getCurrentTurnOpponentMoto() {
		return currentTurnOpponentMoto;
	}

	public void setCurrentTurnOpponentMoto(Integer currentTurnOpponentMoto) {
		this.currentTurnOpponentMoto = currentTurnOpponentMoto;
	}

	public String getCurrentTurnCreatorComments() {
		return currentTurnCreatorComments;
	}
	
	public void setCurrentTurnCreatorComments(String currentTurnCreatorComments) {
		this.currentTurnCreatorComments = currentTurnCreatorComments;
	}
	
	public String getCurrentTurnOpponentComments() {
		return currentTurnOpponentComments;
	}
	
	public void setCurrentTurnOpponentComments( String currentTurnOpponentComments) {
		this.currentTurnOpponentComments = currentTurnOpponentComments;
	}
	
	public Integer getLastTurnNumber() {
		return lastTurnNumber;
	}

	public void setLastTurnNumber(Integer lastTurnNumber) {
		this.lastTurnNumber = lastTurnNumber;
	}

	public Integer getLastTurnWorld() {
		return lastTurnWorld;
	}

	public void setLastTurnWorld(Integer lastTurnWorld) {
		this.lastTurnWorld = lastTurnWorld;
	}

	public Integer getLastTurnLevel() {
		return lastTurnLevel;
	}

	public void setLastTurnLevel(Integer lastTurnLevel) {
		this.lastTurnLevel = lastTurnLevel;
	}

	public String getLastTurnCreatorId() {
		return lastTurnCreatorId;
	}

	public void setLastTurnCreatorId(String lastTurnCreatorId) {
		this.lastTurnCreatorId = lastTurnCreatorId;
	}

	public Float getLastTurnCreatorTime() {
		return lastTurnCreatorTime;
	}

	public void setLastTurnCreatorTime(Float lastTurnCreatorTime) {
		this.lastTurnCreatorTime = lastTurnCreatorTime;
	}

	public Float getLastTurnOpponentTime() {
		return lastTurnOpponentTime;
	}

	public void setLastTurnOpponentTime(Float lastTurnOpponentTime) {
		this.lastTurnOpponentTime = lastTurnOpponentTime;
	}

	public Integer getLastTurnCreatorMoto() {
		return lastTurnCreatorMoto;
	}

	public void setLastTurnCreatorMoto(Integer lastTurnCreatorMoto) {
		this.lastTurnCreatorMoto = lastTurnCreatorMoto;
	}

	public Integer getLastTurnOpponentMoto() {
		return lastTurnOpponentMoto;
	}

	public void setLastTurnOpponentMoto(Integer lastTurnOpponentMoto) {
		this.lastTurnOpponentMoto = lastTurnOpponentMoto;
	}

	public String getLastTurnCreatorComments() {
		return lastTurnCreatorComments;
	}
	
	public void setLastTurnCreatorComments(String lastTurnCreatorComments) {
		this.lastTurnCreatorComments = lastTurnCreatorComments;
	}
	
	public String getLastTurnOpponentComments() {
		return lastTurnOpponentComments;
	}
	
	public void setLastTurnOpponentComments( String lastTurnOpponentComments) {
		this.lastTurnOpponentComments = lastTurnOpponentComments;
	}
	
	/**
	 * Formats in UTC at second precision, so milliseconds are dropped: a Date at 12:34:56.789 UTC
	 * is stored with time part "T12:34:56", and getUpdatedAtDate then returns 12:34:56.000. A new
	 * SimpleDateFormat is made on each call, so no formatter instance is shared between threads.
	 */
	@SuppressLint("SimpleDateFormat")
	public void setUpdatedAtTimestamp(Date date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		updatedAtTimeStamp = sdf.format(date);
	}
	
	/**
	 * Stores the string unchanged, with no format check. Text that does not parse makes
	 * getUpdatedAtDate return the epoch.
	 */
	public void setUpdatedAtTimestamp(String string){		
		updatedAtTimeStamp = string;
	}
	
	public String getUpdatedAtTimestamp(){
		return updatedAtTimeStamp;
	}
	
	/**
	 * Returns the stored UTC time, or new Date(0) (the epoch) when the field is null or parsing
	 * throws ParseException. resetAndRevalidate stores "", so after it this returns the epoch.
	 * DateFormat.parse reads from the start of the string and may leave trailing text after the
	 * seconds unread.
	 */
	@SuppressLint("SimpleDateFormat")
	public Date getUpdatedAtDate(){
		if (updatedAtTimeStamp!=null)
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			try {
				return sdf.parse(updatedAtTimeStamp);
			} catch (ParseException e) {
				
			}			
		}
		return new Date(0);
	}
	
    /**
     * Applies the same UTC, second-precision formatting as setUpdatedAtTimestamp, so the same
     * millisecond loss applies to botDelayUntil.
     */
    @SuppressLint("SimpleDateFormat")
	public void setBotDelayUntil(Date date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		botDelayUntil = sdf.format(date);
	}
	
	public void setBotDelayUntil(String string){		
		botDelayUntil = string;
	}
	
	public String getBotDelayUntil(){
		return botDelayUntil;
	}
	
	/**
	 * Falls back to the epoch on null or unparsable text, just as getUpdatedAtDate does, so an
	 * unset or emptied delay reads as a moment earlier than any current time.
	 */
	@SuppressLint("SimpleDateFormat")
	public Date getBotDelayUntilDate(){
		if (botDelayUntil!=null)
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			try {
				return sdf.parse(botDelayUntil);
			} catch (ParseException e) {
				
			}			
		}
		return new Date(0);
	}
	
	/** When the match was created, and whether it was made with a friend rather than a random player. */
	private Date createdAt;
	private Boolean privateMatch;

	/**
	 * Neither createdAt nor privateMatch takes part in equals or hashCode, and
	 * updateWithPartialData never copies them.
	 */
	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public Boolean isPrivateMatch() {
		return privateMatch;
	}

	public void setPrivateMatch(Boolean privateMatch) {
		this.privateMatch = privateMatch;
	}

	public void setCorrupted(boolean corrupted) {
		this.corrupted = corrupted;
	}
	
	public boolean isCorrupted() {
		return this.corrupted;
	}
	
	/**
	 * Combines the same fields that equals compares, in a fixed order, multiplying by 31 at each
	 * step and counting null as 0, so equal matches hash equally. corrupted, createdAt and
	 * privateMatch are left out of both methods. The two versions use intValue, which for an
	 * Integer is the same as its hashCode.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((creatorId == null) ? 0 : creatorId.hashCode());
		result = prime * result
				+ ((creatorName == null) ? 0 : creatorName.hashCode());
		result = prime
				* result
				+ ((creatorWinsCount == null) ? 0 : creatorWinsCount.hashCode());
		result = prime
				* result
				+ ((currentTurnCreatorComments == null) ? 0
						: currentTurnCreatorComments.hashCode());
		result = prime
				* result
				+ ((currentTurnCreatorData == null) ? 0 : currentTurnCreatorData
						.hashCode());
		result = prime
				* result
				+ ((currentTurnCreatorId == null) ? 0 : currentTurnCreatorId
						.hashCode());
		result = prime
				* result
				+ ((currentTurnCreatorMoto == null) ? 0 : currentTurnCreatorMoto
						.hashCode());
		result = prime
				* result
				+ ((currentTurnCreatorTime == null) ? 0 : currentTurnCreatorTime
						.hashCode());
		result = prime * result
				+ ((currentTurnLevel == null) ? 0 : currentTurnLevel.hashCode());
		result = prime
				* result
				+ ((currentTurnNumber == null) ? 0 : currentTurnNumber.hashCode());
		result = prime
				* result
				+ ((currentTurnOpponentComments == null) ? 0
						: currentTurnOpponentComments.hashCode());
		result = prime
				* result
				+ ((currentTurnOpponentData == null) ? 0
						: currentTurnOpponentData.hashCode());
		result = prime
				* result
				+ ((currentTurnOpponentMoto == null) ? 0
						: currentTurnOpponentMoto.hashCode());
		result = prime
				* result
				+ ((currentTurnOpponentTime == null) ? 0
						: currentTurnOpponentTime.hashCode());
		result = prime * result
				+ ((currentTurnWorld == null) ? 0 : currentTurnWorld.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result
				+ ((isActive == null) ? 0 : isActive.hashCode());
		result = prime
				* result
				+ ((lastTurnCreatorComments == null) ? 0 : lastTurnCreatorComments
						.hashCode());
		result = prime
				* result
				+ ((lastTurnCreatorData == null) ? 0 : lastTurnCreatorData
						.hashCode());
		result = prime
				* result
				+ ((lastTurnCreatorId == null) ? 0 : lastTurnCreatorId.hashCode());
		result = prime
				* result
				+ ((lastTurnCreatorMoto == null) ? 0 : lastTurnCreatorMoto
						.hashCode());
		result = prime
				* result
				+ ((lastTurnCreatorTime == null) ? 0 : lastTurnCreatorTime
						.hashCode());
		result = prime * result
				+ ((lastTurnLevel == null) ? 0 : lastTurnLevel.hashCode());
		result = prime * result
				+ ((lastTurnNumber == null) ? 0 : lastTurnNumber.hashCode());
		result = prime
				* result
				+ ((lastTurnOpponentComments == null) ? 0
						: lastTurnOpponentComments.hashCode());
		result = prime
				* result
				+ ((lastTurnOpponentData == null) ? 0 : lastTurnOpponentData
						.hashCode());
		result = prime
				* result
				+ ((lastTurnOpponentMoto == null) ? 0 : lastTurnOpponentMoto
						.hashCode());
		result = prime
				* result
				+ ((lastTurnOpponentTime == null) ? 0 : lastTurnOpponentTime
						.hashCode());
		result = prime * result
				+ ((lastTurnWorld == null) ? 0 : lastTurnWorld.hashCode());
		result = prime * result
				+ ((opponentId == null) ? 0 : opponentId.hashCode());
		result = prime * result
				+ ((opponentName == null) ? 0 : opponentName.hashCode());
		result = prime
				* result
				+ ((opponentWinsCount == null) ? 0 : opponentWinsCount.hashCode());
		result = prime * result
				+ ((playerIds == null) ? 0 : playerIds.hashCode());
		result = prime * result
				+ ((creatorVersion == null) ? 0 : creatorVersion.intValue());
		result = prime * result
				+ ((opponentVersion == null) ? 0 : opponentVersion.intValue());
		result = prime * result
				+ ((updatedAtTimeStamp == null) ? 0 : updatedAtTimeStamp.hashCode());
		result = prime * result
				+ ((botDelayUntil != null) ? botDelayUntil.hashCode() : 0);
		return result;
	}

	/**
	 * Requires the exact same runtime class, then compares each field, with null equal only to
	 * null. Float fields use Float.equals, which compares bit patterns, so 0.0f and -0.0f differ
	 * while NaN equals NaN. List fields use List.equals, which compares elements in order.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		MultiplayerMatch other = (MultiplayerMatch) obj;
		if (creatorId == null) {
			if (other.creatorId != null) {
				return false;
			}
		} else if (!creatorId.equals(other.creatorId)) {
			return false;
		}
		if (creatorName == null) {
			if (other.creatorName != null) {
				return false;
			}
		} else if (!creatorName.equals(other.creatorName)) {
			return false;
		}
		if (creatorWinsCount == null) {
			if (other.creatorWinsCount != null) {
				return false;
			}
		} else if (!creatorWinsCount.equals(other.creatorWinsCount)) {
			return false;
		}
		if (currentTurnCreatorComments == null) {
			if (other.currentTurnCreatorComments != null) {
				return false;
			}
		} else if (!currentTurnCreatorComments
				.equals(other.currentTurnCreatorComments)) {
			return false;
		}
		if (currentTurnCreatorData == null) {
			if (other.currentTurnCreatorData != null) {
				return false;
			}
		} else if (!currentTurnCreatorData.equals(other.currentTurnCreatorData)) {
			return false;
		}
		if (currentTurnCreatorId == null) {
			if (other.currentTurnCreatorId != null) {
				return false;
			}
		} else if (!currentTurnCreatorId.equals(other.currentTurnCreatorId)) {
			return false;
		}
		if (currentTurnCreatorMoto == null) {
			if (other.currentTurnCreatorMoto != null) {
				return false;
			}
		} else if (!currentTurnCreatorMoto.equals(other.currentTurnCreatorMoto)) {
			return false;
		}
		if (currentTurnCreatorTime == null) {
			if (other.currentTurnCreatorTime != null) {
				return false;
			}
		} else if (!currentTurnCreatorTime.equals(other.currentTurnCreatorTime)) {
			return false;
		}
		if (currentTurnLevel == null) {
			if (other.currentTurnLevel != null) {
				return false;
			}
		} else if (!currentTurnLevel.equals(other.currentTurnLevel)) {
			return false;
		}
		if (currentTurnNumber == null) {
			if (other.currentTurnNumber != null) {
				return false;
			}
		} else if (!currentTurnNumber.equals(other.currentTurnNumber)) {
			return false;
		}
		if (currentTurnOpponentComments == null) {
			if (other.currentTurnOpponentComments != null) {
				return false;
			}
		} else if (!currentTurnOpponentComments
				.equals(other.currentTurnOpponentComments)) {
			return false;
		}
		if (currentTurnOpponentData == null) {
			if (other.currentTurnOpponentData != null) {
				return false;
			}
		} else if (!currentTurnOpponentData
				.equals(other.currentTurnOpponentData)) {
			return false;
		}
		if (currentTurnOpponentMoto == null) {
			if (other.currentTurnOpponentMoto != null) {
				return false;
			}
		} else if (!currentTurnOpponentMoto
				.equals(other.currentTurnOpponentMoto)) {
			return false;
		}
		if (currentTurnOpponentTime == null) {
			if (other.currentTurnOpponentTime != null) {
				return false;
			}
		} else if (!currentTurnOpponentTime
				.equals(other.currentTurnOpponentTime)) {
			return false;
		}
		if (currentTurnWorld == null) {
			if (other.currentTurnWorld != null) {
				return false;
			}
		} else if (!currentTurnWorld.equals(other.currentTurnWorld)) {
			return false;
		}
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!id.equals(other.id)) {
			return false;
		}
		if (isActive == null) {
			if (other.isActive != null) {
				return false;
			}
		} else if (!isActive.equals(other.isActive)) {
			return false;
		}
		if (lastTurnCreatorComments == null) {
			if (other.lastTurnCreatorComments != null) {
				return false;
			}
		} else if (!lastTurnCreatorComments
				.equals(other.lastTurnCreatorComments)) {
			return false;
		}
		if (lastTurnCreatorData == null) {
			if (other.lastTurnCreatorData != null) {
				return false;
			}
		} else if (!lastTurnCreatorData.equals(other.lastTurnCreatorData)) {
			return false;
		}
		if (lastTurnCreatorId == null) {
			if (other.lastTurnCreatorId != null) {
				return false;
			}
		} else if (!lastTurnCreatorId.equals(other.lastTurnCreatorId)) {
			return false;
		}
		if (lastTurnCreatorMoto == null) {
			if (other.lastTurnCreatorMoto != null) {
				return false;
			}
		} else if (!lastTurnCreatorMoto.equals(other.lastTurnCreatorMoto)) {
			return false;
		}
		if (lastTurnCreatorTime == null) {
			if (other.lastTurnCreatorTime != null) {
				return false;
			}
		} else if (!lastTurnCreatorTime.equals(other.lastTurnCreatorTime)) {
			return false;
		}
		if (lastTurnLevel == null) {
			if (other.lastTurnLevel != null) {
				return false;
			}
		} else if (!lastTurnLevel.equals(other.lastTurnLevel)) {
			return false;
		}
		if (lastTurnNumber == null) {
			if (other.lastTurnNumber != null) {
				return false;
			}
		} else if (!lastTurnNumber.equals(other.lastTurnNumber)) {
			return false;
		}
		if (lastTurnOpponentComments == null) {
			if (other.lastTurnOpponentComments != null) {
				return false;
			}
		} else if (!lastTurnOpponentComments
				.equals(other.lastTurnOpponentComments)) {
			return false;
		}
		if (lastTurnOpponentData == null) {
			if (other.lastTurnOpponentData != null) {
				return false;
			}
		} else if (!lastTurnOpponentData.equals(other.lastTurnOpponentData)) {
			return false;
		}
		if (lastTurnOpponentMoto == null) {
			if (other.lastTurnOpponentMoto != null) {
				return false;
			}
		} else if (!lastTurnOpponentMoto.equals(other.lastTurnOpponentMoto)) {
			return false;
		}
		if (lastTurnOpponentTime == null) {
			if (other.lastTurnOpponentTime != null) {
				return false;
			}
		} else if (!lastTurnOpponentTime.equals(other.lastTurnOpponentTime)) {
			return false;
		}
		if (lastTurnWorld == null) {
			if (other.lastTurnWorld != null) {
				return false;
			}
		} else if (!lastTurnWorld.equals(other.lastTurnWorld)) {
			return false;
		}
		if (opponentId == null) {
			if (other.opponentId != null) {
				return false;
			}
		} else if (!opponentId.equals(other.opponentId)) {
			return false;
		}
		if (opponentName == null) {
			if (other.opponentName != null) {
				return false;
			}
		} else if (!opponentName.equals(other.opponentName)) {
			return false;
		}
		if (opponentWinsCount == null) {
			if (other.opponentWinsCount != null) {
				return false;
			}
		} else if (!opponentWinsCount.equals(other.opponentWinsCount)) {
			return false;
		}
		if (playerIds == null) {
			if (other.playerIds != null) {
				return false;
			}
		} else if (!playerIds.equals(other.playerIds)) {
			return false;
		}
		if (updatedAtTimeStamp == null) {
			if (other.updatedAtTimeStamp != null) {
				return false;
			}
		} else if (!updatedAtTimeStamp.equals(other.updatedAtTimeStamp)) {
			return false;
		}
		if (botDelayUntil == null) {
			if (other.botDelayUntil != null) {
				return false;
			}
		} else if (!botDelayUntil.equals(other.botDelayUntil)) {
			return false;
		}
		if (creatorVersion == null) {
			if (other.creatorVersion != null) {
				return false;
			}
		} else if (!creatorVersion.equals(other.creatorVersion)) {
			return false;
		}
		if (opponentVersion == null) {
			if (other.opponentVersion != null) {
				return false;
			}
		} else if (!opponentVersion.equals(other.opponentVersion)) {
			return false;
		}
		return true;
	}





	/**
	 * Returns the stored list itself, so changes made through it alter this match and any copy
	 * that shares the list.
	 */
	public List<TrajectorySample> getCurrentTurnCreatorData() {
		return currentTurnCreatorData;
	}




	public void setCurrentTurnCreatorData(List<TrajectorySample> currentTurnCreatorData) {
		this.currentTurnCreatorData = currentTurnCreatorData;
	}




	public List<TrajectorySample> getCurrentTurnOpponentData() {
		return currentTurnOpponentData;
	}




	public void setCurrentTurnOpponentData(List<TrajectorySample> currentTurnOpponentData) {
		this.currentTurnOpponentData = currentTurnOpponentData;
	}




	public void setLastTurnCreatorData(List<TrajectorySample> lastTurnCreatorData) {
		this.lastTurnCreatorData = lastTurnCreatorData;
	}




	public void setLastTurnOpponentData(List<TrajectorySample> lastTurnOpponentData) {
		this.lastTurnOpponentData = lastTurnOpponentData;
	}




	public List<TrajectorySample> getLastTurnCreatorData() {
		return lastTurnCreatorData;
	}




	public List<TrajectorySample> getLastTurnOpponentData() {
		return lastTurnOpponentData;
	}
	
	public void setCreatorVersion(Integer creatorVersion) {
		this.creatorVersion = creatorVersion;
	}
	
	public Integer getCreatorVersion() {
		return this.creatorVersion;
	}
	
	public void setOpponentVersion(Integer opponentVersion) {
		this.opponentVersion = opponentVersion;
	}
	
	public Integer getOpponentVersion() {
		return this.opponentVersion;
	}
	
	/**
	 * Accepts only a match in the state the seven-argument constructor leaves: two different
	 * non-null player ids, active, zero wins, lastTurnNumber 0, names and last world and level
	 * set, and no opponent last-turn result and no current-turn field. The creator's last-turn
	 * time, data and moto are not checked, so the ten-argument constructor's result also passes.
	 * isActive, the win counts and lastTurnNumber are unboxed by their comparisons, so a null
	 * there throws NullPointerException instead of returning false.
	 */
	public boolean isValidForCreation()
	{
		if (getCreatorId()==null)
			return false;
		if (getOpponentId()==null)
			return false;
		// TextUtils.equals compares content, so two equal id strings held in different objects are
		// still rejected.
		if (TextUtils.equals(getCreatorId(), getOpponentId()))
			return false;
		if (isActive==false)
			return false;
		if (getCreatorWinsCount()!=0)
			return false;
		if (getOpponentWinsCount()!=0)
			return false;
		if (getLastTurnNumber()!=0)
			return false;
		// This compares text, so it passes when lastTurnCreatorId equals creatorId, as the
		// three-id constructor and resetAndRevalidate arrange.
		if (!TextUtils.equals(getLastTurnCreatorId(), getCreatorId()))
			return false;
		if (getCreatorName()==null)
			return false;
		if (getOpponentName()==null)
			return false;
		if (getLastTurnWorld()==null)
			return false;
		if (getLastTurnLevel()==null)
			return false;
		// The opponent has not played at creation, so any last-turn result on their side rejects
		// the match.
		if (getLastTurnOpponentData()!=null)
			return false;
		if (getLastTurnOpponentMoto()!=null)
			return false;
		if (getLastTurnOpponentTime()!=null)
			return false;
		
		// No turn may be in progress when the match is created.
		if (getCurrentTurnWorld()!=null)
			return false;
		if (getCurrentTurnLevel()!=null)
			return false;
		if (getCurrentTurnCreatorMoto()!=null)
			return false;
		if (getCurrentTurnCreatorTime()!=null)
			return false;
		if (getCurrentTurnCreatorData()!=null)
			return false;
		if (getCurrentTurnOpponentMoto()!=null)
			return false;
		if (getCurrentTurnOpponentTime()!=null)
			return false;
		if (getCurrentTurnOpponentData()!=null)
			return false;
		return true;
	}
	
	/**
	 * Checks in stages keyed by lastTurnNumber. Below 1, only ids, names, the active state and the
	 * last world and level count; at 1, the creator's last time and data must also be set; at 2 or
	 * more, the opponent's must be set as well. Failures are gathered in ret instead of returned,
	 * so every check up to the stage runs. For example, lastTurnNumber 1 with creator time and
	 * data set and opponent data null returns true.
	 */
	public boolean isValidForPlaying(boolean requireActive)
	{
		boolean ret=true;
		if (getCreatorId()==null)
			ret=false;
		if (getOpponentId()==null)
			ret=false;
		// The ret guard skips this call when either id was null, since ret is then already false,
		// so getCreatorId() is never dereferenced while null.
		if (ret && getCreatorId().equals(getOpponentId()))
			ret=false;
		// With requireActive false, an inactive match can still pass. With it true, isActive must
		// be non-null, because the comparison unboxes it.
		if (requireActive && isActive==false)
			ret=false;
		if (getCreatorName()==null)
			ret=false;
		if (getOpponentName()==null)
			ret=false;
		if (getLastTurnWorld()==null)
			ret=false;
		if (getLastTurnLevel()==null)
			ret=false;
		// Returns at once instead of setting ret, because the comparisons below would unbox a null
		// Integer.
		if (getLastTurnNumber()==null)
			return false;
		// Turn 0 means nothing has been played yet, so no result is required.
		if (getLastTurnNumber()<1)
			return ret;
		if (getLastTurnCreatorData()==null)
			ret=false;
		if (getLastTurnCreatorTime()==null)
			ret=false;
		// At turn 1 only the creator has a result, so the opponent's fields are not checked.
		if (getLastTurnNumber()<2)
			return ret;
		if (getLastTurnOpponentData()==null)
			ret=false;
		if (getLastTurnOpponentTime()==null)
			ret=false;
		return ret;	
	}
	
	/**
	 * Reopens an active match with guestUserId as creator. It repairs missing or identical player
	 * ids from id, fills missing names with "Guest", clears both turns and restarts at turn 0 on
	 * world 1, level 1. Win counts, isActive, id, the versions and playerIds are left as they are.
	 * Does nothing when the match is inactive or has no id.
	 */
	@Deprecated
	public void resetAndRevalidate(final String guestUserId)
	{
		String id=this.getId();
		if (isActive==false)
			return;
		if (id==null)
			return;

		if (getCreatorId()==null || getOpponentId()==null || getCreatorId().equals(getOpponentId()))
		{
			// Splits at the last underscore. lastIndexOf gives -1 when there is none and 0 for a
			// leading one, and both are refused. For id "7_12" and guest "12", firstId is "7" and
			// secondId is "12", so the creator becomes "12" and the opponent "7". An id like
			// "a_b_c" splits into "a_b" and "c".
			int separatorIndex=id.lastIndexOf("_");
			if ( 0 < separatorIndex && separatorIndex < id.length() )
			{
				String firstId=id.substring(0, separatorIndex);
				String secondId=id.substring(separatorIndex+1, id.length()); 
				// creatorId becomes the guest even when the guest matches neither part of the id;
				// in that case opponentId keeps its old value.
				setCreatorId(guestUserId);
				if (firstId.equals(guestUserId))
					setOpponentId(secondId);
				else if (secondId.equals(guestUserId))
					setOpponentId(firstId);
			}
		}


		if (getCreatorName()==null)
			setCreatorName("Guest");
		if (getOpponentName()==null)
			setOpponentName("Guest");

		// Both turns are cleared before the last-turn fields below are set, because cleanLastTurn
		// nulls lastTurnCreatorId and the other last-turn fields; running it afterwards would undo
		// the new values.
		cleanCurrentTurn();
		cleanLastTurn();

		// This assigns the same id as creatorId, which isValidForCreation requires.
		lastTurnCreatorId=getCreatorId();
		lastTurnWorld=1;
		lastTurnLevel=1;
		lastTurnNumber=0;

		// Stores empty strings rather than null, so both Date getters fail to parse them and
		// return the epoch. updateWithPartialData only fills null fields, so it does not replace
		// these.
		updatedAtTimeStamp = "";
		botDelayUntil = "";

		corrupted=false;
	}
	
	/**
	 * Sets all twelve current-turn fields to null, including currentTurnNumber, which
	 * isPartialDataOfThisGameSession then treats as matching only another null.
	 */
	public void cleanCurrentTurn()
	{
		setCurrentTurnCreatorComments(null);
		setCurrentTurnCreatorData(null);
		setCurrentTurnCreatorId(null);
		setCurrentTurnCreatorMoto(null);
		setCurrentTurnCreatorTime(null);
		setCurrentTurnOpponentComments(null);
		setCurrentTurnOpponentData(null);
		setCurrentTurnOpponentMoto(null);
		setCurrentTurnOpponentTime(null);
		setCurrentTurnLevel(null);
		setCurrentTurnWorld(null);
		setCurrentTurnNumber(null);
	}
	
	/**
	 * Sets all twelve last-turn fields to null, including lastTurnNumber and lastTurnCreatorId.
	 * Callers then set values again: reset restores lastTurnNumber, and resetAndRevalidate
	 * restores world, level, number and creator id.
	 */
	public void cleanLastTurn()
	{
		setLastTurnCreatorComments(null);
		setLastTurnCreatorData(null);
		setLastTurnCreatorId(null);
		setLastTurnCreatorMoto(null);
		setLastTurnCreatorTime(null);
		setLastTurnOpponentComments(null);
		setLastTurnOpponentData(null);
		setLastTurnOpponentMoto(null);
		setLastTurnOpponentTime(null);
		setLastTurnLevel(null);
		setLastTurnWorld(null);
		setLastTurnNumber(null);
	}
	
	/**
	 * Clears both turns, then restores lastTurnNumber to 0 after cleanLastTurn has nulled it, and
	 * zeroes both win counts. lastTurnWorld, lastTurnLevel and lastTurnCreatorId stay null, so
	 * isValidForPlaying and isValidForCreation both fail until they are set again. Ids, names,
	 * isActive and the timestamps are kept.
	 */
	public void reset()
	{
		cleanCurrentTurn();
		cleanLastTurn();
		setLastTurnNumber(0);
		setOpponentWinsCount(0);
		setCreatorWinsCount(0);
		setCorrupted(false);
	}
	/**
	 * Tells whether partialData belongs to the same session: equal id, equal non-null
	 * lastTurnNumber, and currentTurnNumber either null on both sides or equal. For example, this
	 * match at last turn 3 with turn 4 in progress and partialData at last turn 3 with no current
	 * turn gives false, because only one currentTurnNumber is null.
	 */
	public boolean isPartialDataOfThisGameSession(MultiplayerMatch partialData){
		boolean ret = true;
		ret = ret && this.id!=null && this.id.equals(partialData.id);
		ret = ret && this.lastTurnNumber!=null && this.lastTurnNumber.equals(partialData.lastTurnNumber);
		ret = ret && (
					(this.currentTurnNumber==null && partialData.currentTurnNumber==null)
					|| 
					(this.currentTurnNumber!=null && this.currentTurnNumber.equals(partialData.currentTurnNumber))
				);
		return ret;
	}
	
	/**
	 * Fills gaps in this match from partialData of the same session and otherwise keeps its own
	 * values; for a different session it changes nothing. The id and both turn numbers are already
	 * equal by that check, and isActive, playerIds, createdAt, privateMatch and corrupted are
	 * never taken from partialData.
	 */
	public void updateWithPartialData(MultiplayerMatch partialData)
	{
		if (!isPartialDataOfThisGameSession(partialData))
			return;
		if (this.creatorId==null)
			this.creatorId=partialData.creatorId;
		if (this.creatorName==null)
			this.creatorName=partialData.creatorName;
		// Win counts take the larger value: this 2 with partial 3 gives 3, and partial 1 keeps 2.
		// A null count here is replaced even by a null partial count.
		if (
				this.creatorWinsCount==null 
	
				|| 
				
				(
					partialData.creatorWinsCount!=null 
					&&
					this.creatorWinsCount<partialData.creatorWinsCount
				)
			)
			this.creatorWinsCount=partialData.creatorWinsCount;
		
		if (this.opponentId==null)
			this.opponentId=partialData.opponentId;
		if (this.opponentName==null)
			this.opponentName=partialData.opponentName;
		if (
				this.opponentWinsCount==null 
	
				|| 
				
				(
					partialData.opponentWinsCount!=null 
					&&
					this.opponentWinsCount<partialData.opponentWinsCount
				)
			)
			this.opponentWinsCount=partialData.opponentWinsCount;
		
		// The remaining last-turn fields are copied only where this match holds null, so a value
		// already present is never overwritten by partialData.
		if (this.lastTurnCreatorComments==null)
			this.lastTurnCreatorComments=partialData.lastTurnCreatorComments;
		if (this.lastTurnCreatorData==null)
			this.lastTurnCreatorData=partialData.lastTurnCreatorData;
		if (this.lastTurnCreatorId==null)
			this.lastTurnCreatorId=partialData.lastTurnCreatorId;
		if (this.lastTurnCreatorMoto==null)
			this.lastTurnCreatorMoto=partialData.lastTurnCreatorMoto;
		// A time of 0 counts as missing, just like null: this 0.0 with partial 41.5 gives 41.5,
		// while a null partial turns 0.0 into null. The comparison unboxes the Float and compares
		// it with 0.
		if (
				this.lastTurnCreatorTime==null 
				|| 
				this.lastTurnCreatorTime==0
			)
			this.lastTurnCreatorTime=partialData.lastTurnCreatorTime;
		if (this.lastTurnLevel==null)
			this.lastTurnLevel=partialData.lastTurnLevel;
		if (this.lastTurnOpponentComments==null)
			this.lastTurnOpponentComments=partialData.lastTurnOpponentComments;
		if (this.lastTurnOpponentData==null)
			this.lastTurnOpponentData=partialData.lastTurnOpponentData;
		if (this.lastTurnOpponentMoto==null)
			this.lastTurnOpponentMoto=partialData.lastTurnOpponentMoto;
		if (
				this.lastTurnOpponentTime==null 
				|| 
				this.lastTurnOpponentTime==0
			)
			this.lastTurnOpponentTime=partialData.lastTurnOpponentTime;
		if (this.lastTurnWorld==null)
			this.lastTurnWorld=partialData.lastTurnWorld;
		
		
		// Current-turn fields follow the same rules: a null field is filled, and the two times are
		// also replaced when they are 0.
		if (this.currentTurnCreatorComments==null)
			this.currentTurnCreatorComments=partialData.currentTurnCreatorComments;
		if (this.currentTurnCreatorData==null)
			this.currentTurnCreatorData=partialData.currentTurnCreatorData;
		if (this.currentTurnCreatorId==null)
			this.currentTurnCreatorId=partialData.currentTurnCreatorId;
		if (this.currentTurnCreatorMoto==null)
			this.currentTurnCreatorMoto=partialData.currentTurnCreatorMoto;
		if (
				this.currentTurnCreatorTime==null 
				|| 
				this.currentTurnCreatorTime==0
			)
			this.currentTurnCreatorTime=partialData.currentTurnCreatorTime;
		if (this.currentTurnLevel==null)
			this.currentTurnLevel=partialData.currentTurnLevel;
		if (this.currentTurnOpponentComments==null)
			this.currentTurnOpponentComments=partialData.currentTurnOpponentComments;
		if (this.currentTurnOpponentData==null)
			this.currentTurnOpponentData=partialData.currentTurnOpponentData;
		if (this.currentTurnOpponentMoto==null)
			this.currentTurnOpponentMoto=partialData.currentTurnOpponentMoto;
		if (
				this.currentTurnOpponentTime==null 
				|| 
				this.currentTurnOpponentTime==0
			)
			this.currentTurnOpponentTime=partialData.currentTurnOpponentTime;
		if (this.currentTurnWorld==null)
			this.currentTurnWorld=partialData.currentTurnWorld;
		
		// An empty timestamp string, as left by resetAndRevalidate, is not null and so is not
		// replaced here.
		if (this.updatedAtTimeStamp==null)
			this.updatedAtTimeStamp=partialData.updatedAtTimeStamp;
		if (this.creatorVersion==null)
			this.creatorVersion=partialData.creatorVersion;
		if (this.opponentVersion==null)
			this.opponentVersion=partialData.opponentVersion;
		if (this.botDelayUntil==null)
			this.botDelayUntil=partialData.botDelayUntil;
		
	}

}
