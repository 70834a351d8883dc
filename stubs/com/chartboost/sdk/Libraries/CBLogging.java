// Stand-in for the Chartboost SDK's logging settings (com.chartboost.sdk.Libraries.CBLogging, not served
// by any registry).
package com.chartboost.sdk.Libraries;

public class CBLogging {
    public enum Level {
        INTEGRATION
    }
}
