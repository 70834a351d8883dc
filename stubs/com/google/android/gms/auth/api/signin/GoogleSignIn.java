// Stand-in for Google Sign-In, through which Play Games signs in (not served by any registry): the
// device's Google account is the local user named by the system property "bikerace.google.user";
// without it the device has no account and asking for the signed-in account finds none. A sign-out
// through the sign-in client (GoogleSignInClient) is kept on the device: the account is not found
// again until the player signs in through the client.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignIn {
    /** Google Play services' own preferences on the device, where a sign-out is kept. */
    static final String STORE = "google_sign_in";
    static final String SIGNED_OUT = "signed_out";

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String user = System.getProperty("bikerace.google.user");
        boolean signedOut = context.getSharedPreferences(STORE, Context.MODE_PRIVATE).getBoolean(SIGNED_OUT, false);
        return signedOut || user == null || user.isEmpty() ? null : new GoogleSignInAccount();
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context);
    }
}
