/*
 * Inflates and drives one row of a multiplayer games list. The constructor inflates the row
 * layout, looks up its child views and wires the play, poke, delete and bike taps to listeners
 * supplied by the caller. bind then copies a MultiplayerGame into the row, keeping only a weak
 * reference to it. It picks exactly one of the play, poke, loading, waiting or pending states from
 * the game's turn and load flags and the manager's poke check. Each show*State method sets the
 * play button, poke button, status text and loading view together, so only the chosen control is
 * visible. One default avatar drawable is captured once and shared by every row so that
 * setAvatarImage can restore it.
 */
package com.dorrevo.bikerace.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.multiplayer.MultiplayerGame;
import com.dorrevo.bikerace.multiplayer.MultiplayerManager;
import com.dorrevo.bikerace.util.CollationKeyFactory;

import java.lang.ref.WeakReference;

public class MultiplayerGameItemView extends RelativeLayout {
    /**
     * Callback for a tap on one row; it receives the row itself, so the handler can read the bound
     * game through getMultiplayerDataReference.
     */
    public interface OnItemActionListener {
        public void onItemAction(MultiplayerGameItemView view);
    }

    private ImageView backgroundImage = null;
    private ImageView bikeImage;
    private ImageView avatarImage = null;
    private TextView nameText = null;
    private View playButton = null;
    private View pokeButton = null;
    private View deleteButton = null;
    private TextView buttonCaption = null;
    private TextView statusText = null;
    private View loadingView = null;
    private TextView winCountText = null;
    private TextView lossCountText = null;
    /**
     * Shared by all rows: taken from the first row's inflated avatar image and used by
     * setAvatarImage whenever no bitmap is given.
     */
    private static Drawable defaultAvatar = null;
    private OnItemActionListener playListener = null;
    private OnItemActionListener pokeListener = null;
    private OnItemActionListener deleteListener = null;
    private OnItemActionListener bikeListener = null;
    /**
     * Weak reference to the game last passed to bind, so the row does not keep the game alive;
     * get() may return null once nothing else holds the game, and the field itself stays null
     * until bind runs.
     */
    private WeakReference<MultiplayerGame> multiplayerDataReference = null;

    public MultiplayerGameItemView(Context context, OnItemActionListener playListener, OnItemActionListener pokeListener,
                                   OnItemActionListener deleteListener, OnItemActionListener bikeListener) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the inflated layout to this RelativeLayout, so the findViewById calls below
        // search the row's own children; every lookup must run after this line.
        inflater.inflate(R.layout.multiplayer_game_item_view, this);
        backgroundImage = findViewById(R.id.MultiplayerItem_Background_Image);
        avatarImage = findViewById(R.id.MultiplayerItem_Avatar_Image);
        nameText = findViewById(R.id.MultiplayerItem_Name_Text);
        winCountText = findViewById(R.id.MultiplayerItem_Win_Count);
        lossCountText = findViewById(R.id.MultiplayerItem_Losses_Count);
        statusText = findViewById(R.id.MultiplayerItem_Status_Text);
        pokeButton = findViewById(R.id.MultiplayerItem_Button_Poke);
        deleteButton = findViewById(R.id.MultiplayerItem_Button_Delete);
        buttonCaption = findViewById(R.id.MultiplayerItem_Button_TextCaption);
        loadingView = findViewById(R.id.MultiplayerItem_Status_Loading);
        this.bikeImage = findViewById(R.id.MultiplayerItem_Bike);
        // Only the first row constructed captures the layout's avatar drawable, before any bitmap
        // replaces it; later rows reuse that same drawable.
        if (MultiplayerGameItemView.defaultAvatar==null)
            MultiplayerGameItemView.defaultAvatar = this.avatarImage.getDrawable();

