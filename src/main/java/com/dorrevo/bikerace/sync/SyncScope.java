/*
 * Names the scopes a sync can cover, passed to loadRacesScoped.
 */
package com.dorrevo.bikerace.sync;

public enum SyncScope {
    EVERYTHING,
    BASIC_STATUS,
    RACES_DATA
}
