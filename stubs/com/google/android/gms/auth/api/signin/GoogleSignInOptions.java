// Stand-in for Google Sign-In's GoogleSignInOptions (Play Games sign-in is not served by any
// registry): the sign-in Play Games asks for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();
}
