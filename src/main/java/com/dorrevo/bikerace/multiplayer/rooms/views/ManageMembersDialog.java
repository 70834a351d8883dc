package com.dorrevo.bikerace.multiplayer.rooms.views;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.dorrevo.bikerace.dialogs.BaseDialog;
import com.dorrevo.bikerace.multiplayer.rooms.Room;
import com.fastmotorrace.xgame.R;

/**
 * The group owner's choices for the room's members: add or remove some. Either choice closes it.
 */
public class ManageMembersDialog extends BaseDialog {
    public interface ManageMembersDismissListener {
        void onDismissed();
    }

    public ManageMembersDialog(Context context, final View.OnClickListener addListener,
            final View.OnClickListener kickListener, Room room, final ManageMembersDismissListener dismissListener) {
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
        view.findViewById(R.id.MR_ManageMembers_Close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismissListener.onDismissed();
            }
        });
        applyStyle(context, view);
        setContentView(view);
    }
}
