// Stand-in for HelpStack (the maker's fork), which no registry serves: told of a new ticket.
package com.tenmiles.helpstack.d;

public interface g {
}
