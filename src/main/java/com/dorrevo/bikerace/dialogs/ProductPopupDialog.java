/*
 * A promotion's single bike: the promotion name, the bike's name and description, a buy button
 * wired to the caller's listener and a close button, which runs the second listener or, without
 * one, cancels.
 */
package com.dorrevo.bikerace.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.Bike.BikeType;

public class ProductPopupDialog extends BaseDialog
{
  /**
   * The views are built in code rather than from a layout; the bike's name and description share
   * one text view, split by a line break.
   */
  public ProductPopupDialog(Context context, BikeType bike, String promotionName,
                            View.OnClickListener buyListener, final View.OnClickListener closeListener,
                            final boolean dismissOnBuy)
  {
    super(context, R.style.CustomDialogTheme);

    LinearLayout root = new LinearLayout(context);
    root.setOrientation(LinearLayout.VERTICAL);
    TextView titleText = new TextView(context);
    titleText.setText(promotionName);
    root.addView(titleText);
    TextView bikeText = new TextView(context);
    bikeText.setText(bike.getName(context) + "\n" + bike.getDescription(context));
    root.addView(bikeText);
    Button buyButton = new Button(context);
    buyButton.setText(R.string.General_Buy);
    // Copied into a final local so the anonymous click listener can use it; it is never
    // null-checked.
    final View.OnClickListener buy = buyListener;
    buyButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // With dismissOnBuy false the dialog stays up during the purchase, and closing it is left
        // to the caller.
        if (dismissOnBuy)
        {
          dismiss();
        }
        // Called after the dismiss above, so the buy listener runs with the dialog already
        // closing.
        buy.onClick(view);
      }
    });
    root.addView(buyButton);
    Button closeButton = new Button(context);
    closeButton.setText(R.string.General_Close);
    closeButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // A given close listener replaces the cancel entirely: the dialog stays open unless that
        // listener closes it.
        if (closeListener != null)
        {
          closeListener.onClick(view);
        }
        else
        {
          // cancel, unlike dismiss, also fires any cancel listener the caller has set.
          cancel();
        }
      }
    });
    root.addView(closeButton);

    // applyStyle gets the finished view tree, after every child has been added.
    applyStyle(context, root);
    setContentView(root);
  }
}
