/*
 * Sends HTTP requests to a fixed base URL on a background thread pool and reports each outcome
 * through a ResponseCallback. Every public verb method builds a Runnable with prepareRequest,
 * which for a GET may skip the network when its first cache key is fresh, and hands it to execute,
 * which drops the task when no network is active. The request task calls doRequest, updates the
 * cacheEntries and recentRequests bookkeeping on the expected status, then calls onResponse; other
 * statuses go to onError and thrown exceptions to onException. reset must run before the first
 * request so that an executor exists.
 */
package com.dorrevo.bikerace.fest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.HttpResponseCache;
import android.os.Build;

import com.eldatec.libs.billing.utils.CryptoHelper;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.GameConfig;
import com.dorrevo.time.Clock;

import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Verb;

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

import javax.crypto.Cipher;

@SuppressLint("DefaultLocale")
class ApiClient {
	/**
	 * The tournaments server, the system property fest.api.url, read at each request.
	 */
	private static String baseUrl() {
		return System.getProperty("fest.api.url");
	}

	/**
	 * False while no tournaments server is set (system property fest.api.url).
	 */
	static boolean hasServer() {
		return baseUrl() != null;
	}
	/**
	 * Freshness per caller-supplied key. A successful GET marks a key fresh until now plus maxAge,
	 * and any other successful method marks it stale so the next GET for it refetches.
	 */
	private HashMap<Object, CacheEntry> cacheEntries = new HashMap<Object, CacheEntry>();
	/**
	 * Paths of recent successful requests, kept at no more than 31 entries by dropping the oldest.
	 * A GET is skipped only if its path is listed here.
	 */
	private ArrayList<String> recentRequests = new ArrayList<String>();
	private Cipher decryptor;
	private Cipher encryptor;
	private String token;
	private String userId;
	private String userAgent;
	private ConnectivityManager connectivityManager;
	private SharedPreferences preferences;
	private Context context;

	/**
	 * The defaults mean stale with no expiry, and expiresAt is only checked when it is positive.
	 */
	private static class CacheEntry {
		public long expiresAt = -1;
		public boolean stale = true;
	}

	ApiClient(Context context) {
		if (context == null)
			throw new IllegalArgumentException("Context cannot be null!");

		this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		this.preferences = context.getSharedPreferences("festr", Context.MODE_PRIVATE);
		this.encryptor = CryptoHelper.getEncryptor(context);
		this.decryptor = CryptoHelper.getDecryptor(context);
		this.userAgent = buildUserAgent(context);
		this.context = context;
	}

	/**
	 * Joins the http.agent system property and an app token made from the package versionName and
	 * GameConfig.isPaidVersion(), separated by a space. If a lookup throws, any part not yet set stays empty.
	 */
	private static String buildUserAgent(Context context) {
		String httpAgent = "";
		String bikeAgent = "";
		try {
			httpAgent = System.getProperty("http.agent");
			bikeAgent = "BRAndroid_v" + (context).getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + "_" + (GameConfig.isPaidVersion() ? "p" : "f");
		} catch (Exception err) {
			// the app part of the agent stays empty
		}

		return httpAgent + " " + bikeAgent;
	}

	/**
	 * Builds the onError text: the code leads, e.g. 404 gives "404: <message> - <body>".
	 */
	private static String describeError(Response response) {
		return String.format(Locale.US, "%d: %s - %s", response.getCode(), response.getMessage(), response.getBody());
	}

	
	/**
	 * Non-GET calls never take the cache shortcut. On success every key passed is marked stale.
	 */
	public void delete(String path, final int expected, ResponseCallback callback, Object... keys) {
		execute(prepareRequest(path, Verb.DELETE, null, null, -1, expected,callback, keys));
	}

	/**
	 * cacheKey is declared as Object, so it is wrapped as a one-element keys array even when it is
	 * null.
	 */
	public void get(String path, long maxAge, final int expected, ResponseCallback callback, Object cacheKey) {
		execute(prepareRequest(path, Verb.GET, null, null, maxAge, expected, callback, cacheKey));
	}

	/**
	 * Non-empty headers replace the X-Oauth-User and Token headers in doRequest.
	 */
	public void post(final String path, String data, HashMap<String, String> headers, final int expected, ResponseCallback callback, Object... keys) {
		execute(prepareRequest(path, Verb.POST, data, headers, -1, expected, callback, keys));
	}

