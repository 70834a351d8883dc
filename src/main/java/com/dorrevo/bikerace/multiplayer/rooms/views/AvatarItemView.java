/*
 * Inflates chat_item into itself and fills it from a RoomChatDialog.MessageItem. The avatar is set
 * through a separate method, so the bitmap can arrive after the text.
 */
package com.dorrevo.bikerace.multiplayer.rooms.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevo.bikerace.multiplayer.rooms.RoomChatDialog;
import com.fastmotorrace.xgame.R;

/**
 * A chat row: the sender's avatar, name, message and time; the player's own messages lean right.
 */
public class AvatarItemView extends LinearLayout {
    private final ImageView avatar;
    private final TextView title;
    private final TextView text;
    private final TextView time;

    public AvatarItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.chat_item, this);
        avatar = (ImageView) findViewById(R.id.ChatItem_Avatar);
        title = (TextView) findViewById(R.id.ChatItem_Title);
        text = (TextView) findViewById(R.id.ChatItem_Text);
        time = (TextView) findViewById(R.id.ChatItem_Time);
    }

    public void setItem(RoomChatDialog.MessageItem item) {
        title.setText(item.title);
        text.setText(item.subtitle);
        // "HH:mm" gives 24-hour time in the device's time zone, for example 14:05 for five past
        // two in the afternoon.
        time.setText(DateFormat.format("HH:mm", item.timestamp));
        // Both branches set the gravity, so the row's alignment always matches the current item.
        setGravity(item.mine ? Gravity.RIGHT : Gravity.LEFT);
    }

    public void setAvatarImage(Bitmap bitmap) {
        avatar.setImageBitmap(bitmap);
    }
}
