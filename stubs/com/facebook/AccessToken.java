// Stand-in for the Facebook SDK's AccessToken (the SDK is not served by any registry): the token of
// the user signed in through the stand-in LoginManager, none until a login is asked.
package com.facebook;

public final class AccessToken {
    private static AccessToken current = null;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
