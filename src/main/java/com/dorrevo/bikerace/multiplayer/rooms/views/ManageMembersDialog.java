/*
 * Builds the owner's member dialog from one layout. Add and kick each dismiss the dialog before
 * calling the listener they were given. Toggling the box sends the new value to the Room and
 * disables the box until the callback answers. The callback then sets the box to the value
 * returned, with the change listener detached so no new request goes out. Every dismissal,
 * whatever causes it, calls the dismiss listener.
 */
package com.dorrevo.bikerace.multiplayer.rooms.views;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.dorrevo.bikerace.dialogs.BaseDialog;
import com.dorrevo.bikerace.multiplayer.rooms.Room;
import com.fastmotorrace.xgame.R;

/**
 * The group owner's choices for the room's members: add or remove some (either choice closes it),
 * and whether the room's members may watch a video for extra time (the room's show-video-ads flag,
 * which the box shows as the server keeps it).
 */
public class ManageMembersDialog extends BaseDialog {
    /**
     * Kept in a field so showVideoAds can detach and reattach this same listener.
     */
    private CompoundButton.OnCheckedChangeListener videoAdsListener;

    public interface ManageMembersDismissListener {
        void onDismissed();
    }

    public ManageMembersDialog(Context context, final View.OnClickListener addListener,
            final View.OnClickListener kickListener, final Room room, final ManageMembersDismissListener dismissListener) {
        super(context, R.style.CustomDialogTheme);
        View view = LayoutInflater.from(context).inflate(R.layout.multiplayer_room_manage_members, null);
        view.findViewById(R.id.MR_ManageMembers_Add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                addListener.onClick(v);
            }
        });
        view.findViewById(R.id.MR_ManageMembers_Kick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                kickListener.onClick(v);
            }
        });
        final CheckBox videoAds = (CheckBox) view.findViewById(R.id.MR_ManageMembers_VideoAds);
        // Set before the listener is attached, so the starting value sends no request.
        videoAds.setChecked(room.isShowVideoAds());
        videoAdsListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Disabled so a second tap cannot start another request before this one answers.
                // showVideoAds enables it again.
                videoAds.setEnabled(false);
                room.setShowVideoAds(checked, new Room.VideoAdsCallback() {
                    @Override
                    public void onSuccess(boolean showAds) {
                        // Shows the value the server reports, which is not necessarily the value
                        // the player picked.
                        showVideoAds(videoAds, showAds, null);
                    }

                    @Override
                    public void onError(int statusCode, String errorMessage) {
                        // After a failure the box shows the room's current flag, and the message
                        // is shown in a toast.
                        showVideoAds(videoAds, room.isShowVideoAds(), errorMessage);
                    }
                });
            }
        };
        videoAds.setOnCheckedChangeListener(videoAdsListener);
        view.findViewById(R.id.MR_ManageMembers_Close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Called for every dismissal: add, kick, close, or any other way the dialog ends.
                dismissListener.onDismissed();
            }
        });
        applyStyle(context, view);
        setContentView(view);
    }

    private void showVideoAds(final CheckBox videoAds, final boolean showAds, final String errorMessage) {
        // View.post runs the update on the UI thread, whatever thread the callback arrives on.
        videoAds.post(new Runnable() {
            @Override
            public void run() {
                // Shown as the server keeps it, without asking it again.
                videoAds.setOnCheckedChangeListener(null);
                videoAds.setChecked(showAds);
                videoAds.setOnCheckedChangeListener(videoAdsListener);
                videoAds.setEnabled(true);
                if (errorMessage != null) {
                    // errorMessage is null on success, so a toast appears only after an error.
                    Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
