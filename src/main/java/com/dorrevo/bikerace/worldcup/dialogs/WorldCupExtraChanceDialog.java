/*
 * Tells the player that a lost World Cup race earned another try; OK closes it.
 */
package com.dorrevo.bikerace.worldcup.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.dialogs.BaseDialog;

public class WorldCupExtraChanceDialog extends BaseDialog
{
  public WorldCupExtraChanceDialog(Context context)
  {
    super(context, R.style.CustomDialogTheme);

    // The layout is built in code, with the message stacked above the OK button.
    LinearLayout root = new LinearLayout(context);
    root.setOrientation(LinearLayout.VERTICAL);
    TextView messageText = new TextView(context);
    messageText.setText(R.string.WorldCup_ExtraChance);
    root.addView(messageText);
    Button okButton = new Button(context);
    okButton.setText(R.string.General_OK);
    // OK only dismisses; the dialog hands back no result and calls nothing else.
    okButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        dismiss();
      }
    });
    root.addView(okButton);

    // The BaseDialog styling is applied to the finished view tree before it becomes the content
    // view.
    applyStyle(context, root);
    setContentView(root);
  }
}
