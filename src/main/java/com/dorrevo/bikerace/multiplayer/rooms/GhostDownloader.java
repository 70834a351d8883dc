/*
 * Declares the listener RoomManager.downloadGhosts notifies with a turn's ghosts or a failure.
 */
package com.dorrevo.bikerace.multiplayer.rooms;

import com.dorrevo.bikerace.fest.Ghost;

/**
 * Hears the end of RoomManager.downloadGhosts.
 */
public interface GhostDownloader {
    interface GhostDownloadListener {
        void onSuccess(Ghost[] ghosts);

        void onFailure();
    }
}
