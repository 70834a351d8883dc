/*
 * Connects the support manager to the help UI library. The constructor creates the knowledge-base
 * repository, the a_2 instance built with TopHttpStack, an analytics listener, and an HSTopGear
 * that shares the repository. showHelp passes billing state and the entry location before opening
 * the UI. onConfigReady refreshes the repository, replaces the gear and checks for ticket updates.
 * The inner listener turns help events into analytics events, remembering the last location and
 * article between callbacks.
 */
package com.eldatec.libs.support.provider.top;

import android.app.Activity;
import android.text.TextUtils;

import com.tenmiles.helpstack.a_2;
import com.tenmiles.helpstack.d.b_2;
import com.tenmiles.helpstack.d.h;
import com.eldatec.libs.billing.BillingManager;
import com.eldatec.libs.core.PlayerInfo;
import com.eldatec.libs.support.SupportConfig;
import com.eldatec.libs.support.SupportManager;
import com.eldatec.libs.support.SupportManagerBuilder;
import com.eldatec.libs.support.SupportProvider;
import com.eldatec.libs.support.repository.DefaultKnowledgeBaseRepository;
import com.eldatec.libs.support.repository.KnowledgeBaseRepository;

import java.util.HashMap;
import java.util.Map;

public class TopSupportProvider implements SupportProvider {

    private SupportManager supportManager;
    private KnowledgeBaseRepository repository;
    private a_2 helpStack;
    private HSTopGear hsTopGear;
    private SupportManagerBuilder.NewIssueReplyCallback issueReplyCallback;
    private final PlayerInfo playerInfo;

    public TopSupportProvider(SupportManager supportManager,
                              PlayerInfo playerInfo,
                              SupportManagerBuilder.NewIssueReplyCallback issueReplyCallback) {
        this.supportManager = supportManager;
        // Created before the gear, which holds this instance. Later refreshes and clears act on
        // the same object, so every gear reads the updated data.
        this.repository = new DefaultKnowledgeBaseRepository(supportManager);
        this.helpStack = a_2.a(supportManager.getContext(), new TopHttpStack(supportManager.getContext()));
        this.helpStack.a(new AnalyticsHelpStackListener());
        this.hsTopGear = new HSTopGear(supportManager, repository, playerInfo);
        this.helpStack.a(hsTopGear);
        this.issueReplyCallback = issueReplyCallback;
        this.playerInfo = playerInfo;
    }

    @Override
    public void showHelp(Activity activity, String lastHelpLocationSeen) {

        // Billing status is passed only when a billing manager exists; otherwise
        // helpStack.a(boolean) is not called.
        BillingManager billingManager = supportManager.getBillingManager();
        if (billingManager != null) {
            helpStack.a(billingManager.isPayingUser());
        }

        // The entry location goes to onOpenHelp on helpStack.d() before helpStack.a(activity) is
        // called.
        helpStack.d().onOpenHelp(lastHelpLocationSeen);

        helpStack.a(activity);
    }

    private void checkIfThereUpdatesOnTickets() {
        // The check is skipped when h.d() or its a() is null. The count reaches the app only if a
        // reply callback was supplied.
        String email = h.d() != null ? h.d().a() : null;
        if (email != null) {
            helpStack.a().checkIfThereAreUpdatesOnTickets(new b_2.a_2() {
                @Override
                public void onUpdateFinished(int count) {
                    if (issueReplyCallback != null) {
                        issueReplyCallback.onFoundTicketsWithUnseenUpdates(count);
                    }
                }
            }, helpStack.c(), email);
        }
    }

    @Override
    public void onConfigReady(SupportConfig config) {
        // The repository is refreshed first, using the config's KB-changed flag. A new gear then
        // replaces the field, so getGear returns the latest one, and the update check runs last.
        repository.refreshData(config.isKbConfigChanged());
        hsTopGear = new HSTopGear(supportManager, repository, playerInfo);
        helpStack.a(hsTopGear);
        checkIfThereUpdatesOnTickets();
    }

    @Override
    public void clearCachedData() {
        repository.clearCachedData();
    }

    public HSTopGear getGear() {
        return hsTopGear;
    }

    private class AnalyticsHelpStackListener extends com.tenmiles.helpstack.b_2 {

        /**
         * Kept across callbacks on this one listener instance; both are null until onOpenHelp or
         * onViewArticle sets them.
         */
        String lastLocation;
        String lastArticle;

        @Override
        public void onOpenHelp(String lastHelpLocationSeen) {
            lastLocation = lastHelpLocationSeen;
            Map<String, String> extras = new HashMap<>();
            extras.put("source", check(lastLocation));
            supportManager.getAnalyticsManager().sendEvent("FAQOpen", extras);
        }

        @Override
        public void onCloseHelp() {
            supportManager.getAnalyticsManager().sendEvent("FAQExit");
        }

        @Override
        public void onViewArticle(String articleTitle) {
            lastArticle = articleTitle;
            Map<String, String> extras = new HashMap<>();
            extras.put("source", check(lastLocation));
            extras.put("id_article", check(lastArticle));
            supportManager.getAnalyticsManager().sendEvent("FAQViewArticle", extras);
        }

        @Override
        public void onCloseArticle(String articleTitle) {
            // After this, ticket events report "undefined" as the article until another article is
            // viewed.
            lastArticle = null;
        }

        @Override
        public void onReviewArticle(String articleTitle, boolean helpful) {
            Map<String, String> extras = new HashMap<>();
            extras.put("source", check(lastLocation));
            // Uses the reviewed title passed in, not lastArticle.
            extras.put("id_article", check(articleTitle));
            extras.put("helpful", String.valueOf(helpful));
            supportManager.getAnalyticsManager().sendEvent("FAQReviewArticle", extras);
        }

        @Override
        public void onTicketSubmitted(String ticketNumber) {
            Map<String, String> extras = new HashMap<>();
            extras.put("source", check(lastLocation));
            extras.put("id_article", check(lastArticle));
            extras.put("id_ticket", check(ticketNumber));
            supportManager.getAnalyticsManager().sendEvent("FAQTicketSubmitted", extras);
        }

        @Override
        public void onFailedToSubmitTicket(Exception error) {
            Map<String, String> extras = new HashMap<>();
            extras.put("source", check(lastLocation));
            extras.put("id_article", check(lastArticle));
            // String.valueOf gives "null" for a null error instead of throwing.
            extras.put("reason", String.valueOf(error));
            supportManager.getAnalyticsManager().sendEvent("FAQTicketFailed", extras);
        }

        private String check(String value) {
            // Both null and "" map to "undefined", so every extra sent to analytics is non-empty.
            return TextUtils.isEmpty(value) ? "undefined" : value;
        }
    }
}
