package com.dorrevo.bikerace.multiplayer;

import android.content.Context;
import android.net.Uri;

/**
 * Makes the links players share to be found by friends. A link opens the game's "newgame" screen
 * for the player who made it. Links are made here on the device; no link service shortens them.
 */
public class FacebookLinkCreator {

    public interface LinkCallback {
        void onLinkCreated(String link);
    }

    public static void createLink(Context context, String userId, String userName, LinkCallback callback) {
        String link = "bikerace://newgame?userId=" + Uri.encode(userId) + "&userName=" + Uri.encode(userName);
        createLink(context, link, callback);
    }

    /**
     * Hands the game link back as the link to share.
     */
    public static void createLink(Context context, String link, LinkCallback callback) {
        callback.onLinkCreated(link);
    }
}
