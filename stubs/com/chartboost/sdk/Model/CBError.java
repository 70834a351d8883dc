// Stand-in for the Chartboost SDK's errors (com.chartboost.sdk.Model.CBError, not served by any
// registry).
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError {
    }
}
