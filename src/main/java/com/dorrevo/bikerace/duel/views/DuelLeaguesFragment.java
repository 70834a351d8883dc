/*
 * Shows the duel leagues as a horizontal strip of icons with a detail panel for the selected
 * league, and coloured lights that keep spinning behind a large league image. onCreateView binds
 * the views, fills the strip from the duel manager's league list, starts the light animations and,
 * just before the first draw, selects the player's current league. Every selection change ends in
 * iconClickListener, whether it comes from a tap, the left or right arrow, or the first-draw hook.
 * That listener restyles the strip, updates selectedIndex and calls showLeague to refill and
 * recolour the panel. The back button and onLoadData both put returnFragment, built from the
 * fragment arguments, into the duel root container.
 */
package com.dorrevo.bikerace.duel.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.activities.ActivityExtras;
import com.dorrevo.bikerace.activities.BaseFacebookFragment;
import com.dorrevo.bikerace.activities.BikeRaceApplication;
import com.dorrevo.bikerace.activities.BitmapCache;
import com.dorrevo.bikerace.duel.DuelManager;
import com.dorrevo.bikerace.duel.DuelManager2;
import com.dorrevo.bikerace.duel.model.DuelLeague;

import java.util.ArrayList;

/**
 * Of the callbacks overridden after getBackgroundType, only onLoadData and closeDuel do anything;
 * the others are empty or return false.
 */
public class DuelLeaguesFragment extends BaseFacebookFragment implements DuelManager2.DuelFragmentListener {


    private DuelManager2 duelManager;

