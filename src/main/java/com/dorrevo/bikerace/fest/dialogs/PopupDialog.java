/*
 * Assembles a titleless Dialog through its Builder, which makes the dialog and a vertical
 * LinearLayout at once. It appends a TextView for each non-null text and a Button for each
 * addButton call, and create sets that layout as the content view. Views appear in the order of
 * the Builder calls, so texts added after buttons sit below them. Buttons are kept in a
 * SparseArray under the caller's id, which setButtonHighlighted later uses to swap a button's
 * background.
 */
package com.dorrevo.bikerace.fest.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;

/**
 * The fest's popup: a title, a subtitle and a message over a column of buttons.
 */
public class PopupDialog extends Dialog {

    /**
     * View ids handed out by a button's place; with three entries, a fourth addButton on one
     * builder throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] BUTTON_IDS = {R.id.PopupDialog_Button_1, R.id.PopupDialog_Button_2, R.id.PopupDialog_Button_3};

    /**
     * Keyed by the id passed to addButton, not by the view id; putting the same id twice replaces
     * the earlier entry.
     */
    private final SparseArray<Button> buttons = new SparseArray<Button>();

    private PopupDialog(Activity activity) {
        super(activity);
        // Must run before a content view is set, which create does later, so the window gets no
        // title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * A highlighted button stands out from the others.
     */
    public void setButtonHighlighted(int id, boolean highlighted) {
        Button button = buttons.get(id);
        // An id with no stored button is ignored.
        if (button != null) {
            button.setBackgroundResource(highlighted ? R.drawable.fest_popup_button_highlighted : R.drawable.fest_popup_button);
        }
    }

    public static class Builder {
        private final Activity activity;
        private final PopupDialog dialog;
        private final LinearLayout content;

        public Builder(Activity activity) {
            this.activity = activity;
            this.dialog = new PopupDialog(activity);
            this.content = new LinearLayout(activity);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setBackgroundResource(R.drawable.fest_popup_background);
        }

        /**
         * A null text leaves its line out.
         */
        public Builder setTexts(String title, String subtitle, String message) {
            for (String text : new String[] {title, subtitle, message}) {
                if (text != null) {
                    TextView view = new TextView(activity);
                    view.setText(text);
                    content.addView(view);
                }
            }
            return this;
        }

        /**
         * A gem button shows the gem icon before its text; a button that closes dismisses the
         * dialog before calling its listener.
         */
        public Builder addButton(int id, final boolean closes, boolean gems, String text, final View.OnClickListener listener,
                                 boolean highlighted) {
            Button button = new Button(activity);
            // By its place in the dialog: PopupDialog_Button_1 is the first button.
            button.setId(BUTTON_IDS[dialog.buttons.size()]);
            button.setText(text);
            if (gems) {
                button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fest_gem_icon, 0, 0, 0);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing first means the dialog is already closing when the listener runs.
                    if (closes) {
                        dialog.dismiss();
                    }
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            });
            dialog.buttons.put(id, button);
            content.addView(button);
            // Sets the background either way, so every button gets one of the two popup drawables.
            dialog.setButtonHighlighted(id, highlighted);
            return this;
        }

        /**
         * Called when the dialog is cancelled with the back key.
         */
        public Builder setBackListener(final View.OnClickListener listener) {
            dialog.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(android.content.DialogInterface d) {
                    if (listener != null) {
                        // The listener gets a null view, so it can't rely on its argument.
                        listener.onClick(null);
                    }
                }
            });
            return this;
        }

        /**
         * Returns the one dialog the builder made; calling create again returns the same object.
         */
        public PopupDialog create() {
            dialog.setContentView(content);
            return dialog;
        }
    }
}
