// Stand-in for HelpStack (the maker's fork), which no registry serves: a ticket attachment.
package com.tenmiles.helpstack.e;

public class h {
}
