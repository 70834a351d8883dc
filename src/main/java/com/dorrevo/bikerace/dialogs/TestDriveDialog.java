/*
 * Offers the test drive bike: a button for the bike itself, one to start the trial after a video,
 * and a check box that turns the test drive reminder on or off. The two buttons close the dialog.
 */
package com.dorrevo.bikerace.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.testdrive.TestDriveManager;

public class TestDriveDialog extends BaseDialog
{

  public TestDriveDialog(Context context, View.OnClickListener testDriveListener, View.OnClickListener trialListener,
    View.OnClickListener reminderToggleListener)
  {
    super(context, R.style.CustomDialogTheme);

    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View dialogView = inflater.inflate(R.layout.test_drive_dialog, null);
    applyStyle(context, dialogView);

    dialogView.findViewById(R.id.TestDriveDialog_BikeButton).setOnClickListener(dismissing(testDriveListener));
    dialogView.findViewById(R.id.TestDriveDialog_TrialButton).setOnClickListener(dismissing(trialListener));

    CheckBox reminder = (CheckBox) dialogView.findViewById(R.id.TestDriveDialog_Reminder);
    reminder.setChecked(!TestDriveManager.getInstance().isReminderDisabled());
    reminder.setOnClickListener(reminderToggleListener);

    setContentView(dialogView);
  }

  private View.OnClickListener dismissing(final View.OnClickListener listener)
  {
    return new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        dismiss();
        listener.onClick(view);
      }
    };
  }
}
