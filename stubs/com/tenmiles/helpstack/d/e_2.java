// Stand-in for HelpStack (the maker's fork), which no registry serves: a fetch's success listener.
package com.tenmiles.helpstack.d;

public interface e_2 {
    void onSuccess(Object[] results);
}
