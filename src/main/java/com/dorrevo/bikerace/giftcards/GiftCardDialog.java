/*
 * Tells the player a gift card is waiting: the card's picture and a button that calls the given
 * listener and closes the dialog.
 */
package com.dorrevo.bikerace.giftcards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.dialogs.BaseDialog;

public class GiftCardDialog extends BaseDialog
{

  public GiftCardDialog(Context context, GiftCard giftCard, final View.OnClickListener useListener)
  {
    super(context, R.style.CustomDialogTheme);

    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View dialogView = inflater.inflate(R.layout.gift_card_dialog, null);
    applyStyle(context, dialogView);

    ((ImageView) dialogView.findViewById(R.id.GiftCardDialog_Icon)).setImageResource(giftCard.getIconResId());
    dialogView.findViewById(R.id.GiftCardDialog_UseButton).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        dismiss();
        useListener.onClick(view);
      }
    });

    setContentView(dialogView);
  }
}
