/*
 * Supplies the device's Settings.Secure.ANDROID_ID string as the custom player id whenever the
 * overridden hook is called, reading it through the Context stored at construction.
 */
package com.dorrevo.bikerace;

import android.content.Context;
import android.provider.Settings;

import com.eldatec.libs.billing.CustomPlayerIdProvider;

public class AndroidPlayerIdProvider extends CustomPlayerIdProvider {

    private Context context = null;

    public AndroidPlayerIdProvider(Context context) {
        this.context = context;
    }

    @Override
    public String onCustomPlayerIdRequested() {
        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        return android_id;
    }
}
