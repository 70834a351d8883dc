// Stand-in for HelpStack (the maker's fork), which no registry serves: hands out stored tickets.
package com.tenmiles.helpstack.e;

public interface b_2 {
    f_2[] a();
}
