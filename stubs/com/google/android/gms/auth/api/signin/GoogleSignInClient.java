// Stand-in for Google Sign-In's GoogleSignInClient (not served by any registry): signs the device's
// account in and out for the app. A sign-out is kept on the device until the next sign-in.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.SharedPreferences;

public class GoogleSignInClient {
    private final SharedPreferences store;

    GoogleSignInClient(Context context) {
        store = context.getSharedPreferences(GoogleSignIn.STORE, Context.MODE_PRIVATE);
    }

    /**
     * The player's sign-in, which Google's client takes through its sign-in screen
     * (getSignInIntent); the stand-in has no screen: the device's account, if any, is the one chosen.
     */
    public void signIn() {
        store.edit().remove(GoogleSignIn.SIGNED_OUT).commit();
    }

    public void signOut() {
        store.edit().putBoolean(GoogleSignIn.SIGNED_OUT, true).commit();
    }
}
