// Stand-in for HelpStack (the maker's fork, com.tenmiles.helpstack), which no registry serves:
// the listener told of the help screens' events. Called members only.
package com.tenmiles.helpstack;

public class b_2 {
    public void onOpenHelp(String lastHelpLocationSeen) {
    }

    public void onCloseHelp() {
    }

    public void onViewArticle(String articleTitle) {
    }

    public void onCloseArticle(String articleTitle) {
    }

    public void onReviewArticle(String articleTitle, boolean helpful) {
    }

    public void onTicketSubmitted(String ticketNumber) {
    }

    public void onFailedToSubmitTicket(Exception error) {
    }
}
