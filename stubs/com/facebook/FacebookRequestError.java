// Stand-in for the Facebook SDK's FacebookRequestError: the stand-in's requests never fail.
package com.facebook;

public class FacebookRequestError {
}
