// Stand-in for the Facebook SDK's GraphRequest (the SDK is not served by any registry), the one
// request the game makes: the account's friends who play (/me/friends). The device's Facebook account
// has the friends the system property "bikerace.facebook.friends" lists ("id:Name,id:Name"; none when
// unset), answered at once for the signed-in account only: with nobody signed in (no access token) the
// request fails, as Facebook's does, with no friends and an error.
package com.facebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONArrayCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public GraphResponse executeAndWait() {
        if (accessToken == null) {
            GraphResponse response = new GraphResponse(new FacebookRequestError());
            callback.onCompleted(null, response);
            return response;
        }
        JSONArray friends = new JSONArray();
        String list = System.getProperty("bikerace.facebook.friends", "");
        try {
            for (String friend : list.split(",")) {
                String[] idAndName = friend.split(":", 2);
                if (idAndName.length == 2) {
                    friends.put(new JSONObject().put("id", idAndName[0].trim()).put("name", idAndName[1].trim()));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        GraphResponse response = new GraphResponse(null);
        callback.onCompleted(friends, response);
        return response;
    }
}
