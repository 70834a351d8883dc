/*
 * Shows the room chat as a panel that slides up over the screen, listing the shared ChatRoom's
 * messages with sender avatars and letting the player send text. The constructor wires the views
 * and registers a message listener and a connection listener on ChatRoom.getInstance(); both are
 * removed when the dialog is dismissed. Sending stores the message as pendingMessage and locks the
 * send button until that same message comes back through onMessageReceived. Each received message
 * rebuilds the whole list, scrolls to the end and resizes a spacer so the panel grows with its
 * content. The panel slides in on first window focus, and slideOut dismisses only after its
 * animation ends.
 */
package com.dorrevo.bikerace.multiplayer.rooms;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.activities.TypefaceApplier;
import com.dorrevo.bikerace.dialogs.BaseDialog;
import com.dorrevo.bikerace.multiplayer.bots.BotManager;
import com.dorrevo.bikerace.multiplayer.MultiplayerHelper;
import com.dorrevo.bikerace.multiplayer.rooms.chat.ChatMessage;
import com.dorrevo.bikerace.multiplayer.rooms.chat.ChatRoom;
import com.dorrevo.bikerace.multiplayer.rooms.views.AvatarItemView;
import com.dorrevo.bikerace.views.LoadingButton;
import com.dorrevo.facebook.Avatar;
import com.dorrevo.facebook.manager.AvatarCache;
import com.dorrevo.facebook.manager.AvatarListener;
import com.dorrevo.facebook.manager.AvatarRequest;

import java.util.List;

public class RoomChatDialog extends BaseDialog {
    /**
     * Height the spacer has in the inflated layout, read once in the constructor; refreshMessages
     * never lets the list area grow past it.
     */
    private int maxListHeight;
    private View handle;

    /**
     * One chat row; mine is true when the sender id equals the local player's id.
     */
    public class MessageItem {
        public String title;
        public String subtitle;
        public long timestamp;
        public boolean mine;
        public String avatarUrl;
        public String playerId;

        public MessageItem(String title, String subtitle, long timestamp, boolean mine, String avatarUrl, String playerId) {
            this.title = title;
            this.subtitle = subtitle;
            this.timestamp = timestamp;
            this.mine = mine;
            this.avatarUrl = avatarUrl;
            this.playerId = playerId;
        }

        public MessageItem(ChatMessage message, String myPlayerId) {
            this(message.getSenderName(), message.getText(), message.getTimestamp(), message.getSenderId().equals(myPlayerId), message.getAvatarUrl(), message.getSenderId());
        }
    }

    public class MessageAdapter extends ArrayAdapter<MessageItem> {
        public MessageAdapter(Context context, int resource){
            super(context, resource);
        }

        /**
         * Binds a row, reusing convertView and the ViewHolder in its tag. Guest and bot senders
         * never get an avatar load; for others a cached bitmap is shown at once, or an
         * asynchronous load is started and its result posted to the row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AvatarItemView view = (AvatarItemView)convertView;
            MessageItem item = getItem(position);

            if (view == null) {
                view = new AvatarItemView(this.getContext());
                view.setTag(new ViewHolder());
                TypefaceApplier.applyFonts(this.getContext(), view);
            }

            ViewHolder holder = (ViewHolder)view.getTag();

            // Row already shows this item with its avatar loaded.
            if (holder.item == item && holder.count == this.getCount() && holder.avatarLoaded) {
                return view;
            }

            AvatarCache avatarCache = AvatarCache.getInstance();

            // A recycled row may still have a load running for its previous item, so that item's
            // listener is handed to the cache's cancel before the row is rebound.
            if (holder.avatarListener != null) {
                avatarCache.cancel((AvatarRequest) ((ViewHolder) view.getTag()).avatarListener);
            }

            view.setItem(item);

            holder.itemId = item.avatarUrl;
            holder.item = item;
            // The count is stored so the shortcut above rebinds every row once the list size
            // changes, as after a refresh.
            holder.count = this.getCount();
            holder.avatarLoaded = false;

            view.setTag(holder);
            // Clears any avatar left from the row's previous item before the new one loads.
            view.setAvatarImage(null);

            try {
                if (!MultiplayerHelper.isGuestPlayer(item.playerId) && !BotManager.isBotId(item.playerId)) {
                    Avatar avatar = avatarCache.getAvatar(item.playerId, true);

                    if (avatar != null && avatar.getBitmap() != null) {
                        view.setAvatarImage(avatar.getBitmap());
                        holder.avatarLoaded = true;
                    } else {
                        final AvatarItemView holderView = view;
                        AvatarListener avatarListener = new AvatarListener() {
                            @Override
                            public void onAvatarLoaded(final Avatar newAvatar, boolean isDefaultAvatar) {
                                // The load can finish off the UI thread, so the image change is
                                // posted to the row view.
                                holderView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (newAvatar != null) {
                                            holderView.setAvatarImage(newAvatar.getBitmap());
                                            ViewHolder holder = (ViewHolder)holderView.getTag();
                                            holder.avatarLoaded = true;
                                            holderView.setTag(holder);
                                        }
                                    }
                                });
                            }
                        };

                        holder.avatarListener = avatarListener;

                        avatarCache.loadAvatar(item.playerId, true, avatarListener, this.getContext());
                    }
                }
            } catch (Exception e) {
                ErrorReporter.getInstance().reportError(this.getClass().getName(), "getView", e);
            } catch (Error e) {
                // Errors are reported and rethrown, whereas ordinary exceptions leave the row
                // shown without an avatar.
                ErrorReporter.getInstance().reportError(this.getClass().getName(), "getView", e);
                throw e;
            }

            view.setTag(holder);

            return view;
        }

        /**
         * Per-row binding state kept in the view's tag; count starts at -1 so the first bind never
         * takes the shortcut.
         */
        private class ViewHolder {
            public String itemId = "";
            public MessageItem item = null;
            public int count = -1;
            public boolean avatarLoaded = false;
            public Object avatarListener = null;
        }
    }

