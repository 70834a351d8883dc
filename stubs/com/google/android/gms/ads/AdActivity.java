// Stand-in for Google Mobile Ads' full-screen ad activity: shows a plain placeholder with a close button
// (back closes it too) and, once it is gone, reports the close to the ad that opened it.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdActivity extends Activity {
    private static Runnable onClose;

    /**
     * Only the latest close callback is kept, in a static field, so a second open before the first
     * screen is destroyed replaces it; Google's AdActivity has no such method, and its SDK starts
     * the activity itself.
     */
    public static void open(Context context, String title, Runnable closed) {
        onClose = closed;
        Intent intent = new Intent(context, AdActivity.class).putExtra("title", title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.rgb(40, 40, 120));
        TextView title = new TextView(this);
        title.setId(android.R.id.title);
        title.setTextColor(Color.WHITE);
        title.setText(getIntent().getStringExtra("title"));
        Button close = new Button(this);
        close.setId(android.R.id.closeButton);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(title);
        layout.addView(close);
        setContentView(layout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Runnable closed = onClose;
        onClose = null;
        if (closed != null) {
            closed.run();
        }
    }
}