	public void put(String path, String data, final int expected, ResponseCallback callback, Object... keys) {
		putWithParams(path, data, null, expected, callback, keys);
	}
	
	/**
	 * params are sent as request headers and, when non-empty, replace the credential headers.
	 */
	public void putWithParams(String path, String data, HashMap<String, String> params, final int expected, ResponseCallback callback, Object... keys) {
		execute(prepareRequest(path, Verb.PUT, data, params, -1, expected, callback, keys));
	}

	/**
	 * maxAge is used only for GET, so here it has no effect and a success marks the keys stale.
	 */
	public void options(String path, long maxAge, final int expected, ResponseCallback callback, Object... keys) {
		execute(prepareRequest(path, Verb.OPTIONS, null, null, maxAge, expected, callback, keys));
	}

	/**
	 * After this, the next execute is rejected and rebuilds the pool, so later requests still run.
	 */
	public void shutdown() {
		if (executor != null) {
			executor.shutdown();
		}
	}

	/**
	 * Required before the first request: execute calls executor.execute directly, and a null
	 * executor throws, which is only reported, and the task is lost.
	 */
	public void reset() {
		ensureExecutor();
	}

	protected void setCredentials(String userId, String token) {
		this.userId = userId;
		this.token = token;
	}

	/**
	 * Unlike setCredentials, null values are ignored, so updating one credential keeps the other.
	 */
	public void updateCredentials(String userId, String token) {
		if (userId != null && !userId.equals(this.userId))
			this.userId = userId;

		if (token != null && !token.equals(this.token))
			this.token = token;
	}

	/**
	 * Entries are never removed. A stale entry forces the next GET for that key to the network.
	 */
	synchronized void markStale(Object... keys) {
		if (keys != null)
			for (Object key : keys) {
				CacheEntry _cache = cacheEntries.get(key);
				if (_cache != null)
					_cache.stale = true;
			}
	}

	// A GET whose first key has a fresh cache entry for a recently requested path only notifies the callback.
	private synchronized Runnable prepareRequest(String path, Verb method, String data, HashMap<String, String> headers, long maxAge, int expected, ResponseCallback callback, Object... keys) {
		boolean shouldRequest = true;
		if (!method.equals(Verb.GET) || keys == null || keys.length < 1)
			shouldRequest = true;
		else {
			CacheEntry cache = cacheEntries.get(keys[0]);
			// With no entry, shouldRequest stays true. Otherwise the network is skipped only when
			// the entry is not stale, its positive expiresAt has not passed and the path is in
			// recentRequests, e.g. expiresAt 1000 at time 1200 forces a request, while expiresAt
			// -1 never expires.
			if (cache != null) {
				shouldRequest = cache.stale
						|| (cache.expiresAt > 0 && cache.expiresAt < Clock.now().getTime())
						|| (!recentRequests.contains(path));
			}
		}

		// A skipped request calls onSuccess, not onResponse, so the caller gets no body.
		if (shouldRequest)
			return buildRequestTask(path, method, data, headers, maxAge, expected, callback, keys);
		else
			return createCallbackTask(callback);
	}

	private Runnable buildRequestTask(final String path, final Verb method, final String body, final HashMap<String, String> headers, final long maxAge, final int expected, final ResponseCallback callback, final Object... keys) {
		return new Runnable() {
			@Override
			public void run() {
				try {
					// Runs on a pool thread. path is appended to baseUrl() with no separator added.
					Response response = doRequest(method, baseUrl() + path, body, headers);
					if (callback != null) {
						// Success needs a successful response whose code is exactly the expected one,
						// so 201 when 200 was expected goes to onError.
						if (response.isSuccessful() && response.getCode() == expected) {
							try {
								// The bookkeeping lies inside the callback null check, so a
								// request without a callback leaves the cache untouched.
								synchronized (ApiClient.this) {
								if (keys != null)
									for (Object key : keys) {
										CacheEntry cache = cacheEntries.get(key);
										if (cache == null) {
											cache = new CacheEntry();
											cacheEntries.put(key, cache);
										}

										if (method == Verb.GET) {
											cache.stale = false;
											cache.expiresAt = Clock.now().getTime() + maxAge;
										} else {
											cache.stale = true;
										}

										// The cap is checked per key, so a request with several
										// keys appends its path several times.
										if (recentRequests.size() > 30)
											recentRequests.remove(0);

										recentRequests.add(path);
									}
								}
							} catch (Exception err) {
								ErrorReporter.getInstance().reportError(err);
							}

							try {
								// NUL characters are stripped from the body before delivery.
								callback.onResponse(response.getBody().replaceAll("\0", ""));
							} catch (Exception err) {
								ErrorReporter.getInstance().reportError(err);
							}
						} else {
							try {
								callback.onError(response.getCode(), describeError(response), response.getBody());
								ErrorReporter.getInstance().logHttpError(baseUrl() + path, Integer.toString(response.getCode()));
							}catch (Exception err) {
								ErrorReporter.getInstance().reportError(err);
							}
						}
					}
				} catch(Exception err) {
					ErrorReporter.getInstance().reportError(err);
					if (callback != null) {
						try {
							callback.onException(err);
						} catch (Exception failure) {
							ErrorReporter.getInstance().reportError(failure);
						}
					}
				}
			}
		};
	}

