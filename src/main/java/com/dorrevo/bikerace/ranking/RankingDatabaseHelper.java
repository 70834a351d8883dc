/*
 * Defines the SQLite schema behind the local ranking cache: a table of cached ranking ghosts and a
 * table of reported ghosts, both keyed by player id and best-time id. Android's open-helper calls
 * onCreate for a new database and onUpgrade when the stored version is older than
 * DATABASE_VERSION.
 */
package com.dorrevo.bikerace.ranking;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RankingDatabaseHelper extends SQLiteOpenHelper
{
	/**
	 * Raising this number makes existing installs run onUpgrade, which drops both tables along
	 * with every cached row.
	 */
	protected static final int DATABASE_VERSION = 2;
	protected static final String DATABASE_NAME = "ranking";
	protected static final String RANKING_GHOSTS_TABLE = "ranking_ghosts";
	protected static final String REPORTED_GHOSTS_TABLE = "reported_ghosts";
	protected static final String PLAYER_ID = "player_id";
	protected static final String BEST_TIME_ID = "best_time_id";
	protected static final String BIKE_ID = "bike_id";
	protected static final String BEST_TIME = "time";
	protected static final String GHOST_DATA = "ghost_data";
	protected static final String UPDATE_PENDING = "update_pending";
	protected static final String SIGNATURE = "signature";
	protected static final String FACEBOOK_ID = "facebook_id";
	
	public RankingDatabaseHelper( Context context )
	{
		super( context, DATABASE_NAME, null, DATABASE_VERSION );
	}
	
	@Override
	public void onCreate( SQLiteDatabase db )
	{
		// The composite primary key makes a second row with the same player id and best-time id a
		// conflict rather than a duplicate. UPDATE_PENDING is declared INT because SQLite has no
		// boolean type.
		String query = String.format( "CREATE TABLE %s (%s TEXT NOT NULL, %s TEXT NOT NULL, %s INT, %s REAL, %s BLOB, %s INT, %s TEXT, %s TEXT, PRIMARY KEY (%s, %s))",
									  RANKING_GHOSTS_TABLE,
									  PLAYER_ID, BEST_TIME_ID, BIKE_ID, BEST_TIME, GHOST_DATA, UPDATE_PENDING, SIGNATURE, FACEBOOK_ID,
									  PLAYER_ID, BEST_TIME_ID );
		String reportTable = String.format( "CREATE TABLE %s (%s TEXT NOT NULL, %s TEXT NOT NULL, %s INT, %s REAL, PRIMARY KEY (%s, %s))",
											REPORTED_GHOSTS_TABLE,
											PLAYER_ID, BEST_TIME_ID, BIKE_ID, BEST_TIME,
											PLAYER_ID, BEST_TIME_ID );
		db.execSQL( query );
		db.execSQL( reportTable );
	}
	
	@Override
	public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
	{
		// Nothing is migrated: both tables are dropped and rebuilt empty, so rows whose pending
		// flag is still set are lost on upgrade.
		db.execSQL( String.format( "DROP TABLE IF EXISTS %s", RANKING_GHOSTS_TABLE ) );
		db.execSQL( String.format( "DROP TABLE IF EXISTS %s", REPORTED_GHOSTS_TABLE ) );
		onCreate( db );
	}
}
