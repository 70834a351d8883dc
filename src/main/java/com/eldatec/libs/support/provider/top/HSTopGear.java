/*
 * Connects the support UI's ticket and knowledge-base calls to this app's proxy configuration and
 * local knowledge base. The constructor passes the proxy URL, user and key to the superclass. The
 * getters at the end read the same three config values. Ticket creation runs on a new thread and
 * attaches a JSON object of device, analytics, billing, metadata and player fields. Article and
 * section fetches read KnowledgeBaseRepository on an AsyncTask rather than the network. Ticket
 * listing builds a search query from the first-install id and stored tickets. When no email is
 * known, it also requests a ticket's audits and stores the end-user found there.
 */
package com.eldatec.libs.support.provider.top;

import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tenmiles.helpstack.d.g;
import com.tenmiles.helpstack.e.h;
import com.tenmiles.helpstack.e.i;
import com.eldatec.libs.analytics.AnalyticsInfo;
import com.eldatec.libs.analytics.AnalyticsInfoRetriever;
import com.eldatec.libs.analytics.AnalyticsManager;
import com.eldatec.libs.billing.BillingManager;
import com.eldatec.libs.core.PlayerInfo;
import com.eldatec.libs.support.SupportManager;
import com.eldatec.libs.support.SupportMetaDataProvider;
import com.eldatec.libs.support.repository.KnowledgeBaseRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HSTopGear extends com.tenmiles.helpstack.b.a_2 {

	private final SupportManager supportManager;
	private final KnowledgeBaseRepository repository;
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private final PlayerInfo playerInfo;

	public HSTopGear(SupportManager supportManager, KnowledgeBaseRepository repository, PlayerInfo playerInfo) {
		// The same config values are read again by getInstanceUrl, getUsername and getPassword, so
		// the superclass and those getters agree as long as the config is unchanged.
		super(supportManager.getConfig().getProxyUrl(), supportManager.getConfig().getProxyUser(), supportManager.getConfig().getProxyKey());
		this.supportManager = supportManager;
		this.repository = repository;
		this.playerInfo = playerInfo;
	}

    /**
     * Runs on the worker thread started by createNewTicket. "isPayingUser" is present only when a
     * billing manager exists, and "metadata" only when a metadata provider exists; every other key
     * is always added.
     */
    private JSONObject buildCustomFields(String lastSectionSeen, String lastArticleSeen) {

        AnalyticsManager analyticsManager = supportManager.getAnalyticsManager();

        // Locale.US keeps the format independent of the device locale; version "2.1" with build
        // "45" gives "2.1 (45)".
        String appVersion = String.format(Locale.US, "%s (%s)",
                analyticsManager.getInfo(AnalyticsInfo.VERSION),
                analyticsManager.getInfo(AnalyticsInfo.BUILD_NUMBER));

        // Language "en" with region "GB" gives "en-GB".
        String locale = String.format(Locale.US, "%s-%s",
                analyticsManager.getInfo(AnalyticsInfo.LANGUAGE_CODE),
                analyticsManager.getInfo(AnalyticsInfo.REGION_CODE));

        Map<String, Object> customFields = new HashMap<>();
        customFields.put("bundleId", supportManager.getContext().getPackageName());
        customFields.put("appVersion", appVersion);
        customFields.put("OS", "Android");
        customFields.put("deviceModel", analyticsManager.getInfo(AnalyticsInfo.DEVICE_MODEL));
        customFields.put("fiu", AnalyticsInfoRetriever.getFirstInstallId(supportManager.getContext()));
        customFields.put("adid", AnalyticsInfoRetriever.getAdvertisingId(supportManager.getContext()));
        customFields.put("locale", locale);
        customFields.put("systemVersion", analyticsManager.getInfo(AnalyticsInfo.SYSTEM_VERSION));
        customFields.put("activationDate", AnalyticsInfoRetriever.getActivationDate(supportManager.getContext()));
        customFields.put("FAQSection", lastSectionSeen);
        customFields.put("FAQArticle", lastArticleSeen);

        BillingManager billingManager = supportManager.getBillingManager();
        if (billingManager != null) {
            // Stored as the string "true" or "false", not as a JSON boolean.
            customFields.put("isPayingUser", billingManager.isPayingUser() ? "true" : "false");
        }

        SupportMetaDataProvider metaDataProvider = supportManager.getMetaDataProvider();
        if (metaDataProvider != null) {
            // The provider fills a fresh map, which is serialized to a JSON string, so "metadata"
            // holds text rather than a nested JSON object.
            HashMap<String, Object> fields = new HashMap<>();
            metaDataProvider.onTicketExtraDataRequested(fields);
            customFields.put("metadata", GSON.toJson(fields));
        }

        String playerId = playerInfo.getId();
        // A null player id becomes "", so the "playerId" key is always present.
        customFields.put("playerId", playerId == null ? "" : playerId);

        return new JSONObject(customFields);
    }

	/**
	 * Each call starts a new, unpooled thread. The custom fields are built on that thread and
	 * passed, with the other arguments, to the inherited overload. lastSectionSeen and
	 * lastArticleSeen travel only inside the custom fields.
	 */
	@Override
	public void createNewTicket(final String zendeskInstance, final i user, final String subject, final String description, final String lastSectionSeen, final String lastArticleSeen, final h[] attachments, final RequestQueue requestQueue, final g successListener, final Response.ErrorListener errorListener) {
		new Thread(new Runnable() {
			public void run() {
				HSTopGear.this.createNewTicket(zendeskInstance, user, subject, description, attachments, requestQueue, successListener, errorListener, buildCustomFields(lastSectionSeen, lastArticleSeen));
			}
		}).start();
	}
	
    /**
     * Data comes from the repository on an AsyncTask rather than through the RequestQueue.
     * AsyncTask.execute is meant to be called from the main thread.
     */
    @Override
    public void fetchKBArticle(String zendeskInstancer, com.tenmiles.helpstack.e.e_2 section, RequestQueue requestQueue, com.tenmiles.helpstack.d.e_2 successListener, Response.ErrorListener errorListener) {
        new FetchArticlesTask(successListener, errorListener).execute(section);
    }
	
    // Loads all sections, or the articles of the given section, from the repository.
    private class FetchArticlesTask extends AsyncTask<com.tenmiles.helpstack.e.e_2, Void, com.tenmiles.helpstack.e.e_2[]> {

		private final com.tenmiles.helpstack.d.e_2 successListener;
		private final Response.ErrorListener errorListener;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask runs these in order, so
         * the value set in the background is seen on the main thread.
         */
        private Exception error;

        private FetchArticlesTask(com.tenmiles.helpstack.d.e_2 successListener, Response.ErrorListener errorListener) {
			this.successListener = successListener;
			this.errorListener = errorListener;
		}

        @Override
        protected com.tenmiles.helpstack.e.e_2[] doInBackground(com.tenmiles.helpstack.e.e_2... selectedSection) {
            try {
				// A null array, empty varargs, a null first element or a null b() all select the
				// all-sections branch.
				String selectedSectionId = (selectedSection != null && selectedSection.length > 0 && selectedSection[0] != null) ? selectedSection[0].b() : null;

				if (selectedSectionId == null) {
					JSONObject sections = repository.getSections();
					List<com.tenmiles.helpstack.e.e_2> result = new ArrayList<>(sections.length());
					JSONArray keys = sections.names();

					// names() returns null for an empty object, and the guard handles that; the
					// task then reports success with a zero-length array.
					for (int i = 0; keys != null && i < keys.length (); ++i) {
						String key = keys.get(i).toString();
						Object value = sections.get(key);
			
						// Entries whose value is not an object are skipped, so the result can be
						// shorter than sections.length(); the list capacity is only a starting
						// size.
						if (value instanceof JSONObject) {
							com.tenmiles.helpstack.e.e_2 category = com.tenmiles.helpstack.e.e_2.a(key, ((JSONObject) value).getString("name"));
							result.add(category);
						}
					}

					return result.toArray(new com.tenmiles.helpstack.e.e_2[result.size()]);
				} else {
					JSONObject articles = repository.getArticles(selectedSectionId);
					// The array is sized to the entry count. Each value must be an object with
					// "name" and "content"; otherwise getJSONObject or getString throws, and the
					// catch below takes the error path.
					com.tenmiles.helpstack.e.e_2[] result = new com.tenmiles.helpstack.e.e_2[articles.length()];
					JSONArray keys = articles.names();

					for (int i = 0; keys != null && i < keys.length (); ++i) {
						String key = keys.get(i).toString();
						JSONObject article = articles.getJSONObject(key);
						com.tenmiles.helpstack.e.e_2 section = com.tenmiles.helpstack.e.e_2.a(key, article.getString("name"), article.getString("content"));
						result[i] = section;
					}

					return result;
				}
			} catch (Exception ex) {
				error = ex;
				return null;
			}
        }

        @Override
        protected void onPostExecute(com.tenmiles.helpstack.e.e_2[] sections) {
            if (sections != null) {
                successListener.onSuccess(sections);
            } else if (error != null) {
            	errorListener.onErrorResponse(new VolleyError(error));
            }
        }

    }
	
	@Override
	public void fetchAllTicketsFromRemote(final com.tenmiles.helpstack.d.e_2 successListener, final RequestQueue requestQueue, final String usersEmail, final com.tenmiles.helpstack.e.b_2 allTicketProvider) {
		String firstInstallId = AnalyticsInfoRetriever.getFirstInstallId(supportManager.getContext());
		final Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("", "");
			}
		};

		// Example: first-install id "abc", two stored tickets whose b() values are "11" and "12",
		// and a known email give "type:ticket -status:closed fieldvalue:abc -11 -12 requester:"
		// followed by the email. Each stored ticket is excluded by its leading minus.
		final StringBuilder paramsToSearch = new StringBuilder("type:ticket -status:closed");
        paramsToSearch.append(" fieldvalue:").append(firstInstallId);
		com.tenmiles.helpstack.e.f_2[] allTickets = allTicketProvider.a();
		for(com.tenmiles.helpstack.e.f_2 ticket : allTickets){
			paramsToSearch.append(" -").append(ticket.b());
		}
		
		// With no email and at least one stored ticket, the user-recovery request is queued before
		// the search. The two requests then complete independently.
		if(usersEmail != null)
			paramsToSearch.append(" requester:").append(usersEmail);		
		else if(allTickets.length>0){
			//no e-mail known, recover the user from the first ticket
			recoverUserUsingTicketId(allTickets[0].b(), requestQueue);
		}	

		String url = getApiUrl().concat("search.json");
		Map<String, String> params = new HashMap<String, String>();
		params.put("query", paramsToSearch.toString());
		url = addParamsToUrl(url, params);

		// The listener and error listener given to this constructor only write empty debug logs;
		// parsed results reach the caller's successListener through the onResponse override below.
		com.tenmiles.helpstack.b.a_2.d_2 request = new com.tenmiles.helpstack.b.a_2.d_2("FETCH_TICKETS", url, new com.tenmiles.helpstack.b.a_2.b_2<JSONObject>(new com.tenmiles.helpstack.d.e_2() {
			
			@Override
			public void onSuccess(Object[] results) {
				Log.d("", "");
			}
		}, errorListener) {

			@Override
			public void onResponse(JSONObject response) {
				try {
					JSONArray listOfTickets = response.getJSONArray("results");

					List<com.tenmiles.helpstack.e.f_2> listOfHSTickets = new ArrayList<com.tenmiles.helpstack.e.f_2>();

					for (int i = 0; i < listOfTickets.length(); i++) {
						String id = listOfTickets.getJSONObject(i).getString("id");
						// Newlines are flattened, so "line one\nline two" becomes "line one line
						// two".
						String description = listOfTickets.getJSONObject(i).getString("description").replace("\n", " ");
						String subject = listOfTickets.getJSONObject(i).getString("subject");

						com.tenmiles.helpstack.e.f_2 finalTicket = com.tenmiles.helpstack.e.f_2.a(id, subject, description);
						listOfHSTickets.add(finalTicket);
					}

					successListener.onSuccess(listOfHSTickets.toArray());

					//no e-mail known, recover the user from the first stored ticket
					com.tenmiles.helpstack.e.f_2[] allTicketsAtSuccess = com.tenmiles.helpstack.d.c_2.a(supportManager.getContext()).a().a();
					if(allTicketsAtSuccess.length>0 && usersEmail == null){
						recoverUserUsingTicketId(allTicketsAtSuccess[0].b(), requestQueue);
					}					

				} catch (JSONException e) {
					e.printStackTrace();
					// A missing "results", "id", "description" or "subject" ends here; the
					// errorListener in this method only logs.
					errorListener.onErrorResponse(new VolleyError("Parsing failed when running a search"));
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("", "");
			}
		});

		// The proxy user and key from the config are passed to request.a before the request is
		// queued.
		request.a(getUsername(), getPassword());
		request.setTag("FETCH_TICKETS");
		// Volley retry policy: 30000 ms initial timeout, 2 retries, backoff multiplier 1. Each
		// retry adds the current timeout times 1, so attempts wait 30 s, 60 s, then 120 s.
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 2, 1));

		requestQueue.add(request);
	}

	/**
	 * Requests the audits of the given ticket with include=users. Each user whose role is
	 * "end-user" becomes an i built from the name parts and email, which is handed to
	 * c_2.a(context).b. With several end-users, each is passed in turn.
	 */
	private void recoverUserUsingTicketId(String ticketId, RequestQueue requestQueue) {

		// Ticket id "42" appends "tickets/42/audits.json" to getApiUrl().
		String partialRequestUrl = "tickets/"+ticketId+"/audits.json";
		String url = getApiUrl().concat(partialRequestUrl);

		Map<String, String> params = new HashMap<String, String>();
		params.put("include", "users");

		url = addParamsToUrl(url, params);

		com.tenmiles.helpstack.b.a_2.d_2 request = new com.tenmiles.helpstack.b.a_2.d_2("FETCH_USER", url, new com.tenmiles.helpstack.b.a_2.b_2<JSONObject>(new com.tenmiles.helpstack.d.e_2() {

			@Override
			public void onSuccess(Object[] results) {
				Log.d("", "");
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("", "");
			}
		}) {
			@Override
			public void onResponse(JSONObject response) {
				try {
					JSONArray listOfUsers = response.getJSONArray("users");

					for (int index = 0; index < listOfUsers.length(); index++) {
						String role = listOfUsers.getJSONObject(index).getString("role");
						if ("end-user".equals(role)) {
							String email = listOfUsers.getJSONObject(index).getString("email");
							String name = listOfUsers.getJSONObject(index).getString("name");
							String firstName = "";
							String lastName = "";
							if (name != null) {
								// "Ann Marie Lee" gives first "Ann" and last "Lee"; the single
								// word "Ann" gives "Ann" for both; an empty name splits to one
								// empty string, so both stay "".
								String[] split = name.split(" ");
								if (split.length > 0) {
									firstName = split[0];
									lastName = split[split.length - 1];
								}
							}
							i newUser = i.a(firstName, lastName, email);
							com.tenmiles.helpstack.d.c_2.a(supportManager.getContext()).b(newUser);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					errorListener.onErrorResponse(new VolleyError("Parsing failed when running a search"));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("", "");
			}
		});

		request.a(getUsername(), getPassword());
		request.setTag("FETCH_USER");
		request.setRetryPolicy(new DefaultRetryPolicy(30000, 2, 1));

		requestQueue.add(request);
	}

	/**
	 * Each getter reads the config on every call, so a changed config is seen without rebuilding
	 * the gear.
	 */
	String getInstanceUrl() {
		return supportManager.getConfig().getProxyUrl();
	}

	String getUsername() {
		return supportManager.getConfig().getProxyUser();
	}

	String getPassword() {
		return supportManager.getConfig().getProxyKey();
	}
	
}