	private Runnable createCallbackTask(final ResponseCallback callback) {
		return new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess();
				}
			}
		};
	}

	/**
	 * Created only by ensureExecutor, and replaced inside execute when it rejects a task.
	 */
	private ExecutorService executor;

	/**
	 * Synchronized so that the tear-down and rebuild of the pool cannot interleave between
	 * callers. With no active or connecting network the task is dropped and no callback fires.
	 */
	private synchronized void execute(Runnable runnable) {
		if (isNetworkAvailable()) {
			try {
				executor.execute(runnable);
			} catch (RejectedExecutionException err) {
				// A rejection means the pool was shut down. It is discarded and rebuilt, and the
				// task goes through execute again, including the network check.
				executor.shutdownNow();
				executor = null;

				ensureExecutor();
				if (executor != null && !executor.isShutdown() && !executor.isTerminated())
					execute(runnable);
			} catch(Exception err) {
				ErrorReporter.getInstance().reportError(err);
			}
		}
	}

	private boolean isNetworkAvailable() {
		NetworkInfo networkInfo = this.connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}

	@SuppressLint("NewApi")
	private Response doRequest(Verb method, String url, String body, HashMap<String, String> headers) {
		OAuthRequest request = new OAuthRequest(method, url);
		if (headers != null && headers.size() > 0)
			for (String key : headers.keySet())
				request.addHeader(key, headers.get(key));
		else {
			request.addHeader("X-Oauth-User", this.userId);
			request.addHeader("Token", this.token);
		}

		request.addHeader("Accept", (String.format("application/vnd.vendor.example; version=%s, application/json", "1.6")));
		request.addHeader("User-Agent", this.userAgent);

		// A null or empty body is not attached, so a PUT with "" is sent without content.
		if (body != null && body.length() > 0) {
			request.addHeader("Content-Type", "application/json");
			request.addPayload(body);
		}

		request.setConnectTimeout(5, TimeUnit.SECONDS);
		request.setReadTimeout(10, TimeUnit.SECONDS);
		request.setConnectionKeepAlive(false);

		Response response = request.send();
		if (Build.VERSION.SDK_INT >= 14)
			try {
				// Compares the response ETag with the cached one; the result is not used.
				HttpResponseCache cache = HttpResponseCache.getInstalled();
				CacheResponse cacheResponse = cache.get(new URI(request.getCompleteUrl()), request.getVerb().toString(), null);
				if (cacheResponse != null && cacheResponse.getHeaders() != null) {
					String etag = response.getHeader("etag");
					String cachedEtag = cacheResponse.getHeaders().get("etag").get(0);

					boolean cacheHit = etag.equals(cachedEtag);
				}
			} catch (Exception err) {
			}

		return response;
	}

	private void ensureExecutor() {
		// Built on demand as a cached pool whose threads run at one below normal priority.
		if (executor == null || executor.isShutdown() || executor.isTerminated()) {
			executor = Executors.newCachedThreadPool(
					new ThreadFactory() {
						@Override
						public Thread newThread(Runnable runnable) {
							Thread thread = new Thread(runnable);
							thread.setPriority(Thread.NORM_PRIORITY - 1);
							return thread;
						}
					});
		}
	}
}
