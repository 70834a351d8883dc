// Stand-in for the Facebook SDK's FacebookRequestError: a stand-in request's failure (one made with nobody signed in).
package com.facebook;

public class FacebookRequestError {
}
