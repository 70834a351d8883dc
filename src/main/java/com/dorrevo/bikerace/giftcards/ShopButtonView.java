package com.dorrevo.bikerace.giftcards;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;

/**
 * The purchase button of a shop card: the price line, an optional second line, and a note when the
 * bike can also be won through achievements. A highlighted offer is shown selected.
 */
public class ShopButtonView extends TextView {
    private boolean hasAchievements = false;

    public ShopButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHasAchievements(boolean hasAchievements) {
        this.hasAchievements = hasAchievements;
    }

    public void setPurchaseInfo(boolean highlighted, String title, String subtitle) {
        String text = " " + title + " ";
        if (subtitle != null && !subtitle.isEmpty())
            text += "\n " + subtitle + " ";
        if (hasAchievements)
            text += "\n " + getContext().getString(R.string.ShopButton_OrAchievements) + " ";
        setText(text);
        setSelected(highlighted);
    }
}
