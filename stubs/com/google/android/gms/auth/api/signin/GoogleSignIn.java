// Stand-in for Google Sign-In, through which Play Games signs in (not served by any registry): the
// device's Google account is the local user named by the system property "bikerace.google.user";
// without it the device has no account and asking for the signed-in account finds none.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignIn {
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String user = System.getProperty("bikerace.google.user");
        return user == null || user.isEmpty() ? null : new GoogleSignInAccount();
    }
}
