// Stand-in for the Facebook SDK's GraphRequest (the SDK is not served by any registry), the one
// request the game makes: the account's friends who play (/me/friends). The device's Facebook account
// has the friends the system property "bikerace.facebook.friends" lists ("id:Name,id:Name"; none when
// unset), answered at once whether or not a login was asked.
package com.facebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final GraphJSONArrayCallback callback;

    private GraphRequest(GraphJSONArrayCallback callback) {
        this.callback = callback;
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(callback);
    }

    public GraphResponse executeAndWait() {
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
        GraphResponse response = new GraphResponse();
        callback.onCompleted(friends, response);
        return response;
    }
}
