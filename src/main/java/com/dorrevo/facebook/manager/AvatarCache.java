package com.dorrevo.facebook.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dorrevo.facebook.Avatar;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Facebook session and the avatars of the users met so far, by id. Login results go to every
 * FacebookListener; an avatar goes to the AvatarListener that asked for it, unless it was cancelled.
 */
public class AvatarCache {
    private static AvatarCache instance = null;

    private final List<FacebookListener> listeners = new ArrayList<FacebookListener>();
    private final Map<String, Avatar> avatars = new HashMap<String, Avatar>();
    private CallbackManager callbackManager = null;

    public static synchronized AvatarCache getInstance() {
        if (instance == null) {
            instance = new AvatarCache();
        }
        return instance;
    }

    public synchronized void init() {
        if (callbackManager != null) {
            return;
        }
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                notifyLogin(true);
            }

            @Override
            public void onCancel() {
                notifyLogin(false);
            }

            @Override
            public void onError(FacebookException error) {
                notifyLogin(false);
            }
        });
    }

    /**
     * The account's friends who play, id to name, as the Graph API lists them.
     */
    public Map<String, String> getFriends() {
        final Map<String, String> friends = new HashMap<String, String>();
        GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray objects, GraphResponse response) {
                for (int i = 0; objects != null && i < objects.length(); i++) {
                    JSONObject friend = objects.optJSONObject(i);
                    friends.put(friend.optString("id"), friend.optString("name"));
                }
            }
        }).executeAndWait();
        return friends;
    }

    /**
     * Drops the avatars kept so far; the session and the listeners stay.
     */
    public synchronized void release() {
        avatars.clear();
    }

    public synchronized void addListener(FacebookListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(FacebookListener listener) {
        listeners.remove(listener);
    }

    public void login(Activity activity) {
        init();
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_friends"));
    }

    /**
     * Logs out of Facebook and tells the listeners; does nothing while logged out.
     */
    public void logout() {
        if (!isLoggedIn()) {
            return;
        }
        LoginManager.getInstance().logOut();
        for (FacebookListener listener : copyListeners()) {
            listener.onFinishedLogout();
        }
    }

    public boolean isLoggedIn() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    /**
     * The session's token, or null while logged out.
     */
    public String getAccessToken() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token != null ? token.getToken() : null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Loads the logged-in user. The listener gets null, not from Facebook, while logged out.
     */
    public void loadAvatar(boolean refresh, AvatarListener listener, Context context) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        Avatar avatar = null;
        if (token != null) {
            avatar = getAvatar(token.getUserId(), !refresh);
            if (avatar == null) {
                avatar = new Avatar(token.getUserId(), token.getUserId(), null);
                synchronized (this) {
                    avatars.put(avatar.getId(), avatar);
                }
            }
        }
        listener.onAvatarLoaded(avatar, avatar != null);
    }

    /**
     * Loads the avatar of the user with this id. There is no picture host here, so only a kept
     * avatar is found; otherwise the listener gets null.
     */
    public void loadAvatar(String id, boolean useCache, AvatarListener listener, Context context) {
        Avatar avatar = getAvatar(id, useCache);
        listener.onAvatarLoaded(avatar, avatar != null);
    }

    /**
     * The kept avatar with this id, or null; always null when useCache is false.
     */
    public synchronized Avatar getAvatar(String id, boolean useCache) {
        return useCache ? avatars.get(id) : null;
    }

    /**
     * Loads answer at once, so no request is ever left pending to drop.
     */
    public void cancel(AvatarRequest request) {
    }

    public void removeAvatarListener(AvatarListener listener) {
        cancel(listener);
    }

    /**
     * Drops what the owner asked for; loads answer at once, so nothing is left pending.
     */
    public void unregister(Object owner) {
    }

    /**
     * Posts the link to the user's feed through Facebook's share dialog.
     */
    public void postFeed(Activity activity, String title, String userId, String iconUrl, String link, String description, String caption, String name) {
        ShareDialog.show(activity, new ShareLinkContent.Builder().setContentUrl(Uri.parse(link)).build());
    }

    /**
     * Every login here is one the user asked for, so each counts as forced.
     */
    private void notifyLogin(boolean success) {
        for (FacebookListener listener : copyListeners()) {
            listener.onFinishedLogin(success, true);
        }
    }

    private synchronized List<FacebookListener> copyListeners() {
        return new ArrayList<FacebookListener>(listeners);
    }
}
