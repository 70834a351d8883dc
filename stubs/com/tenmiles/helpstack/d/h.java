// Stand-in for HelpStack (the maker's fork), which no registry serves: the cached desk user.
package com.tenmiles.helpstack.d;

import com.tenmiles.helpstack.e.i;

public class h {
    static i user = null;

    public static i d() {
        return user;
    }
}
