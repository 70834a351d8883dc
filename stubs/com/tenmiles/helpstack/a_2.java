// Stand-in for HelpStack (the maker's fork, com.tenmiles.helpstack), which no registry serves:
// the help desk front (HSHelpStack). Showing help lists the FAQ sections that the gear serves in a
// plain dialog, a section's articles on a tap, and a "Contact us" form that sends a new ticket
// through the gear (an empty message is refused there). Called members only.
package com.tenmiles.helpstack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.Volley;
import com.tenmiles.helpstack.e.f_2;

public class a_2 {
    private static a_2 instance;

    private final Context context;
    private final HttpStack stack;
    private RequestQueue requestQueue;
    private b_2 listener = new b_2();
    private com.tenmiles.helpstack.b.a_2 gear;
    private boolean payingUser;

    private a_2(Context context, HttpStack stack) {
        this.context = context.getApplicationContext();
        this.stack = stack;
    }

    public static synchronized a_2 a(Context context, HttpStack stack) {
        if (instance == null) {
            instance = new a_2(context, stack);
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
            public void onSuccess(final Object[] sections) {
                new AlertDialog.Builder(activity).setTitle("Help").setItems(names(sections), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showSection(activity, (com.tenmiles.helpstack.e.e_2) sections[which]);
                    }
                }).setNeutralButton("Contact us", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showNewIssue(activity);
                    }
                }).setPositiveButton(android.R.string.ok, null).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onCloseHelp();
            }
        });
    }

    private static String[] names(Object[] items) {
        String[] names = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            names[i] = String.valueOf(items[i]);
        }
        return names;
    }

    private void showSection(final Activity activity, com.tenmiles.helpstack.e.e_2 section) {
        gear.fetchKBArticle(null, section, null, new com.tenmiles.helpstack.d.e_2() {
            @Override
            public void onSuccess(Object[] articles) {
                StringBuilder text = new StringBuilder();
                for (Object article : articles) {
                    listener.onViewArticle(String.valueOf(article));
                    text.append(((com.tenmiles.helpstack.e.e_2) article).c()).append("\n\n");
                }
                new AlertDialog.Builder(activity).setMessage(text.toString().trim())
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        }, null);
    }

    private void showNewIssue(final Activity activity) {
        final EditText message = new EditText(activity);
        message.setId(android.R.id.edit);
        message.setHint("Message");
        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("Contact us").setView(message)
                .setPositiveButton("Send", null).setNegativeButton(android.R.string.cancel, null).show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = message.getText().toString().trim();
                if (text.isEmpty()) {
                    message.setError("Please enter a message");
                    return;
                }
                dialog.dismiss();
                if (requestQueue == null) {
                    requestQueue = Volley.newRequestQueue(context, stack);
                }
                gear.createNewTicket(null, com.tenmiles.helpstack.d.h.d(), text, text, null, null,
                        new com.tenmiles.helpstack.e.h[0], requestQueue, new com.tenmiles.helpstack.d.g() {
                    @Override
                    public void onSuccess(f_2 ticket) {
                        listener.onTicketSubmitted(ticket.b());
                        new AlertDialog.Builder(activity).setMessage("Message sent, ticket #" + ticket.b())
                                .setPositiveButton(android.R.string.ok, null).show();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onFailedToSubmitTicket(error);
                        new AlertDialog.Builder(activity).setMessage("The message could not be sent")
                                .setPositiveButton(android.R.string.ok, null).show();
                    }
                });
            }
        });
    }
}
