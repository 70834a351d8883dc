/*
 * The starter kit offer: its bikes with their names and single prices, the sum of those prices and
 * the kit's price on the buy button, which is wired to the caller's listener.
 */
package com.dorrevo.bikerace.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.Bike.BikeType;

public class StarterKitDialog extends BaseDialog
{
  /**
   * The row count is the shorter of bikes and names; prices must have at least that many entries,
   * or prices[i] throws.
   */
  public StarterKitDialog(Context context, String title, String sku, BikeType[] bikes, String[] names,
                          String[] prices, String totalIndividualPrice, String totalPrice,
                          View.OnClickListener buyListener)
  {
    super(context, R.style.CustomDialogTheme);

    LinearLayout root = new LinearLayout(context);
    root.setOrientation(LinearLayout.VERTICAL);
    TextView titleText = new TextView(context);
    titleText.setText(title);
    root.addView(titleText);
    for (int i = 0; i < bikes.length && i < names.length; i++)
    {
      TextView item = new TextView(context);
      // Name and price are joined with no separator, so any spacing has to be in the strings
      // themselves.
      item.setText(names[i] + prices[i]);
      root.addView(item);
    }
    TextView totalText = new TextView(context);
    totalText.setText(totalIndividualPrice);
    root.addView(totalText);
    Button buyButton = new Button(context);
    // An empty kit price shows the generic buy label instead; totalPrice must not be null.
    buyButton.setText(totalPrice.isEmpty() ? context.getString(R.string.General_Buy) : totalPrice);
    // Set directly, so pressing buy does not close the dialog.
    buyButton.setOnClickListener(buyListener);
    root.addView(buyButton);
    Button closeButton = new Button(context);
    closeButton.setText(R.string.General_Close);
    closeButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // cancel, not dismiss, so any cancel listener the caller set also runs.
        cancel();
      }
    });
    root.addView(closeButton);

    applyStyle(context, root);
    setContentView(root);
  }
}