        this.playListener = playListener;
        this.pokeListener = pokeListener;
        this.deleteListener = deleteListener;
        this.bikeListener = bikeListener;
        playButton = (View) findViewById(R.id.MultiplayerItem_Button_Play);
        // Play, poke and delete listeners are invoked on a background thread
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at tap time and the callback runs on a new thread
                // rather than the UI thread, so a handler that changes views must post that work
                // back to the main thread.
                if (MultiplayerGameItemView.this.playListener!=null) {
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            MultiplayerGameItemView.this.playListener.onItemAction(MultiplayerGameItemView.this);
                        }
                    };
                    thread.start();
                }
            }
        });
        pokeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MultiplayerGameItemView.this.pokeListener!=null) {
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            MultiplayerGameItemView.this.pokeListener.onItemAction(MultiplayerGameItemView.this);
                        }
                    };
                    thread.start();
                }
            }
        });
        // Hidden until bind calls showDeleteButton, so a row that has never been bound shows no
        // delete control.
        deleteButton.setVisibility(View.GONE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MultiplayerGameItemView.this.deleteListener!=null) {
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            MultiplayerGameItemView.this.deleteListener.onItemAction(MultiplayerGameItemView.this);
                        }
                    };
                    thread.start();
                }
            }
        });

        // Unlike the play, poke and delete buttons, the bike tap calls its listener directly on
        // the UI thread instead of starting a new thread.
        this.bikeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiplayerGameItemView.this.bikeListener.onItemAction(MultiplayerGameItemView.this);
            }
        });
    }

    /**
     * Fills the row from a game and chooses its state. For example, when it is not the player's
     * turn, canPoke returns false and isWaiting is true, the bike is hidden and the waiting text
     * is shown. When it is the player's turn but the game is not loaded, the bike is shown with
     * the loading view instead of the play button. The delete button is made visible on every
     * bind.
     */
    public void bind(MultiplayerGame multiplayerGame, ItemPosition itemPosition, MultiplayerManager multiplayerManager){
        multiplayerDataReference = new WeakReference<MultiplayerGame>(multiplayerGame);
        setWinLossCounts(multiplayerGame.getPlayerWins(), multiplayerGame.getOpponentWins());
        setFriendName(multiplayerGame.getOpponentName() + " ");
        showDeleteButton();
        if (multiplayerGame.isPlayerTurn()) {
            setBikeImage(multiplayerGame.getOpponentBikeType());
            if (multiplayerGame.isLoaded()) {
                showPlayState();
            } else {
                showLoadingState();
            }
        } else {
            setBikeImage(null);
            // Poke availability is checked before isWaiting, so a game that can be poked shows the
            // poke button even if it is also waiting.
            if (multiplayerManager.canPoke(this.getContext(), multiplayerGame)) {
                showPokeState();
            } else if (multiplayerGame.isWaiting()) {
                showWaitingState();
            } else {
                showPendingState();
            }
        }
    }

    /**
     * A null type hides the bike image and passes resource 0; a non-null type shows the image
     * resource that type returns.
     */
    private void setBikeImage(Bike.BikeType bikeType) {
        int bikeRes = 0;
        if (bikeType!=null){
            bikeRes = bikeType.getImageRes();
            this.bikeImage.setVisibility(VISIBLE);
        }
        else{
            this.bikeImage.setVisibility(GONE);
        }
        this.bikeImage.setImageResource(bikeRes);
    }

    public enum ItemPosition {
        TOP,
        MIDDLE,
        BOTTOM,
        SINGLE
    }

    public WeakReference<MultiplayerGame> getMultiplayerDataReference() {
        return multiplayerDataReference;
    }

    private void setFriendName(String friendName) {
        nameText.setText(CollationKeyFactory.abbreviateLastName(friendName));
    }

    /**
     * A null bitmap restores the shared default drawable, so a row rebound to a player without an
     * avatar does not keep the previous player's picture.
     */
    public void setAvatarImage(Bitmap avatarBitmap){
        if (avatarBitmap!=null)
            avatarImage.setImageBitmap(avatarBitmap);
        else
            this.avatarImage.setImageDrawable(MultiplayerGameItemView.defaultAvatar);
    }

    /**
     * Negative counts are shown as a dash, and other counts get a space on each side, so 7 wins
     * shows as " 7 " and -1 shows as "-".
     */
    private void setWinLossCounts(int winCount, int lossCount) {
        if (winCount>=0)
            winCountText.setText(" " + Integer.toString(winCount) + " ");
        else
            winCountText.setText("-");

        if (lossCount>=0)
            lossCountText.setText(" " + Integer.toString(lossCount) + " ");
        else
            lossCountText.setText("-");
    }

    /**
     * Sets the caption text but leaves it hidden; only the play button is visible, while the poke
     * button, status text and loading view are gone.
     */
    private void showPlayState() {
        buttonCaption.setVisibility(View.GONE);
        buttonCaption.setText("PLAY ");
        playButton.setVisibility(View.VISIBLE);
        pokeButton.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    private void showPokeState() {
        buttonCaption.setVisibility(View.GONE);
        buttonCaption.setText("POKE ");
        playButton.setVisibility(View.GONE);
        pokeButton.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Public, unlike the other states, so callers can switch a row to waiting outside bind; the
     * status text comes from the string resource.
     */
    public void showWaitingState() {
        buttonCaption.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        pokeButton.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(getResources().getString(R.string.MultiplayerItem_Status_Waiting));
        loadingView.setVisibility(View.GONE);
    }

    private void showDeleteButton(){
        deleteButton.setVisibility(View.VISIBLE);
    }

    /**
     * Used when it is the player's turn but the game is not yet loaded; it hides every control
     * except the loading view.
     */
    private void showLoadingState() {
        buttonCaption.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        pokeButton.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Fallback used when it is not the player's turn, poking is not allowed and the game is not
     * waiting.
     */
    private void showPendingState() {
        buttonCaption.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        pokeButton.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(getResources().getString(R.string.MultiplayerItem_Status_Pending));
        loadingView.setVisibility(View.GONE);
    }
}
