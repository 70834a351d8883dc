// Stand-in for HelpStack (the maker's fork), which no registry serves: the desk user.
package com.tenmiles.helpstack.e;

public class i {
    private final String email;

    private i(String email) {
        this.email = email;
    }

    public static i a(String firstName, String lastName, String email) {
        return new i(email);
    }

    public String a() {
        return email;
    }
}
