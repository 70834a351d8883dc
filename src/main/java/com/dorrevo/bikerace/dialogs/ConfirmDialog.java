/*
 * A message with one or two buttons. Each button calls the listener given for it, if any, and then
 * dismisses the dialog. Cancelling (the back key) calls the negative listener, if any.
 */
package com.dorrevo.bikerace.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;

public class ConfirmDialog extends BaseDialog
{

  /**
   * Used for both buttons; each button gets its own instance, or null.
   */
  public interface MessageDialogListener
  {
    void onConfirm();
  }

  /**
   * Runs only when the dialog is cancelled. The buttons call dismiss, not cancel, so pressing a
   * button never reaches it.
   */
  public interface NegativeListener
  {
    void onNegative();
  }

  /**
   * One button, cancelable, no negative listener: the back key just closes the dialog.
   */
  public ConfirmDialog(Context context, String message, String buttonText, MessageDialogListener listener)
  {
    this(context, message, buttonText, null, listener, null, null, true);
  }

  public ConfirmDialog(Context context, String message, String buttonText, MessageDialogListener listener,
    NegativeListener negativeListener)
  {
    this(context, message, buttonText, null, listener, null, negativeListener, true);
  }

  public ConfirmDialog(Context context, String message, String buttonText, MessageDialogListener listener,
    NegativeListener negativeListener, boolean cancelable)
  {
    this(context, message, buttonText, null, listener, null, negativeListener, cancelable);
  }

  /**
   * Two buttons, each with its own listener; cancelling calls nothing.
   */
  public ConfirmDialog(Context context, String message, String firstButtonText, String secondButtonText,
    MessageDialogListener firstListener, MessageDialogListener secondListener)
  {
    this(context, message, firstButtonText, secondButtonText, firstListener, secondListener, null, true);
  }

  public ConfirmDialog(Context context, String message, String firstButtonText, String secondButtonText,
    MessageDialogListener firstListener, MessageDialogListener secondListener, NegativeListener negativeListener)
  {
    this(context, message, firstButtonText, secondButtonText, firstListener, secondListener, negativeListener, true);
  }

  /**
   * A null second button text leaves the dialog with one button. With cancelable false the back
   * key does nothing, so only the buttons close the dialog.
   */
  public ConfirmDialog(Context context, String message, String firstButtonText, String secondButtonText,
    MessageDialogListener firstListener, MessageDialogListener secondListener, final NegativeListener negativeListener,
    boolean cancelable)
  {
    // Themed first; applyStyle then gets the inflated view before any text is set.
    super(context, R.style.CustomDialogTheme);

    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View dialogView = inflater.inflate(R.layout.confirm_dialog, null);
    applyStyle(context, dialogView);

    TextView messageView = (TextView) dialogView.findViewById(R.id.ConfirmDialog_Message);
    messageView.setText(message);

    TextView firstButton = (TextView) dialogView.findViewById(R.id.ConfirmDialog_FirstButton);
    firstButton.setText(firstButtonText);
    // A null firstListener is allowed; the button then only dismisses.
    firstButton.setOnClickListener(createButtonListener(firstListener));

    TextView secondButton = (TextView) dialogView.findViewById(R.id.ConfirmDialog_SecondButton);
    if (secondButtonText != null)
    {
      secondButton.setText(secondButtonText);
      secondButton.setOnClickListener(createButtonListener(secondListener));
    }
    else
    {
      // GONE rather than INVISIBLE, so the hidden button takes no space, and secondListener is
      // ignored.
      secondButton.setVisibility(View.GONE);
    }

    // With cancelable false, the cancel listener below is still set, but the back key never fires
    // it.
    setCancelable(cancelable);
    // Without a negative listener, cancelling only closes the dialog.
    if (negativeListener != null)
    {
      setOnCancelListener(new DialogInterface.OnCancelListener()
      {
        @Override
        public void onCancel(DialogInterface dialog)
        {
          negativeListener.onNegative();
        }
      });
    }

    setContentView(dialogView);
  }

  /**
   * Wraps a possibly null listener so that every press ends with the dialog closed.
   */
  private View.OnClickListener createButtonListener(final MessageDialogListener listener)
  {
    return new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        if (listener != null)
        {
          listener.onConfirm();
        }
        // Runs after the listener, so the listener acts while the dialog is still showing; as a
        // dismiss, it does not fire the cancel listener.
        dismiss();
      }
    };
  }
}
