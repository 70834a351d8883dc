/*
 * The Tele Sena offer: title, ticket count, the tickets' worth in coins and the price, with a buy
 * button wired to the caller's listener and a close button that cancels. Each time it is shown it
 * asks its listener to fill it again, so prices loaded meanwhile appear.
 */
package com.dorrevo.bikerace.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;

public class TeleSenaDialog extends BaseDialog
{
  public interface TeleSenaDialogListener
  {
    void onRefreshRequested(TeleSenaDialog dialog);
  }

  private final TeleSenaDialogListener listener;
  private final TextView titleText;
  private final TextView ticketsText;
  private final TextView coinsText;
  private final Button buyButton;

  public TeleSenaDialog(Context context, View.OnClickListener buyListener, TeleSenaDialogListener listener)
  {
    super(context, R.style.CustomDialogTheme);
    this.listener = listener;

    LinearLayout root = new LinearLayout(context);
    root.setOrientation(LinearLayout.VERTICAL);
    titleText = new TextView(context);
    ticketsText = new TextView(context);
    coinsText = new TextView(context);
    buyButton = new Button(context);
    buyButton.setOnClickListener(buyListener);
    Button closeButton = new Button(context);
    closeButton.setText(R.string.General_Close);
    closeButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        cancel();
      }
    });
    root.addView(titleText);
    root.addView(ticketsText);
    root.addView(coinsText);
    root.addView(buyButton);
    root.addView(closeButton);

    applyStyle(context, root);
    setContentView(root);
  }

  public void setContent(String title, int tickets, String coins, String price)
  {
    titleText.setText(title);
    ticketsText.setText(getContext().getString(R.string.TeleSena_Tickets, tickets));
    coinsText.setText(coins);
    buyButton.setText(price.isEmpty() ? getContext().getString(R.string.General_Buy) : price);
  }

  @Override
  public void show()
  {
    if (listener != null)
    {
      listener.onRefreshRequested(this);
    }
    super.show();
  }
}
