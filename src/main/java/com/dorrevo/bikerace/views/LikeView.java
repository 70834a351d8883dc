/*
 * Inflates one like row whose text and clickable image depend on the string and the listener it is
 * given.
 */
package com.dorrevo.bikerace.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;

public class LikeView extends RelativeLayout {
    private TextView text = null;
    private ImageView image = null;

    public LikeView(Context context, String tfg, View.OnClickListener listener)
    {
        super(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.shop_item_like, this);
        text = (TextView)findViewById(R.id.ShopItemLike_Text);
        image = (ImageView)findViewById(R.id.ShopItemLike_Image);
        // A null string and an empty string both remove the text view from the layout.
        if(tfg != null && !tfg.isEmpty())
            this.text.setText(tfg);
        else
            this.text.setVisibility(View.GONE);

        // The image and its like label are hidden only when both arguments are null, and INVISIBLE
        // keeps their space. A non-null string, even an empty one, keeps the image and attaches
        // the listener, which may itself be null.
        if (tfg == null && listener == null)
        {
            image.setVisibility(INVISIBLE);
            findViewById(R.id.ShopItemLike_LikeText).setVisibility(INVISIBLE);
        }
        else
        {
            image.setOnClickListener(listener);
        }
    }
}
