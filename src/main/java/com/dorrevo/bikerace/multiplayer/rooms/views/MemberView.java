/*
 * A row keeps its own selected flag and index. A tap flips the flag, redraws the row and reports
 * the new flag with the index. setFriend, setSelected and setIndex only store values, so a row
 * bound to another friend shows it only after update is called.
 */
package com.dorrevo.bikerace.multiplayer.rooms.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;

/**
 * A friend row of the member picker: avatar, name and a check box; a tap flips the selection and
 * tells the listener the row's index.
 */
public class MemberView extends LinearLayout {
    public interface MemberViewListener {
        void onSelectionChanged(boolean selected, int index);
    }

    private final ImageView avatar;
    private final TextView name;
    private final CheckBox check;
    /**
     * update reads this friend's name, so it must not be null when update runs.
     */
    private MRManageMembersActivity.MemberItem friend;
    private boolean selected;
    private int index;

    public MemberView(Context context, MRManageMembersActivity.MemberItem friend, boolean selected, int index,
            final MemberViewListener listener) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.multiplayer_room_member_view, this);
        avatar = (ImageView) findViewById(R.id.MR_Member_Avatar);
        name = (TextView) findViewById(R.id.MR_Member_Name);
        check = (CheckBox) findViewById(R.id.MR_Member_Check);
        // Not clickable, so taps reach the row's listener and the row's own flag stays the only
        // source of selection.
        check.setClickable(false);
        this.friend = friend;
        this.selected = selected;
        this.index = index;
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemberView.this.selected = !MemberView.this.selected;
                update();
                // Reports the index stored at the time of the tap, so setIndex changes which row
                // the listener is told about.
                listener.onSelectionChanged(MemberView.this.selected, MemberView.this.index);
            }
        });
        update();
    }

    public void setFriend(MRManageMembersActivity.MemberItem friend) {
        this.friend = friend;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Redraws the name and the check box from the stored fields.
     */
    public void update() {
        name.setText(friend.name);
        check.setChecked(selected);
    }

    public void setAvatarImage(Bitmap bitmap) {
        avatar.setImageBitmap(bitmap);
    }
}
