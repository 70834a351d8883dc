// Stand-in for Google Sign-In's GoogleSignInAccount (Play Games sign-in is not served by any
// registry).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
}
