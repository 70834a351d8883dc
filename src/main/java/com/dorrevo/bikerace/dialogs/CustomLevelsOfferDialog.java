/*
 * Offers the custom levels through four choices, purchase, ask, gift and video, plus a close
 * button. Each choice calls its OfferAction if one was given and then cancels the dialog. The
 * title shows the offer amount read from the remote config.
 */
package com.dorrevo.bikerace.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.AppRemoteConfig;

public class CustomLevelsOfferDialog extends BaseDialog
{
  public CustomLevelsOfferDialog(Context context, final OfferAction purchaseHandler, final OfferAction askHandler,
                                 final OfferAction giftHandler, final OfferAction videoHandler)
  {
    super(context, R.style.CustomDialogTheme);

    // This check can only come after super, because Java requires the super call first; it guards
    // the inflation below.
    if (context == null)
    {
      throw new IllegalArgumentException("Context cannot be null!");
    }

    LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    final View dialogView = li.inflate(R.layout.customlevels_offer_dialog, null);

    applyStyle(context, dialogView);

    View purchaseButton = dialogView.findViewById(R.id.CustomLevelsOffer_PurchaseButton);
    // Here and for the three buttons below, the handler runs before cancel(), so it executes on
    // the UI thread while the dialog is still on screen; a null handler just closes the dialog.
    purchaseButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        if (purchaseHandler != null)
        {
          purchaseHandler.onChosen();
        }
        cancel();
      }
    });

    View askButton = dialogView.findViewById(R.id.CustomLevelsOffer_AskButton);
    askButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        if(askHandler != null)
        {
          askHandler.onChosen();
        }
        cancel();
      }
    });

    View giftButton = dialogView.findViewById(R.id.CustomLevelsOffer_GiftButton);
    giftButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        if (giftHandler != null)
        {
          giftHandler.onChosen();
        }
        cancel();
      }
    });

    View videoButton = dialogView.findViewById(R.id.CustomLevelsOffer_VideoButton);
    videoButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        if (videoHandler != null)
        {
          videoHandler.onChosen();
        }
        cancel();
      }
    });

    View closeButton = dialogView.findViewById(R.id.CustomLevelsOfferDialog_Close);
    closeButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        cancel();
      }
    });

    // The title string is used as a format pattern with the configured amount as its only
    // argument, so its placeholder must fit that value's type or String.format throws.
    TextView menuTitle = (TextView)dialogView.findViewById(R.id.UserLevelsOfferDialog_Title);
    AppRemoteConfig config = AppRemoteConfig.getInstance();
    menuTitle.setText(String.format(context.getString(R.string.CustomLevels_OfferMain), config.getCustomLevelsOfferAmount()));

    // The window background is cleared so that only the inflated layout is drawn.
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    setContentView(dialogView);
  }

  public static interface OfferAction
  {
    void onChosen();
  }
}
