/*
 * Holds the support desk's settings from SupportManagerBuilder and passes help requests to one
 * provider, a TopSupportProvider made with the player info and reply callback. create builds the
 * instance, stores it and then hands the provider its SupportConfig; getInstance throws until this
 * is done. Proxy user and key come from the builder. The config's URL defaults to an empty string,
 * and its knowledge-base-changed flag is always false here.
 */
package com.eldatec.libs.support;

import android.app.Activity;
import android.content.Context;

import com.eldatec.libs.analytics.AnalyticsManager;
import com.eldatec.libs.billing.BillingManager;
import com.eldatec.libs.support.provider.top.TopSupportProvider;

/**
 * The maker's support desk: FAQ and tickets for the player, set up once through init(...).build()
 * and then reached through getInstance(). The desk's proxy URL comes from the "support.proxy.url"
 * setting.
 */
public class SupportManager {

    private static SupportManager instance;

    /**
     * The builder itself is kept as the settings; the getters read its fields on each call.
     */
    private final SupportManagerBuilder settings;
    private final SupportConfig config;
    private final SupportProvider provider;

    private SupportManager(SupportManagerBuilder settings) {
        this.settings = settings;
        this.config = new SupportConfig(System.getProperty("support.proxy.url", ""), settings.proxyUser,
                settings.proxyKey, false);
        // The provider gets this manager while the constructor is still running; its config comes
        // later through onConfigReady.
        this.provider = new TopSupportProvider(this, settings.playerInfo, settings.newIssueReplyCallback);
    }

    public static SupportManagerBuilder init(Context context) {
        return new SupportManagerBuilder(context);
    }

    /**
     * Sharing the class lock with getInstance makes a caller wait until onConfigReady has run for
     * the new instance. Each call replaces the previous instance.
     */
    static synchronized SupportManager create(SupportManagerBuilder builder) {
        instance = new SupportManager(builder);
        instance.provider.onConfigReady(instance.config);
        return instance;
    }

    public static synchronized SupportManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call init() first!");
        }
        return instance;
    }

    /**
     * Opens the help screen; the location names the screen it was opened from.
     */
    public void showHelp(Activity activity, String lastHelpLocationSeen) {
        provider.showHelp(activity, lastHelpLocationSeen);
    }

    public Context getContext() {
        return settings.context;
    }

    public BillingManager getBillingManager() {
        return settings.billingManager;
    }

    public AnalyticsManager getAnalyticsManager() {
        return settings.analyticsManager;
    }

    public SupportMetaDataProvider getMetaDataProvider() {
        return settings.metaDataProvider;
    }

    public SupportConfig getConfig() {
        return config;
    }

    public String getRepoName() {
        return settings.repoName;
    }
}
