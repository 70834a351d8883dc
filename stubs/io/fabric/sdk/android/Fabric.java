// Stand-in for Fabric (io.fabric.sdk.android.Fabric, the kit loader that starts Crashlytics; not served
// by any registry): nothing is started, the kits are kept as given.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Object[] kits;

    public static void with(Context context, Object... kits) {
        Fabric.kits = kits;
    }
}
