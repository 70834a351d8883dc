/*
 * Shows the player's own game link, to copy or to send to friends, and takes a friend's link. A
 * link the validator accepts closes the dialog.
 */
package com.dorrevo.bikerace.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;

public class FindDialog extends BaseDialog
{

  /**
   * Receives the player's own link for the copy and invite buttons.
   */
  public interface Callback
  {
    void onLink(String link);
  }

  /**
   * Only a true answer closes the dialog, and the dialog does nothing else with the typed text.
   */
  public interface Validator
  {
    boolean isValid(String link);
  }

  /**
   * Both callbacks and the validator are called without null checks, so each must be given.
   */
  public FindDialog(Context context, final String link, final Callback linkCallback, final Callback inviteCallback,
    final Validator validator)
  {
    super(context, R.style.CustomDialogTheme);

    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View dialogView = inflater.inflate(R.layout.find_dialog, null);
    applyStyle(context, dialogView);

    ((TextView) dialogView.findViewById(R.id.FindDialog_Link)).setText(link);
    final EditText input = (EditText) dialogView.findViewById(R.id.FindDialog_Input);

    // Copying leaves the dialog open.
    dialogView.findViewById(R.id.FindDialog_CopyButton).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        linkCallback.onLink(link);
      }
    });
    dialogView.findViewById(R.id.FindDialog_InviteButton).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // The dialog is closed before the invite callback runs.
        dismiss();
        inviteCallback.onLink(link);
      }
    });
    dialogView.findViewById(R.id.FindDialog_GoButton).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Passes the raw, untrimmed text; a false result leaves the dialog open and the text in
        // place.
        if (validator.isValid(input.getText().toString()))
        {
          dismiss();
        }
      }
    });

    setContentView(dialogView);
  }
}
