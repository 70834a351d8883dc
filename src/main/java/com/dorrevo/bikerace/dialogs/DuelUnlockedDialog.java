/*
 * Tells the player that duels are unlocked, with a play button wired to the caller's listener and
 * a close button that cancels.
 */
package com.dorrevo.bikerace.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.fastmotorrace.xgame.R;

public class DuelUnlockedDialog extends BaseDialog
{
  public DuelUnlockedDialog(Context context, View.OnClickListener playListener)
  {
    super(context, R.style.CustomDialogTheme);

    if (context == null)
    {
      throw new IllegalArgumentException("Context cannot be null!");
    }

    LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    final View dialogView = li.inflate(R.layout.duel_unlocked_dialog, null);

    applyStyle(context, dialogView);

    View playButton = dialogView.findViewById(R.id.DuelUnlockedDialog_PlayButton);
    // The listener is attached as given, and nothing here dismisses the dialog on play, so the
    // listener has to close it if that is needed.
    playButton.setOnClickListener(playListener);

    View closeButton = dialogView.findViewById(R.id.DuelUnlockedDialog_CloseButton);
    closeButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        cancel();
      }
    });

    setContentView(dialogView);
  }
}
