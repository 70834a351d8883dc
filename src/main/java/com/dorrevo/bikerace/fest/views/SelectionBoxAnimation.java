/*
 * Presents ten animated boxes, lets the player open one to reveal a prize, and then reveals what
 * the other boxes hold. A caller first runs setupWithPrize or setupWithReward, which restore or
 * reset the record of opened boxes and prepare frames and prize icons through showBoxes, then
 * setDismissListener, which shows the view and arms the first tap. Every tap goes through
 * boxClickListener to the one-shot pendingClick. That is first boxSelectListener, which opens the
 * tapped box. The open-box view's onOpened then runs revealPrizes, which after a delay arms
 * continueListener to dismiss. Opened box indices are kept in SharedPreferences as a
 * semicolon-separated string, so a later setup can show them as already open.
 */
package com.dorrevo.bikerace.fest.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.Bike.BikeType;
import com.dorrevo.bikerace.activities.TypefaceApplier;
import com.dorrevo.bikerace.fest.Eligibility;
import com.dorrevo.bikerace.fest.FestBikeLevel.FestDefinition;
import com.dorrevo.bikerace.fest.FestBikePart;
import com.dorrevo.bikerace.fest.FestManager2;
import com.dorrevo.bikerace.fest.FestUtils;
import com.dorrevo.engine.storage.PrefsCommitter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class SelectionBoxAnimation extends RelativeLayout {

	/**
	 * Parallel to prizeIds: index i in both arrays names a box and the prize drawn under it, and
	 * boxIds' length sizes the view and animation arrays below.
	 */
	private final static int[] boxIds = new int[] { R.id.Fest_Box_Selection_Box_1, R.id.Fest_Box_Selection_Box_2,
	        R.id.Fest_Box_Selection_Box_3, R.id.Fest_Box_Selection_Box_4, R.id.Fest_Box_Selection_Box_5,
	        R.id.Fest_Box_Selection_Box_6, R.id.Fest_Box_Selection_Box_7, R.id.Fest_Box_Selection_Box_8,
	        R.id.Fest_Box_Selection_Box_9, R.id.Fest_Box_Selection_Box_10, };
	private final static int[] prizeIds = new int[] { R.id.Fest_Box_Selection_Box_Prize_1,
	        R.id.Fest_Box_Selection_Box_Prize_2, R.id.Fest_Box_Selection_Box_Prize_3,
	        R.id.Fest_Box_Selection_Box_Prize_4, R.id.Fest_Box_Selection_Box_Prize_5,
	        R.id.Fest_Box_Selection_Box_Prize_6, R.id.Fest_Box_Selection_Box_Prize_7,
	        R.id.Fest_Box_Selection_Box_Prize_8, R.id.Fest_Box_Selection_Box_Prize_9,
	        R.id.Fest_Box_Selection_Box_Prize_10, };

	private SharedPreferences prefs = null;

	private View boxContainer;
	/**
	 * Index of the box opened last; revealPrizes skips its animation because openSelectedBox has
	 * already started it.
	 */
	int selectedIndex = 0;
	private ImageView[] boxViews = new ImageView[boxIds.length];
	private AnimationDrawable[] boxAnimations = new AnimationDrawable[boxIds.length];
	private ImageView[] prizeViews = new ImageView[prizeIds.length];
	/**
	 * Indices of opened boxes, in opening order, mirrored in prefs; showBoxes draws them on their
	 * last frame and revealPrizes keeps their prizes out of the random hiding.
	 */
	private ArrayList<Integer> openedBoxes = new ArrayList<Integer>();
	private OpenBoxAnimationView openBoxView;

	private DismissListener dismissListener;
	/**
	 * One-shot handler for the next tap; boxClickListener clears it after use, so extra taps do
	 * nothing until the next stage arms it again.
	 */
	private OnClickListener pendingClick;

	private TextView titleText;
	private TextView footerText;

	private FestBikePart reward;
	private Bike.BikeType opponent;
	/**
	 * Stored by showBoxes so the delayed step in revealPrizes can count how many prizes to hide.
	 */
	private int remainingPrizes;
	private boolean prizeRevealed;

	private OnClickListener boxClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The handler runs before the field is cleared, so a handler that arms the next stage
			// is overwritten by the null. That is why revealPrizes sets continueListener later,
			// from its delayed runnable.
			if (pendingClick != null) {
				pendingClick.onClick(v);
				pendingClick = null;
			}
		}
	};

	private OnClickListener boxSelectListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			for (int i = 0; i < boxViews.length; i++) {
				// Only a box not yet opened can be chosen, so a tap on an opened box is ignored.
				if (boxViews[i] == v && !openedBoxes.contains(i)) {
					selectedIndex = i;
					openSelectedBox();
				}
			}
		}
	};

	private OnClickListener continueListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Removes the whole-view listener that revealPrizes set, so taps after dismissal reach
			// nothing.
			setOnClickListener(null);
			dismiss();

		}
	};

	private OpenBoxAnimationView.OpenBoxListener openBoxListener = new OpenBoxAnimationView.OpenBoxListener() {

		@Override
		public void onOpened() {
			revealPrizes();
		}

		@Override
		public void setContinueListener(OnClickListener listener) {
			// clickListenerSetter is only set in setDismissListener, so before that call the
			// continue listener offered by the open-box view is dropped.
			if (clickListenerSetter != null) {
				clickListenerSetter.setListener(listener);
			}
		}
	};

	public SelectionBoxAnimation(Context context) {
		this(context, null);
	}

	public SelectionBoxAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Opened-box indices live in this private prefs file under one key shared by
		// restoreOpenedBoxes and openSelectedBox.
		prefs = context.getSharedPreferences("com.dorrevo.bikerace.selectionbox", Context.MODE_PRIVATE);

		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.fest_box_selection, this);

		boxContainer = findViewById(R.id.Fest_Box_Selection_Box_Container);

		openBoxView = (OpenBoxAnimationView) findViewById(R.id.Fest_Box_Selection_Open_Box);

		titleText = (TextView) findViewById(R.id.Fest_Box_Selection_Title);
		footerText = (TextView) findViewById(R.id.Fest_Box_Selection_Footer);

		// Each box starts routed through boxClickListener; its drawable must be an
		// AnimationDrawable or the cast throws.
		for (int i = 0; i < boxIds.length; i++) {
			boxViews[i] = (ImageView) findViewById(boxIds[i]);
			boxViews[i].setOnClickListener(boxClickListener);
			boxAnimations[i] = (AnimationDrawable) boxViews[i].getDrawable();
		}

		for (int i = 0; i < prizeIds.length; i++) {
			prizeViews[i] = (ImageView) findViewById(prizeIds[i]);
		}

		TypefaceApplier.applyFontsWithSpacing(getContext(), this);
	}

	/**
	 * With restore true, parses the stored string: "3;7;" splits into "3" and "7" because
	 * String.split drops the trailing empty token. Boxes 3 and 7 are then marked opened and lose
	 * their listener. With restore false, clears the list and the stored string and reattaches the
	 * listener to every box.
	 */
	private void restoreOpenedBoxes(boolean restore) {
		if (restore) {
			openedBoxes.clear();
			String indices = prefs.getString("Z8MKJ", "");
			String tokens[] = indices.split(";");
			for (int i = 0; i < tokens.length && indices.length() > 0; i++) {
				int index = Integer.parseInt(tokens[i]);
				openedBoxes.add(index);
				boxViews[index].setOnClickListener(null);
			}
		} else {
			openedBoxes.clear();
			prefs.edit().putString("Z8MKJ", "").apply();
			PrefsCommitter.commit(prefs);
			for (int i = 0; i < boxIds.length; i++) {
				boxViews[i].setOnClickListener(boxClickListener);
			}
		}
	}

	/**
	 * value is the prize's base value, or 0 with no prize, and picks the box art. renderPrize true
	 * means the prize was already revealed, so the open-box view is set up empty and showBoxes is
	 * told so.
	 */
	public void setupWithPrize(FestDefinition prize, int remainingPrizes, boolean renderPrize, boolean restoreBoxes) {
		restoreOpenedBoxes(restoreBoxes);
		int value = 0;
		if (prize != null)
			value = prize.getBaseValue();

		if (renderPrize || prize == null) {
			openBoxView.setupEmpty(value);
		} else {
			openBoxView.setup(prize);
		}

		showBoxes(value, prize != null ? prize.getBike() : null, null, remainingPrizes, renderPrize);
	}

	/**
	 * value is the reward's price when there is a reward, otherwise the price of the blend for the
	 * opponent, and 0 when both are null. renderReward true sets up an empty open box, the same
	 * way setupWithPrize does.
	 */
	public void setupWithReward(FestBikePart reward, BikeType opponent, int remainingPrizes, boolean renderReward,
	        boolean restoreBoxes) {
		restoreOpenedBoxes(restoreBoxes);

		Eligibility nextBlend = FestManager2.getInstance().getBlends();
		int value = 0;
		if (opponent != null || reward != null) {
			value = reward != null ? reward.getPrice() : nextBlend.getDefinition(opponent).getBaseValue();
		}

		if (renderReward) {
			openBoxView.setupEmpty(value);
		} else {
			openBoxView.setupReward(reward, opponent);
		}

		showBoxes(value, opponent, reward, remainingPrizes, renderReward);
	}

	/**
	 * Besides storing the callbacks, shows the view and arms boxSelectListener as the first
	 * pending click; without this call pendingClick stays null and box taps do nothing.
	 */
	public void setDismissListener(DismissListener listener, ClickListenerSetter clickListenerSetter,
	        boolean forcePlayTransition) {
		dismissListener = listener;
		this.clickListenerSetter = clickListenerSetter;
		setVisibility(View.VISIBLE);

		pendingClick = boxSelectListener;
	}

	/**
	 * cardType is the value from the setup methods. The box art uses the alternative frame set
	 * only when there is no reward and the prize has not been revealed.
	 */
	private void showBoxes(int cardType, BikeType opponent, FestBikePart reward, int remainingPrizes,
	        boolean prizeWasRevealed) {
		this.opponent = opponent;
		this.reward = reward;
		this.remainingPrizes = remainingPrizes;
		this.prizeRevealed = prizeWasRevealed;

		openBoxView.setVisibility(View.GONE);
		titleText.setVisibility(View.VISIBLE);
		footerText.setVisibility(View.VISIBLE);
		boxContainer.setVisibility(View.VISIBLE);

		titleText.setText(getContext().getString(R.string.Fest_Box_Selection_Title));
		footerText.setText(getContext().getString(R.string.Fest_Box_Selection_Footer, remainingPrizes));

		int box = OpenBoxAnimationView.frameRes(cardType, reward == null && !prizeWasRevealed);
		for (int i = 0; i < boxViews.length; ++i) {
			boxViews[i].setVisibility(View.VISIBLE);
			boxViews[i].setImageResource(box);
			// setImageResource replaces the drawable, so the AnimationDrawable cached in the
			// constructor is stale and is fetched again.
			boxAnimations[i] = ((AnimationDrawable) boxViews[i].getDrawable());
			boxAnimations[i].setVisible(true, false);
			// Stopped boxes show frame 0 if unopened or the final frame if opened: with 6 frames
			// an opened box shows frame 5.
			boxAnimations[i].stop();

			if (!openedBoxes.contains(i)) {
				boxAnimations[i].selectDrawable(0);
			} else {
				boxAnimations[i].selectDrawable(boxAnimations[i].getNumberOfFrames() - 1);
			}
		}

		for (int i = 0; i < prizeViews.length; ++i) {
			prizeViews[i].setVisibility(View.INVISIBLE);
			// All prize views get the same image: the opponent's card icon when there is no
			// reward (none when there is no opponent either), otherwise the reward's level thumbnail.
			if (reward == null) {
				prizeViews[i].setImageResource(opponent != null ? FestUtils.cardIconRes(opponent) : 0);
			} else {
				prizeViews[i].setImageResource(FestUtils.getPartIconRes(reward.getBike(), reward.getDefinition()));
			}
		}
	}

	/**
	 * Hides boxes and prizes and shows placeholder texts until a setup method calls showBoxes,
	 * which makes them visible again.
	 */
	public void showLoading() {
		openBoxView.setVisibility(View.GONE);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(" Loading... ");
		footerText.setVisibility(View.VISIBLE);
		footerText.setText(" Please wait ");
		boxContainer.setVisibility(View.INVISIBLE);

		for (int i = 0; i < boxViews.length; ++i) {
			boxViews[i].setVisibility(View.INVISIBLE);
		}

		for (int i = 0; i < prizeViews.length; ++i) {
			prizeViews[i].setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Hides the title, footer and grid while the open-box view plays, and starts the chosen box's
	 * animation underneath it.
	 */
	private void openSelectedBox() {
		titleText.setVisibility(View.INVISIBLE);
		footerText.setVisibility(View.INVISIBLE);
		boxContainer.setVisibility(View.INVISIBLE);

		// Bounds check so an out-of-range index still shows the open-box view without touching the
		// arrays.
		if (selectedIndex >= 0 && selectedIndex < boxAnimations.length) {
			boxAnimations[selectedIndex].start();
			boxViews[selectedIndex].setOnClickListener(null);

			openedBoxes.add(selectedIndex);
			// The prize under the chosen box is shown only if it was not already revealed.
			if (!prizeRevealed)
				prizeViews[selectedIndex].setVisibility(View.VISIBLE);
			// Appends "index;" to the stored string, e.g. "3;" becomes "3;7;", the format
			// restoreOpenedBoxes parses.
			String indices = prefs.getString("Z8MKJ", "");
			prefs.edit().putString("Z8MKJ", indices + selectedIndex + ";").apply();
			PrefsCommitter.commit(prefs);
		}

		openBoxView.setVisibility(View.VISIBLE);
		// The listener's onOpened leads to revealPrizes, and its setContinueListener call is
		// passed on to clickListenerSetter.
		openBoxView.setOpenBoxListener(openBoxListener);
	}

	private ClickListenerSetter clickListenerSetter;

	/**
	 * Plays every other box's opening animation and, after 600 ms, shows the unopened boxes'
	 * prizes, then randomly hides enough of them to leave only remainingPrizes prizes in play.
	 */
	private void revealPrizes() {
		boxContainer.setVisibility(View.VISIBLE);

		for (int i = 0; i < boxAnimations.length; ++i) {
			if (i != selectedIndex) {
				boxAnimations[i].start();
			}
		}

		// Listeners return to all boxes, but pendingClick is null here, so taps do nothing until
		// the delayed runnable arms continueListener.
		for (int i = 0; i < boxIds.length; i++) {
			boxViews[i].setOnClickListener(boxClickListener);
		}

		int delay = 600;
		boxViews[0].postDelayed(new Runnable() {

			@Override
			public void run() {
				// With 10 prize views, 4 remainingPrizes and 2 opened boxes this gives 4, or 5
				// when the prize was not already revealed. Of the 8 unopened candidates, 5 are
				// then hidden at random.
				int emptyBoxes = (prizeViews.length - remainingPrizes) - openedBoxes.size();

				if (!prizeRevealed)
					emptyBoxes += 1;

				for (int i = 0; i < prizeViews.length; i++) {
					if (!openedBoxes.contains(i)) {
						prizeViews[i].setVisibility(View.VISIBLE);
					}
				}

				// A LinkedList copy, so opened prizes can be removed by object and random picks
				// removed by index.
				List<ImageView> candidates = new LinkedList<ImageView>(Arrays.asList(prizeViews));
				for (int i = 0; i < openedBoxes.size(); i++) {
					candidates.remove(prizeViews[openedBoxes.get(i)]);
				}

				Random random = new Random();
				int prizesLeft = emptyBoxes;
				while (prizesLeft > 0 && candidates.size() > 0) {
					ImageView v = candidates.remove(random.nextInt(candidates.size()));
					v.setVisibility(View.INVISIBLE);
					prizesLeft -= 1;
				}
				// The whole view becomes clickable, so a tap anywhere runs continueListener.
				setOnClickListener(boxClickListener);
				pendingClick = continueListener;
			}
		}, delay);
	}

	private void dismiss() {
		setVisibility(View.GONE);
		if (dismissListener != null) {
			dismissListener.onDismiss();
		}
	}

	public interface DismissListener {
		void onDismiss();
	}

	public interface ClickListenerSetter {
		void setListener(OnClickListener listener);
	}
}
