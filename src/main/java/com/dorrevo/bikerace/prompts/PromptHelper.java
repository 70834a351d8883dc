package com.dorrevo.bikerace.prompts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.bikerace.dialogs.ConfirmDialog;

/**
 * Builds the prompts shown over a screen: a message with a "Later" button and an "OK" button. The
 * startup prompt, which asks the player to rate the game, stays off until something turns it on.
 */
public class PromptHelper {

    private static boolean promptEnabled = false;

    private final Context context;

    public PromptHelper(Context context) {
        this.context = context;
    }

    public String buildMessage(GameProgress progress) {
        return context.getString(R.string.Prompt_Rate_Message, progress.getTotalStars());
    }

    public static boolean isPromptEnabled() {
        return promptEnabled;
    }

    public static void setPromptEnabled(boolean enabled) {
        promptEnabled = enabled;
    }

    /**
     * Returns null when there is no message to show. Either listener may be null.
     */
    public static Dialog createDialog(Activity activity, String message, View.OnClickListener positiveListener,
                                      View.OnClickListener negativeListener) {
        if (message == null) {
            return null;
        }
        return new ConfirmDialog(activity, message, activity.getString(R.string.Prompt_Later),
                activity.getString(R.string.General_OK), toDialogListener(negativeListener), toDialogListener(positiveListener));
    }

    private static ConfirmDialog.MessageDialogListener toDialogListener(final View.OnClickListener listener) {
        if (listener == null) {
            return null;
        }
        return new ConfirmDialog.MessageDialogListener() {
            @Override
            public void onConfirm() {
                listener.onClick(null);
            }
        };
    }
}
