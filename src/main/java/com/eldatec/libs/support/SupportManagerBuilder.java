/*
 * Collects the support desk's settings in package-private fields, which SupportManager's
 * constructor and getters read directly, since the builder is kept as the manager's settings. Each
 * with-method stores one value and returns the builder for chaining; values not set stay null.
 * build() passes the builder to SupportManager.create, which makes and stores the instance.
 */
package com.eldatec.libs.support;

import android.content.Context;

import com.eldatec.libs.analytics.AnalyticsManager;
import com.eldatec.libs.billing.BillingManager;
import com.eldatec.libs.core.PlayerInfo;
import com.eldatec.libs.remoteconfig.RemoteConfig;

/**
 * Collects the support desk's settings; build() makes them the SupportManager instance.
 */
public class SupportManagerBuilder {

    /**
     * Told how many of the player's tickets have replies the player has not seen.
     */
    public interface NewIssueReplyCallback {
        void onFoundTicketsWithUnseenUpdates(int numberOfTicketsWithUnseenUpdates);
    }

    /**
     * Stored as given, not turned into the application context; SupportManager.getContext returns
     * it as is.
     */
    final Context context;
    RemoteConfig remoteConfig;
    AnalyticsManager analyticsManager;
    BillingManager billingManager;
    String repoName;
    /**
     * Proxy user and key go into the SupportConfig, but its proxy URL does not come from the
     * builder.
     */
    String proxyUser;
    String proxyKey;
    SupportMetaDataProvider metaDataProvider;
    /**
     * Passed to TopSupportProvider together with playerInfo when the manager is built.
     */
    NewIssueReplyCallback newIssueReplyCallback;
    PlayerInfo playerInfo;

    SupportManagerBuilder(Context context) {
        this.context = context;
    }

    public SupportManagerBuilder withRemoteConfig(RemoteConfig remoteConfig) {
        this.remoteConfig = remoteConfig;
        return this;
    }

    public SupportManagerBuilder withAnalytics(AnalyticsManager analyticsManager) {
        this.analyticsManager = analyticsManager;
        return this;
    }

    public SupportManagerBuilder withBilling(BillingManager billingManager) {
        this.billingManager = billingManager;
        return this;
    }

    public SupportManagerBuilder withRepoName(String repoName) {
        this.repoName = repoName;
        return this;
    }

    public SupportManagerBuilder withProxyUser(String proxyUser) {
        this.proxyUser = proxyUser;
        return this;
    }

    public SupportManagerBuilder withProxyKey(String proxyKey) {
        this.proxyKey = proxyKey;
        return this;
    }

    public SupportManagerBuilder withMetaDataProvider(SupportMetaDataProvider metaDataProvider) {
        this.metaDataProvider = metaDataProvider;
        return this;
    }

    public SupportManagerBuilder withNewIssueReplyCallback(NewIssueReplyCallback newIssueReplyCallback) {
        this.newIssueReplyCallback = newIssueReplyCallback;
        return this;
    }

    public SupportManagerBuilder withPlayerInfo(PlayerInfo playerInfo) {
        this.playerInfo = playerInfo;
        return this;
    }

    /**
     * Calling build again makes a new manager and replaces the previous instance.
     */
    public SupportManager build() {
        return SupportManager.create(this);
    }
}
