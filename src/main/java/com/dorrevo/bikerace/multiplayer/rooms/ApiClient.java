package com.dorrevo.bikerace.multiplayer.rooms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.http.HttpResponseCache;
import android.os.Build;

import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.GameConfig;
import com.dorrevo.bikerace.RequestCallback;
import com.dorrevo.time.Clock;

import java.net.CacheResponse;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Verb;

@SuppressLint("DefaultLocale")
public class ApiClient {

    private static final String API_BASE_URL;

    static {
        API_BASE_URL = System.getProperty("rooms.api.url", GameConfig.isStaging() ? "https://groups-api.staging-service.example/api" : "https://groups-api.service.example/api");
    }

    private ExecutorService executor;
    private HashMap<Object, CacheEntry> cacheEntries = new HashMap<Object, CacheEntry>();
    private ArrayList<String> recentPaths = new ArrayList<String>();
    private ConnectivityManager connectivity;
    private Context context;
    private String userId;
    private String token;
    private String userAgent;

    ApiClient(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null!");
        }

        this.connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.userAgent = buildUserAgent(context);
        this.context = context;
    }

    private static String buildUserAgent(Context context) {
        String userAgent = "";

        try {
            userAgent = System.getProperty("http.agent");
            userAgent += " " + "BRAndroid_v" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + "_" + (GameConfig.isPaidVersion() ? "p" : "f");
        } catch (Exception e) {
            userAgent += " ";
        }

        return userAgent;
    }

    private static String describeResponse(Response response) {
        return String.format(Locale.US, "%d: %s - %s", response.getCode(), response.getMessage(), response.getBody());
    }

    public void deleteRequest(String path, int statusOK, RequestCallback callback, Object... cacheIds) {
        execute(createRequest(path, Verb.DELETE, null, null, -1, statusOK, callback, cacheIds));
    }

    public void getRequest(String path, long cacheTime, int statusOK, RequestCallback callback, Object owner) {
        execute(createRequest(path, Verb.GET, null, null, cacheTime, statusOK, callback, owner));
    }

    public void postRequest(String path, String body, final HashMap<String, String> headers, int statusOK, RequestCallback callback, Object... cacheIds) {
        execute(createRequest(path, Verb.POST, body, headers, -1, statusOK, callback, cacheIds));
    }

    public void putRequest(String path, String body, int statusOK, RequestCallback callback, Object... cacheIds) {
        execute(createRequest(path, Verb.PUT, body, null, -1, statusOK, callback, cacheIds));
    }

    public void shutdown() {
        if (this.executor != null) {
            this.executor.shutdown();
        }
    }

    public void resetExecutor() {
        ensureExecutor();
    }

    public void setCredentials(String userId, String androidId) {
        this.userId = userId;
        this.token = androidId;
    }

    // A GET whose cached entry is still fresh is answered from cache instead of the network
    private Runnable createRequest(String path, Verb method, String body, final HashMap<String, String> extraHeaders, long cacheTime, int statusOK, RequestCallback callback, Object... cacheIds) {
        boolean callUrl = true;
        if (method.equals(Verb.GET) && cacheIds != null && cacheIds.length >= 1) {
            synchronized (this.cacheEntries) {
                CacheEntry entry = this.cacheEntries.get(cacheIds[0]);
                if (entry != null && !entry.stale && (entry.expiresAt <= 0 || entry.expiresAt >= Clock.now().getTime())) {
                    if (this.recentPaths.contains(path)) {
                        callUrl = false;
                    }
                }
            }
        }
        return callUrl ? createNetworkRequest(path, method, body, extraHeaders, cacheTime, statusOK, callback, cacheIds) : createCachedRequest(callback);
    }

    private Runnable createNetworkRequest(final String path, final Verb method, final String body, final HashMap<String, String> extraHeaders, final long cacheTime, final int statusOK, final RequestCallback callback, final Object... cacheIds) {
        return new Runnable() {
            public void run() {
                try {
                    Response response = ApiClient.this.sendRequest(method, ApiClient.API_BASE_URL + path, body, extraHeaders);
                    if (response != null && response.getCode() == 401) {
                        RoomManager.getInstance().getPlayer().signOut();
                    }
                    if (callback != null) {
                        if (!(!response.isSuccessful() || response.getCode() != statusOK)) {
                            try {
                                if (cacheIds != null) {
                                  synchronized (ApiClient.this.cacheEntries) {
                                    Object[] ids = cacheIds;
                                    int count = ids.length;
                                    for (int index = 0; index < count; index++) {
                                        Object cacheId = ids[index];
                                        CacheEntry entry = (CacheEntry) ApiClient.this.cacheEntries.get(cacheId);
                                        if (entry == null) {
                                            entry = new CacheEntry();
                                            ApiClient.this.cacheEntries.put(cacheId, entry);
                                        }
                                        if (method.equals(Verb.GET)) {
                                            entry.stale = false;
                                            entry.expiresAt = Clock.now().getTime() + cacheTime;
                                        } else {
                                            entry.stale = true;
                                        }
                                        if (ApiClient.this.recentPaths.size() > 30) {
                                            ApiClient.this.recentPaths.remove(0);
                                        }
                                        ApiClient.this.recentPaths.add(path);
                                    }
                                  }
                                }
                            } catch (Exception e) {
                                ErrorReporter.getInstance().reportError(e);
                            }
                            try {
                                callback.onSuccess(response.getBody().replaceAll("\u0000", ""));
                            } catch (Exception e) {
                                ErrorReporter.getInstance().reportError(e);
                            }
                        } else {
                            try {
                                callback.onError(response.getCode(), ApiClient.describeResponse(response), response.getBody());
                                ErrorReporter.getInstance().logHttpError(ApiClient.API_BASE_URL + path, Integer.toString(response.getCode()));
                            } catch (Exception e) {
                                ErrorReporter.getInstance().reportError(e);
                            }
                        }
                    }
                } catch (Exception e) {
                    ErrorReporter.getInstance().reportError(e);
                    if (callback != null) {
                        try {
                            callback.onException(e);
                        } catch (Exception callbackError) {
                            ErrorReporter.getInstance().reportError(callbackError);
                        }
                    }
                }
            }
        };
    }

    private Runnable createCachedRequest(final RequestCallback callback) {
        return new Runnable() {
            public void run() {
                if (callback != null) {
                    callback.onCached();
                }
            }
        };
    }

    private synchronized void execute(Runnable runnable) {
        try {
            if (this.executor != null) {
                this.executor.execute(runnable);
            }
        } catch (RejectedExecutionException e) {
            this.executor.shutdownNow();
            this.executor = null;
            ensureExecutor();
            if (this.executor != null && !this.executor.isShutdown() && !this.executor.isTerminated()) {
                execute(runnable);
            }
        } catch (Exception e2) {
            ErrorReporter.getInstance().reportError(e2);
        }
    }

    @SuppressLint({"NewApi"})
    private Response sendRequest(Verb method, String path, String body, HashMap<String, String> extraHeaders) {

        final OAuthRequest req = new OAuthRequest(method, path);

        if (extraHeaders != null && extraHeaders.size() > 0) {
            for (String headerName : extraHeaders.keySet()) {
                req.addHeader(headerName, extraHeaders.get(headerName));
            }
        } else {
            req.addHeader("X-Oauth-User", this.userId);
            req.addHeader("Token", this.token);
        }

        req.addHeader("Accept", String.format("application/vnd.games.example; version=%s, application/json", "1.0"));
        req.addHeader("User-Agent", this.userAgent);

        if (body != null && body.length() > 0) {
            req.addHeader("Content-Type", "application/json");
            req.addPayload(body);
        }

        req.setConnectTimeout(5, TimeUnit.SECONDS);
        req.setReadTimeout(10, TimeUnit.SECONDS);
        req.setConnectionKeepAlive(false);
        final Response response = req.send();

        if (Build.VERSION.SDK_INT >= 14) {
            HttpResponseCache cache = HttpResponseCache.getInstalled();
            try {
                CacheResponse cachedResponse = cache.get(new URI(req.getCompleteUrl()), req.getVerb().toString(), null);
                if (cachedResponse != null && cachedResponse.getHeaders() != null) {
                    response.getHeader("etag").equals((cachedResponse.getHeaders().get("etag")).get(0));
                }
            } catch (Exception e) {
            }
        }

        return response;
    }

    private void ensureExecutor() {
        if (this.executor == null || this.executor.isShutdown() || this.executor.isTerminated()) {
            this.executor = Executors.newCachedThreadPool(new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r);
                    t.setPriority(4);
                    return t;
                }
            });
        }
    }

    private static class CacheEntry {
        public long expiresAt;
        public boolean stale;

        private CacheEntry() {
            this.stale = true;
            this.expiresAt = -1;
        }
    }

}
