/*
 * Asks for consent to the privacy terms: a description, a link to the policy and an accept button.
 * The back key does nothing, so only accepting closes the dialog.
 */
package com.dorrevo.bikerace.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;

public class GdprDialog extends BaseDialog
{

  public GdprDialog(Context context, String description, String policyLinkText, String acceptText,
    View.OnClickListener policyLinkListener, final View.OnClickListener acceptListener)
  {
    super(context, R.style.CustomDialogTheme);

    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View dialogView = inflater.inflate(R.layout.gdpr_dialog, null);
    applyStyle(context, dialogView);

    ((TextView) dialogView.findViewById(R.id.GdprDialog_Description)).setText(description);

    TextView policyLink = (TextView) dialogView.findViewById(R.id.GdprDialog_PolicyLink);
    policyLink.setText(policyLinkText);
    policyLink.setOnClickListener(policyLinkListener);

    TextView acceptButton = (TextView) dialogView.findViewById(R.id.GdprDialog_AcceptButton);
    acceptButton.setText(acceptText);
    acceptButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        acceptListener.onClick(view);
        dismiss();
      }
    });

    setCancelable(false);
    setContentView(dialogView);
  }
}
