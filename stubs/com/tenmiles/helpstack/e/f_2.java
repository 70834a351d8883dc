// Stand-in for HelpStack (the maker's fork), which no registry serves: a ticket.
package com.tenmiles.helpstack.e;

public class f_2 {
    private final String id;

    private f_2(String id) {
        this.id = id;
    }

    public static f_2 a(String id, String subject, String description) {
        return new f_2(id);
    }

    public String b() {
        return id;
    }
}
