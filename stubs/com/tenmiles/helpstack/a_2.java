// Stand-in for HelpStack (the maker's fork, com.tenmiles.helpstack), which no registry serves:
// the help desk front (HSHelpStack). Showing help lists the FAQ sections that the gear serves in a
// plain dialog. Called members only.
package com.tenmiles.helpstack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpStack;

public class a_2 {
    private static a_2 instance;

    private final Context context;
    private b_2 listener = new b_2();
    private com.tenmiles.helpstack.b.a_2 gear;
    private boolean payingUser;

    private a_2(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized a_2 a(Context context, HttpStack stack) {
        if (instance == null) {
            instance = new a_2(context);
        }
        return instance;
    }

    public void a(b_2 listener) {
        this.listener = listener;
    }

    public b_2 d() {
        return listener;
    }

    public void a(com.tenmiles.helpstack.b.a_2 gear) {
        this.gear = gear;
    }

    public com.tenmiles.helpstack.b.a_2 c() {
        return gear;
    }

    public void a(boolean payingUser) {
        this.payingUser = payingUser;
    }

    public com.tenmiles.helpstack.d.c_2 a() {
        return com.tenmiles.helpstack.d.c_2.a(context);
    }

    public void a(final Activity activity) {
        gear.fetchKBArticle(null, null, null, new com.tenmiles.helpstack.d.e_2() {
            @Override
            public void onSuccess(Object[] sections) {
                String[] names = new String[sections.length];
                for (int i = 0; i < sections.length; i++) {
                    names[i] = String.valueOf(sections[i]);
                }
                new AlertDialog.Builder(activity).setTitle("Help").setItems(names, null)
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onCloseHelp();
            }
        });
    }
}
