// Stand-in for Google Sign-In, through which Play Games signs in (not served by any registry): this
// device has no Google account, so asking for the signed-in account always finds none.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignIn {
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return null;
    }
}
