/*
 * Device and build facts that AnalyticsManager.getInfo can report.
 */
package com.eldatec.libs.analytics;

public enum AnalyticsInfo {
    VERSION,
    BUILD_NUMBER,
    LANGUAGE_CODE,
    REGION_CODE,
    DEVICE_MODEL,
    SYSTEM_VERSION
}