    /**
     * Created once in onCreateView from the duel screen named in the arguments, then reused by the
     * back button and onLoadData.
     */
    private BaseFacebookFragment returnFragment;
    /**
     * Kept in the same order as the icon strip, so the league at list index n owns icon child 2n
     * of iconList.
     */
    private ArrayList<DuelLeague> leagueItems;
    /**
     * Index into leagueItems, not a child index of iconList; multiply by 2 to reach the league's
     * icon view.
     */
    private int selectedIndex;
    private LinearLayout iconList;
    private ImageView background;
    private TextView descriptionTitle;
    private TextView descriptionTrophyValue;
    private TextView descriptionCoinValue;
    private TextView descriptionText;
    private ImageView mainImage;
    private ImageView lightBig;
    private ImageView lightMedium;
    private ImageView lightSmall;
    private ImageView navigationButtonLeft;
    private ImageView navigationButtonRight;
    /**
     * Kept so onDestroyView can cancel the infinitely repeating light animators, which would
     * otherwise keep running after the view is gone.
     */
    private AnimatorSet lightsAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.duel_leagues_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        // An Exception while building the screen is reported and the activity backs out of it; an
        // Error is reported and then rethrown.
        try {

            duelManager = DuelManager.getInstance().getDuelManager();
            // League ids are used as 1-based positions in getLeagues, so id 3 selects index 2,
            // whose icon is child 4.
            selectedIndex = duelManager.getCurrentLeague().getId() - 1;
            ActivityExtras.ExtrasReader extras = new ActivityExtras.ExtrasReader(getArguments());
            returnFragment = extras.getDuelFragment().createScreen();

            baseActivity2.setDefaultLayoutFont(rootView.findViewById(R.id.Duel_Leagues_Root));
            rootView.findViewById(R.id.Duel_Leagues_Header_BackButton).setOnClickListener(backClickListener);
            // Must run before populateIcons and startAnimations, which use iconList and the light
            // views that it looks up.
            performFacebookLogin();
            populateIcons();
            startAnimations();
            // The initial selection waits for the first pre-draw because iconClickListener shifts
            // the neighbouring gaps by getWidth, which is zero before layout.
            rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    iconClickListener.onClick(iconList.getChildAt(selectedIndex * 2));
                    // Removed after one run so that it fires only for the first frame; returning
                    // false cancels this frame, so the next one is drawn with the selection
                    // already applied.
                    rootView.getViewTreeObserver().removeOnPreDrawListener(this);
                    return false;
                }
            });
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onCreate", e);
            // baseActivity2 can still be null if the failure happened early, so backing out is
            // only attempted when it is set.
            if (baseActivity2 != null)
                baseActivity2.onBackPressed();
        } catch (Error e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onCreate", e);
            throw e;
        }
        return rootView;
    }

    @Override
    public void onStart() {
        try {
            super.onStart();
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onStart", e);
        } catch (Error e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onStart", e);
            throw e;
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            BikeRaceApplication application = (BikeRaceApplication) baseActivity2.getApplication();
            // Music only starts here when the activity window has focus; onLoginStateChanged
            // starts it after a login.
            if (baseActivity2.hasWindowFocus()) {
                application.getSoundtrackController().play();
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onResume", e);
        } catch (Error e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onResume", e);
            throw e;
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onPause", e);
        } catch (Error e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onPause", e);
            throw e;
        }
    }

    @Override
    public void onStop() {
        try {
            super.onStop();
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onStop", e);
        } catch (Error e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onStop", e);
            throw e;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // The null check covers the case where onCreateView failed before startAnimations assigned
        // the set.
        if (lightsAnimation != null) {
            lightsAnimation.cancel();
            lightsAnimation = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onDestroy", e);
        } catch (Error e) {
            ErrorReporter.getInstance().reportError(this.getClass().getName(), "onDestroy", e);
            throw e;
        }
    }

    @Override
    public void onLoginStateChanged(boolean login) {
        if (baseActivity2 != null) {
            // Plays the soundtrack only for a login, and only while the activity is resumed.
            if (baseActivity2.isActivityResumed()) {
                if (login) {
                    BikeRaceApplication application = (BikeRaceApplication) baseActivity2.getApplication();
                    application.getSoundtrackController().play();
                }
            }
        }
    }

    /**
     * Looks up every view this screen uses and wires the two arrow buttons; it makes no other
     * calls.
     */
    private void performFacebookLogin() {
        iconList = (LinearLayout) rootView.findViewById(R.id.Duel_Leagues_IconList);

        background = (ImageView) rootView.findViewById(R.id.Duel_Leagues_Background);

        descriptionTitle = (TextView) rootView.findViewById(R.id.Duel_Leagues_DescriptionTitle);
        descriptionTrophyValue = (TextView) rootView.findViewById(R.id.Duel_Leagues_DescriptionTrophyValue);
        descriptionCoinValue = (TextView) rootView.findViewById(R.id.Duel_Leagues_DescriptionCoinValue);
        descriptionText = (TextView) rootView.findViewById(R.id.Duel_Leagues_DescriptionText);

        mainImage = (ImageView) rootView.findViewById(R.id.Duel_Leagues_MainImage);

        lightBig = (ImageView) rootView.findViewById(R.id.Duel_Leagues_LightBig);
        lightMedium = (ImageView) rootView.findViewById(R.id.Duel_Leagues_LightMedium);
        lightSmall = (ImageView) rootView.findViewById(R.id.Duel_Leagues_LightSmall);

        navigationButtonLeft = (ImageView) rootView.findViewById(R.id.Duel_Leagues_NavigationButtonLeft);
        navigationButtonRight = (ImageView) rootView.findViewById(R.id.Duel_Leagues_NavigationButtonRight);

        navigationButtonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps from the first league to the last: with 4 leagues, index 0 becomes 3,
                // which is shown by child 6.
                selectedIndex--;
                if (selectedIndex < 0) {
                    selectedIndex = leagueItems.size() - 1;
                }
                iconClickListener.onClick(iconList.getChildAt(selectedIndex * 2));
            }
        });

        navigationButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex++;
                // The modulo wraps past the end: with 4 leagues, 3 + 1 = 4 becomes 0.
                selectedIndex = selectedIndex % leagueItems.size();
                iconClickListener.onClick(iconList.getChildAt(selectedIndex * 2));
            }
        });
    }

    /**
     * Interleaves icons and gap views so that leagues sit at even child indexes: 3 leagues give
     * icon, gap, icon, gap, icon, which is 5 children, with no gap after the last icon.
     */
    private void populateIcons() {
        leagueItems = DuelManager.getInstance().getDuelManager().getLeagues();
        for (int i = 0; i < leagueItems.size(); ++i) {
            ImageView iconView = createIconView(leagueItems.get(i).getIcon(baseActivity2));
            iconList.addView(iconView);

            if (i + 1 < leagueItems.size()) {
                ImageView gap = createGapView();
                iconList.addView(gap);
            }
        }
    }

    private ImageView createIconView(Drawable icon) {
        // getDimension returns pixels as a float, and the cast truncates them.
        int width = (int) baseActivity2.getResources().getDimension(R.dimen.Duel_Leagues_IconItem_Width);
        int height = (int) baseActivity2.getResources().getDimension(R.dimen.Duel_Leagues_IconItem_Height);

        ImageView iconView = new ImageView(baseActivity2);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        iconView.setLayoutParams(layoutParams);

        iconView.setImageDrawable(icon);

        iconView.setBackground(ContextCompat.getDrawable(baseActivity2, R.drawable.duel_leagues_item_default_background));

        // A tap passes the icon view itself, which iconClickListener then matches by identity.
        iconView.setOnClickListener(iconClickListener);
        return iconView;
    }

    /**
     * Restyles the whole strip around the clicked child. Every child is first reset to unscaled
     * and unshifted. The clicked child gets the selected background at 1.24x, and the gap on each
     * side shrinks to 70% width and slides 15% of its width away from it. The clicked view is
     * expected to be an icon at an even index.
     */
    private final View.OnClickListener iconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            for (int i = 0; i < iconList.getChildCount(); ++i) {
                View child = iconList.getChildAt(i);
                child.setScaleX(1f);
                child.setScaleY(1f);
                child.setTranslationX(0);
                if (child == view) {
                    child.setBackground(ContextCompat.getDrawable(baseActivity2, R.drawable.duel_leagues_item_selected_background));
                    child.setScaleX(1.24f);
                    child.setScaleY(1.24f);

                    // Maps the child index back to a league, for example child 4 to league 2.
                    selectedIndex = i / 2;
                    showLeague(leagueItems.get(selectedIndex));

                    // The left gap was already reset earlier in this same loop, so shrinking it
                    // here is not undone.
                    if (i - 1 >= 0) {
                        View left = iconList.getChildAt(i - 1);
                        left.setTranslationX(-left.getWidth() * 0.15f);
                        left.setScaleX(.7f);
                    }

                    if (i + 1 < iconList.getChildCount()) {
                        View right = iconList.getChildAt(i + 1);
                        right.setTranslationX(+right.getWidth() * 0.15f);
                        right.setScaleX(.7f);
                        // skip the right neighbour so its shrink is not reset by the next iteration
                        ++i;
                    }
                } else if (i % 2 == 0) {
                    // Only even children are icons; gaps keep the translucent fill from
                    // createGapView and never get an icon background.
                    child.setBackground(ContextCompat.getDrawable(baseActivity2, R.drawable.duel_leagues_item_default_background));
                }
            }
        }
    };

    /**
     * Builds a bar 2 dp high that separates icons; its width comes from the gap dimension and its
     * fill is translucent white.
     */
    private ImageView createGapView() {
        int width = (int) baseActivity2.getResources().getDimension(R.dimen.Duel_Leagues_IconItem_Gap);
        int height = dpToPx(2);

        ImageView gap = new ImageView(baseActivity2);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        gap.setLayoutParams(layoutParams);
        gap.setBackgroundColor(Color.parseColor("#26FFFFFF"));
        return gap;
    }

    /**
     * Builds five animators on the three light views and plays them together with no end. The big,
     * medium and small lights each turn once every 8, 10 and 16 seconds at constant speed. The
     * small light also pulses its scale to 0.8 over 2 seconds and back again.
     */
    private void startAnimations() {
        // runOnUiThread runs the block at once when called on the UI thread, so lightsAnimation is
        // set before onCreateView returns.
        baseActivity2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(lightBig, "rotation", 0, 360);
                animator1.setDuration(8000);
                animator1.setRepeatMode(ObjectAnimator.RESTART);
                animator1.setRepeatCount(ObjectAnimator.INFINITE);
                animator1.setInterpolator(new com.daasuu.ei.EasingInterpolator(com.daasuu.ei.Ease.LINEAR));

                ObjectAnimator animator2 = ObjectAnimator.ofFloat(lightMedium, "rotation", 0, 360);
                animator2.setDuration(10000);
                animator2.setRepeatMode(ObjectAnimator.RESTART);
                animator2.setRepeatCount(ObjectAnimator.INFINITE);
                animator2.setInterpolator(new com.daasuu.ei.EasingInterpolator(com.daasuu.ei.Ease.LINEAR));

                ObjectAnimator animator3 = ObjectAnimator.ofFloat(lightSmall, "rotation", 0, 360);
                animator3.setDuration(16000);
                animator3.setRepeatMode(ObjectAnimator.RESTART);
                animator3.setRepeatCount(ObjectAnimator.INFINITE);
                animator3.setInterpolator(new com.daasuu.ei.EasingInterpolator(com.daasuu.ei.Ease.LINEAR));

                // With a single target value the animator starts from the view's current scaleX;
                // REVERSE brings the scale back up on each repeat.
                ObjectAnimator animator4 = ObjectAnimator.ofFloat(lightSmall, "scaleX", .8f);
                animator4.setDuration(2000);
                animator4.setRepeatMode(ObjectAnimator.REVERSE);
                animator4.setRepeatCount(ObjectAnimator.INFINITE);
                animator4.setInterpolator(new com.daasuu.ei.EasingInterpolator(com.daasuu.ei.Ease.LINEAR));

                ObjectAnimator animator5 = ObjectAnimator.ofFloat(lightSmall, "scaleY", .8f);
                animator5.setDuration(2000);
                animator5.setRepeatMode(ObjectAnimator.REVERSE);
                animator5.setRepeatCount(ObjectAnimator.INFINITE);
                animator5.setInterpolator(new com.daasuu.ei.EasingInterpolator(com.daasuu.ei.Ease.LINEAR));

                AnimatorSet set = new AnimatorSet();
                set.playTogether(animator1, animator2, animator3, animator4, animator5);
                set.start();
                lightsAnimation = set;
            }
        });
    }

    /**
     * Fills the description panel, then tints the background and two lights from the league
     * colour; a null league leaves everything as it was.
     */
    private void showLeague(DuelLeague league) {
        if (league != null) {
            String color = league.getColor();
            descriptionTitle.setText(league.getName() + " ");
            descriptionTitle.setTextColor(Color.parseColor(color));
            descriptionTrophyValue.setText(league.getMinTrophies() + "+ ");
            descriptionCoinValue.setText(league.getBonus() + " ");
            descriptionText.setText(league.getQuote() + " ");

            // Swaps in a fixed alpha, so a six-digit league colour such as #FF8800 becomes
            // #D9FF8800.
            String backgroundColor = "#D9" + color.substring(1);
            background.setBackgroundColor(Color.parseColor(backgroundColor));

            // Only the medium and small lights are tinted; lightBig keeps its own colours.
            lightMedium.setColorFilter(Color.parseColor(color));
            lightSmall.setColorFilter(Color.parseColor(color));

            mainImage.setImageDrawable(league.getBigIcon(baseActivity2));
        }
    }

    @Override
    public View getContentView() {
        return rootView.findViewById(R.id.Duel_Leagues_Root);
    }

    @Override
    public BitmapCache.BackgroundType getBackgroundType() {
        return BitmapCache.BackgroundType.DUEL;
    }

    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (baseActivity2 != null) {
                baseActivity2.setFragment(R.id.Duel_Root, returnFragment);
            }
        }
    };

    /**
     * Converts dp to whole pixels using the system display density and truncates the result: at
     * density 2.75, 2 dp gives 5.5, which becomes 5.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public void onLoadingStarted() {
    }

    @Override
    public void onLoadingFinished() {
    }

    @Override
    public void onLoadData() {
        // Reuses the back action to leave for returnFragment; that listener never reads the view,
        // so passing null is fine.
        backClickListener.onClick(null);
    }

    @Override
    public void showNoInternetError() {
    }

    /**
     * Assumes the host activity is a DuelActivity; the cast throws if it is not.
     */
    @Override
    public void closeDuel() {
        ((DuelActivity) baseActivity2).showOutdatedDialog();
    }

    @Override
    public boolean processInput(String input) {
        return false;
    }

    @Override
    public boolean isMultiplayerReady() {
        return false;
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public void onGameStart() {
    }

    @Override
    public void onResumeGame() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

}