    private MessageAdapter adapter = null;
    private LinearLayout container = null;
    private LoadingButton sendButton = null;
    private ListView messageList = null;
    private ChatRoom chatRoom;
    /**
     * The message sent and not yet seen back from the chat; equality with a received message
     * unlocks the send button.
     */
    private ChatMessage pendingMessage = null;
    /**
     * Set by slideIn so later focus changes do not replay the slide-up.
     */
    private boolean shown = false;

    public RoomChatDialog(Context context, DialogInterface.OnDismissListener dismissListener) {
        super(context, R.style.CustomDialogTheme);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.chat, null);

        this.setupList(view);

        container = (LinearLayout)view.findViewById(R.id.RoomChat_Container);
        // Hidden until slideIn, so the panel appears only through its animation.
        container.setVisibility(View.INVISIBLE);

        final EditText input = (EditText)view.findViewById(R.id.RoomChat_Input);
        final RoomManager roomManager = RoomManager.getInstance();

        sendButton = (LoadingButton)view.findViewById(R.id.RoomChat_SendButton);
        sendButton.setEnabled(true);

        // Read before refreshMessages ever changes the spacer, so it keeps the layout's original
        // height.
        maxListHeight = view.findViewById(R.id.RoomChat_ListHeight).getLayoutParams().height;

        final View.OnClickListener sendClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();

