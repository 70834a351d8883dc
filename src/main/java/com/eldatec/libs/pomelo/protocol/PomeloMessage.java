package com.eldatec.libs.pomelo.protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One pomelo message: a push (id 0) or the reply to a request, with its route and JSON body.
 */
public class PomeloMessage {

    private final int id;
    private final String route;
    private final String body;

    public PomeloMessage(int id, String route, String body) {
        this.id = id;
        this.route = route;
        this.body = body;
    }

    public int getId() {
        return id;
    }

    public String getRoute() {
        return route;
    }

    public String getBody() {
        return body;
    }

    /**
     * The body as JSON; an empty object when the body is not JSON.
     */
    public JSONObject getBodyJson() {
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
