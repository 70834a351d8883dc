// Stand-in for the Facebook SDK's GraphResponse: the answer to a stand-in GraphRequest, which holds no error.
package com.facebook;

public class GraphResponse {
    public FacebookRequestError getError() {
        return null;
    }
}
