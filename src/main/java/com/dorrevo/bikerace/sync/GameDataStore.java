/*
 * Declares storage for game records, fetched by id and saved with a date, plus named int and
 * string fields that can be put, updated, incremented, decremented or checked for a mark.
 */
package com.dorrevo.bikerace.sync;

import java.util.Date;

import com.dorrevo.bikerace.c.GameRecord;

public interface GameDataStore {
    public GameRecord getGame(String gameId);
    public void saveGame(GameRecord game, Date now);
    public void putInt(String field, int value);
    public void putString(String field, String value);
    public void updateInt(String field, int value);
    public void updateString(String field, String value);
    public boolean isMarked(String field);
    public void incrementInt(String field, int value);
    public void decrementInt(String field, int value);
}
