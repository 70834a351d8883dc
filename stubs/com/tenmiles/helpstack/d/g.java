// Stand-in for HelpStack (the maker's fork), which no registry serves: told of a new ticket.
package com.tenmiles.helpstack.d;

import com.tenmiles.helpstack.e.f_2;

public interface g {
    void onSuccess(f_2 ticket);
}
