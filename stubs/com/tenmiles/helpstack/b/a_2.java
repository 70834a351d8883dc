// Stand-in for HelpStack (the maker's fork), which no registry serves: the Zendesk gear, which
// reaches the help desk's REST API at the given URL with a user and a token. Called members only.
package com.tenmiles.helpstack.b;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tenmiles.helpstack.d.e_2;
import com.tenmiles.helpstack.d.g;
import com.tenmiles.helpstack.e.f_2;
import com.tenmiles.helpstack.e.h;
import com.tenmiles.helpstack.e.i;

import android.util.Base64;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class a_2 {
    private final String instanceUrl;
    private final String user;
    private final String token;

    public a_2(String instanceUrl, String user, String token) {
        this.instanceUrl = instanceUrl;
        this.user = user;
        this.token = token;
    }

    protected String getApiUrl() {
        return instanceUrl + "/api/v2/";
    }

    protected String addParamsToUrl(String url, Map<String, String> params) {
        StringBuilder builder = new StringBuilder(url);
        char separator = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, String> param : params.entrySet()) {
            try {
                builder.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            } catch (Exception e) {
                // UTF-8 is always there
            }
            separator = '&';
        }
        return builder.toString();
    }

    public void createNewTicket(String zendeskInstance, i user, String subject, String description,
                                String lastSectionSeen, String lastArticleSeen, h[] attachments,
                                RequestQueue requestQueue, g successListener, Response.ErrorListener errorListener) {
        createNewTicket(zendeskInstance, user, subject, description, attachments, requestQueue, successListener,
                errorListener, new JSONObject());
    }

    /**
     * Posts the ticket to the desk's tickets.json; the desk answers with the new ticket's id.
     */
    public void createNewTicket(String zendeskInstance, i user, final String subject, final String description, h[] attachments,
                                RequestQueue requestQueue, final g successListener, Response.ErrorListener errorListener,
                                JSONObject customFields) {
        JSONObject ticket = new JSONObject();
        try {
            ticket.put("subject", subject).put("comment", new JSONObject().put("body", description))
                    .put("custom_fields", customFields);
            if (user != null) {
                ticket.put("requester", new JSONObject().put("email", user.a()));
            }
            ticket = new JSONObject().put("ticket", ticket);
        } catch (Exception e) {
            errorListener.onErrorResponse(new VolleyError(e));
            return;
        }
        d_2 request = new d_2(Method.POST, getApiUrl() + "tickets.json", ticket, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                successListener.onSuccess(f_2.a(response.optJSONObject("ticket").optString("id"), subject, description));
            }
        }, errorListener);
        request.a(this.user, token);
        requestQueue.add(request);
    }

    public void fetchKBArticle(String zendeskInstance, com.tenmiles.helpstack.e.e_2 section, RequestQueue requestQueue,
                               e_2 successListener, Response.ErrorListener errorListener) {
        // In this stub it answers an empty list at once and never calls the desk, whereas
        // HelpStack's Zendesk gear fetches the desk's sections, or a section's articles, over the
        // network.
        successListener.onSuccess(new Object[0]);
    }

    public void fetchAllTicketsFromRemote(e_2 successListener, RequestQueue requestQueue, String usersEmail,
                                          com.tenmiles.helpstack.e.b_2 allTicketProvider) {
        // Likewise it answers no tickets here, without asking the desk for the user's tickets as
        // HelpStack's gear does.
        successListener.onSuccess(new Object[0]);
    }

    /**
     * Passes a response on to the caller's listener; subclasses handle the response itself.
     */
    public abstract static class b_2<T> implements Response.Listener<T> {
        protected final e_2 successListener;
        protected final Response.ErrorListener errorListener;

        public b_2(e_2 successListener, Response.ErrorListener errorListener) {
            this.successListener = successListener;
            this.errorListener = errorListener;
        }
    }

    /**
     * A GET of the desk's API that answers JSON, signed in with the desk user and token.
     */
    public static class d_2 extends JsonObjectRequest {
        private final Map<String, String> headers = new HashMap<String, String>();

        public d_2(String tag, String url, b_2<JSONObject> listener, Response.ErrorListener errorListener) {
            this(Method.GET, url, null, listener, errorListener);
        }

        d_2(int method, String url, JSONObject body, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
            super(method, url, body, listener, errorListener);
        }

        public void a(String user, String password) {
            String credentials = user + "/token:" + password;
            headers.put("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            return headers;
        }
    }
}
