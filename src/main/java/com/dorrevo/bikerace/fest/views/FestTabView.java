/*
 * Builds one bottom-bar tab button in code. A centred vertical column with the icon over the title
 * fills the frame. A badge image sits in the top right corner, hidden until showBadge. setup fills
 * the icon and title from FestUtils for the given tab and leaves the badge as it is.
 */
package com.dorrevo.bikerace.fest.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevo.bikerace.fest.FestUtils;
import com.dorrevo.bikerace.fest.modes.ModeContext;
import com.fastmotorrace.xgame.R;

/**
 * A button of the fest's bottom bar: the tab's icon and title, and a badge when something waits
 * there.
 */
public class FestTabView extends FrameLayout {

    private final ImageView icon;
    private final TextView title;
    private final ImageView badge;

    public FestTabView(Context context) {
        this(context, null);
    }

    public FestTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        icon = new ImageView(context);
        title = new TextView(context);
        content.addView(icon);
        content.addView(title);
        // The content is added before the badge, so the badge is drawn on top of it.
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        badge = new ImageView(context);
        badge.setImageResource(R.drawable.fest_tab_badge);
        // GONE takes no space, so a hidden badge does not move the content.
        badge.setVisibility(View.GONE);
        addView(badge, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    public void setup(ModeContext.Tab tab) {
        // Icon and title both come from FestUtils for the tab, so calling setup again with another
        // tab switches them together.
        icon.setImageResource(FestUtils.tabIconRes(tab));
        title.setText(FestUtils.tabTitle(getContext(), tab));
    }

    public void showBadge() {
        badge.setVisibility(View.VISIBLE);
    }

    public void hideBadge() {
        badge.setVisibility(View.GONE);
    }
}
