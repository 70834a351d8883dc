// Stand-in for HelpStack (the maker's fork), which no registry serves: the desk's local store of
// tickets and user. Without a desk server no ticket has updates.
package com.tenmiles.helpstack.d;

import android.content.Context;

import com.tenmiles.helpstack.e.f_2;
import com.tenmiles.helpstack.e.i;

public class c_2 {
    private static c_2 instance;

    public static synchronized c_2 a(Context context) {
        if (instance == null) {
            instance = new c_2();
        }
        return instance;
    }

    public com.tenmiles.helpstack.e.b_2 a() {
        return new com.tenmiles.helpstack.e.b_2() {
            @Override
            public f_2[] a() {
                return new f_2[0];
            }
        };
    }

    public void b(i user) {
        h.user = user;
    }

    public void checkIfThereAreUpdatesOnTickets(b_2.a_2 callback, com.tenmiles.helpstack.b.a_2 gear, String email) {
        callback.onUpdateFinished(0);
    }
}
