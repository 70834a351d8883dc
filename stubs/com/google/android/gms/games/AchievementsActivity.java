// Stand-in for the Play Games app's achievements screen, which the intent
// "com.google.android.gms.games.VIEW_ACHIEVEMENTS" opens: a plain list of the achievements unlocked
// (as AchievementsClient keeps them); back closes it.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.TreeSet;

public class AchievementsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.rgb(20, 90, 40));
        TreeSet<String> unlocked = new TreeSet<String>(
                getSharedPreferences(AchievementsClient.STORE, Context.MODE_PRIVATE).getAll().keySet());
        addLine(layout, "Achievements unlocked: " + unlocked.size());
        for (String id : unlocked) {
            addLine(layout, id);
        }
        setContentView(layout);
    }

    private void addLine(LinearLayout layout, String text) {
        TextView line = new TextView(this);
        line.setTextColor(Color.WHITE);
        line.setText(text);
        layout.addView(line);
    }
}
