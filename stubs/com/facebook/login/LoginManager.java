// Stand-in for the Facebook SDK's LoginManager (the SDK is not served by any registry). Nobody is
// signed in until a login is asked. A login then signs in the local user named by the system
// property "bikerace.facebook.user", or fails when it is not set.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String user = System.getProperty("bikerace.facebook.user");
        if (user == null || user.isEmpty()) {
            AccessToken.setCurrentAccessToken(null);
            if (callback != null) {
                callback.onError(new FacebookException("No Facebook account on this device"));
            }
            return;
        }
        AccessToken token = new AccessToken("local-" + user, user);
        AccessToken.setCurrentAccessToken(token);
        if (callback != null) {
            callback.onSuccess(new LoginResult(token));
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
