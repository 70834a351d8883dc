/*
 * Immutable bot name and data string read from the bots file.
 */
package com.dorrevo.bikerace.multiplayer.bots;

public class BotEntry {
    public final String name;
    public final String data;

    BotEntry(String name, String data) {
        this.name = name;
        this.data = data;
    }
}