                // Whitespace-only input is ignored; otherwise the trimmed text is sent, the field
                // cleared and sending locked.
                if (text != null && !text.trim().isEmpty()) {
                    pendingMessage = new ChatMessage(roomManager.getPlayer(), text.trim());
                    chatRoom.sendMessage(pendingMessage);
                    input.setText("");
                    lockSend();
                }
            }
        };

        sendButton.setOnClickListener(sendClickListener);
        input.clearFocus();
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The Done key reuses the send button's handler, which ignores its view
                    // argument, then hides the keyboard.
                    sendClickListener.onClick(null);
                    InputMethodManager imm = (InputMethodManager)RoomChatDialog.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

                    handled = true;
                }

                return handled;
            }
        });

        handle = view.findViewById(R.id.RoomChat_Handle);
        handle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideOut();
            }
        });

        TypefaceApplier.applyFonts(this.getContext(), view);
        this.setContentView(view);

        this.chatRoom = ChatRoom.getInstance();

        // The send button follows the connection: enabled on connect, disabled on error,
        // disconnect or close. Each change is posted to the button so it runs on the UI thread.
        final ChatRoom.ChatRoomListener roomListener = new ChatRoom.ChatRoomListener() {
            @Override
            public void onError(int error) {
                sendButton.post(new Runnable() {
                    @Override
                    public void run() {
                        sendButton.setEnabled(false);
                    }
                });
            }

            @Override
            public void onConnected() {
                sendButton.post(new Runnable() {
                    @Override
                    public void run() {
                        sendButton.setEnabled(true);
                    }
                });
            }

            @Override
            public void onDisconnected() {
                sendButton.post(new Runnable() {
                    @Override
                    public void run() {
                        sendButton.setEnabled(false);
                    }
                });
            }

            @Override
            public void onConnectionClosed() {
                sendButton.post(new Runnable() {
                    @Override
                    public void run() {
                        sendButton.setEnabled(false);
                    }
                });
            }
        };

        final ChatRoom.ChatMessageListener messageListener = new ChatRoom.ChatMessageListener() {
            @Override
            public void onMessageReceived(ChatMessage message, String reason) {
                // Every received message, from anyone, rebuilds the list; only the echo of our own
                // pending message unlocks sending.
                refreshMessages(true);

                if (message.equals(pendingMessage)) {
                    unlockSend();
                }
            }

            @Override
            public void onMessageFailed(ChatMessage message, String reason) {
            }
        };

        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // ChatRoom is a shared instance that outlives the dialog, so without these
                // removals it would keep calling into a dismissed dialog.
                chatRoom.removeListener(messageListener);
                chatRoom.removeRoomListener(roomListener);

                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog);
                }
            }
        });

        chatRoom.addListener(messageListener);
        chatRoom.addRoomListener(roomListener);

        // The initial fill jumps to the last message instead of smooth scrolling.
        this.refreshMessages(false);
    }

    @Override
    public void onBackPressed() {
        // Back plays the slide-down instead of closing at once; slideOut dismisses when the
        // animation ends.
        this.slideOut();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Pans the window so the focused input stays visible when the keyboard opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The first focus is when the window is ready to animate; shown limits it to one slide-in.
        if (hasFocus && !shown) {
            this.slideIn();
        }
    }

    private void lockSend() {
        // Runs directly because the click handler is already on the UI thread, unlike unlockSend,
        // which is reached from a chat callback and posts its change.
        sendButton.setLoading(true);
        sendButton.setEnabled(false);
    }

    private void unlockSend() {
        pendingMessage = null;

        sendButton.post(new Runnable() {
            @Override
            public void run() {
                sendButton.setLoading(false);
                sendButton.setEnabled(true);
            }
        });
    }

    private void setupList(View view) {
        Context context = getContext();
        this.adapter = new MessageAdapter(context, R.layout.chat_item);
        this.messageList = (ListView)view.findViewById(R.id.RoomChat_ListView);
        this.messageList.setAdapter(this.adapter);
        this.messageList.setDividerHeight(0);

    }

    private void refreshMessages(final boolean animate) {
        // Posted to the list so adapter changes happen on the UI thread.
        messageList.post(new Runnable() {
            @Override
            public void run() {
                RoomManager roomManager = RoomManager.getInstance();
                List<ChatMessage> messages = chatRoom.getMessages();

                // The adapter is cleared and refilled from the full message list on each call
                // rather than appended to.
                adapter.clear();

                for (ChatMessage message : messages) {
                    adapter.add(new MessageItem(message, roomManager.getPlayer().getId()));
                }

                adapter.notifyDataSetChanged();

                if (messages.size() > 0) {
                    if (animate) {
                        messageList.smoothScrollToPosition(messages.size() - 1);
                    } else {
                        messageList.setSelection(messages.size() - 1);
                    }
                }

                // The height estimate assumes every row is as tall as the first. With 60 px rows
                // and a 400 px limit, 3 messages give a 180 px spacer, 10 messages give 600,
                // clamped to 400, and no messages give 0.
                int itemHeight = 0;
                int listHeight = 0;

                if (adapter.getCount() != 0) {
                    View firstItem = adapter.getView(0, null, messageList);
                    itemHeight = measureHeight(firstItem);
                }

                // Grow the list with its content up to the layout's original height.
                listHeight = itemHeight * adapter.getCount();

                View spacer = findViewById(R.id.RoomChat_ListHeight);

                if (listHeight < maxListHeight) {
                    spacer.getLayoutParams().height = listHeight;
                    spacer.requestLayout();
                    container.requestLayout();
                } else {
                    spacer.getLayoutParams().height = maxListHeight;
                    container.requestLayout();
                }
            }
        });

        // Runs right away, not inside the posted task.
        this.chatRoom.markMessagesAsRead();
    }

    /**
     * Measures with UNSPECIFIED in both directions to get the view's natural height; a null view
     * gives 0.
     */
    private int measureHeight(View view) {
        int height = 0;

        if (view != null) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height = view.getMeasuredHeight();
        }

        return height;
    }

    /**
     * Makes the panel visible and slides it up; the handle's highlight uses fill-after so it keeps
     * its end state.
     */
    public void slideIn() {
        Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
        this.container.setVisibility(View.VISIBLE);
        this.container.startAnimation(a);
        Animation highlight = AnimationUtils.loadAnimation(getContext(), R.anim.highlight);
        highlight.setFillAfter(true);
        handle.startAnimation(highlight);
        shown = true;
    }

    /**
     * Dismissal waits for onAnimationEnd so the slide-down is seen; meanwhile the handle dims and
     * stays dimmed.
     */
    public void slideOut() {
        Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                container.setVisibility(View.INVISIBLE);
                container.clearAnimation();
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        this.container.startAnimation(a);
        Animation dim = AnimationUtils.loadAnimation(getContext(), R.anim.dim);
        dim.setFillAfter(true);
        handle.startAnimation(dim);
    }
}
