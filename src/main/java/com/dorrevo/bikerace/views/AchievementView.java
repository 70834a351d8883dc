/*
 * Inflates one achievement row into this RelativeLayout and fills it from an Achievement. The row
 * has a label, a tick image shown when the achievement is unlocked, and a status button. The label
 * is the title, or "?" when hidden, and a locked achievement can have a progress string appended
 * when asked. The status button appears only when a click listener is supplied.
 */
package com.dorrevo.bikerace.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.achievements.Achievement;

public class AchievementView extends RelativeLayout
{
    private TextView text = null;
    private ImageView image = null;
    private View statusButton = null;

    /**
     * Delegates with a null listener, so the status button ends up GONE.
     */
    public AchievementView(Context context, Achievement achievement, boolean hidden, boolean showCurrent)
    {
        this(context, achievement, hidden, showCurrent, null);
    }

    public AchievementView(Context context, Achievement achievement, boolean hidden, boolean showCurrent, View.OnClickListener listener)
    {
        super(context);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's children directly to this view,
        // which the findViewById calls below rely on.
        inflater.inflate(R.layout.shop_item_achievement, this);

        text = (TextView)findViewById(R.id.ShopItem_Achievement_Text);
        image = (ImageView)findViewById(R.id.ShopItem_Achievement_Image);
        statusButton = findViewById(R.id.ShopItem_Achievement_StatusButton);

        String content = "";

        if (hidden)
            content = "?";
        else
            content = achievement.getTitle();

        // The progress text is appended to "?" as well, so a hidden locked row can still show its
        // current value.
        if (showCurrent && !achievement.isUnlocked())
            content += context.getString(R.string.Achievements_Current, achievement.getCurrentValue());

        text.setText(content);

        setChecked(achievement.isUnlocked());

        if (listener == null)
        {
            statusButton.setVisibility(View.GONE);
        }
        else
        {
            statusButton.setVisibility(View.VISIBLE);
            statusButton.setOnClickListener(listener);
        }
    }

    public void setChecked(boolean check)
    {
        // INVISIBLE rather than GONE keeps the image's space, so locked and unlocked rows keep the
        // same layout.
        image.setVisibility(check ? VISIBLE : INVISIBLE);
    }
}
