// Stand-in for HelpStack (the maker's fork), which no registry serves: the ticket-update check.
package com.tenmiles.helpstack.d;

public class b_2 {
    public interface a_2 {
        void onUpdateFinished(int count);
    }
}
