/*
 * Runs the machine tab. Its one visible button shows the loading overlay and asks FestManager2's
 * spins to spin, with this screen as the listener. Each of the three answers posts its work to the
 * UI thread through ActionCallback and hides the overlay first. Then it does one of three things:
 * opens the box that was won, offers the gems still missing, or shows the offline dialog. Once a
 * box is opened, the tournaments data gets a listener that refreshes the activity's top bar when
 * it reports an update.
 */
package com.dorrevo.bikerace.fest.modes;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorrevo.bikerace.activities.FestActivity;
import com.dorrevo.bikerace.dialogs.ConfirmDialog;
import com.dorrevo.bikerace.fest.FestBikeLevel;
import com.dorrevo.bikerace.fest.FestBikePart;
import com.dorrevo.bikerace.fest.FestData;
import com.dorrevo.bikerace.fest.FestManager2;
import com.dorrevo.bikerace.fest.FestSpins;
import com.dorrevo.bikerace.fest.views.OpenBoxAnimationView;
import com.fastmotorrace.xgame.R;

/**
 * The machine tab: a spin for gems opens the box of the bike or part it wins.
 */
public class FestMachineMode extends ModeScreen implements FestSpins.SpinListener {

    public FestMachineMode(FestActivity activity, ModeContext context) {
        super(activity, context);
    }

    @Override
    protected void bindViews() {
        TextView spin = (TextView) rootView.findViewById(R.id.Fest_Mode_Button);
        spin.setText(R.string.Fest_Machine_Spin);
        spin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay stays up until spin answers through onSpun, onNotEnoughGems or
                // onSpinFailed, each of which hides it.
                activity.setLoadingVisible(true);
                FestManager2.getInstance().getSpins().spin(FestMachineMode.this);
            }
        });
        // The shared fest_mode_buttons layout has two buttons, and the machine uses only the
        // first.
        rootView.findViewById(R.id.Fest_Mode_Button_2).setVisibility(View.GONE);
    }

    @Override
    public void onSpun(final FestBikeLevel.FestDefinition bike, final FestBikePart part) {
        new ActionCallback.Action() {
            @Override
            public void perform() {
                activity.setLoadingVisible(false);
                OpenBoxAnimationView.OpenBoxListener opened = new OpenBoxAnimationView.OpenBoxListener() {
                    @Override
                    public void onOpened() {
                        // Replaces the tournaments data's listener: only an update refreshes the
                        // top bar, while no change and errors are ignored.
                        FestManager2.getInstance().getTournaments().setListener(new FestData.RefreshListener() {
                            @Override
                            public void onUpdated() {
                                activity.refreshTopBar();
                            }

                            @Override
                            public void onNoChange() {
                            }

                            @Override
                            public void onError() {
                            }
                        });
                    }

                    @Override
                    public void setContinueListener(View.OnClickListener listener) {
                    }
                };
                // A non-null bike opens that bike's box. Otherwise the part's box is opened for
                // part.getBike(), so part must not be null when bike is.
                if (bike != null) {
                    activity.showOpenBox(bike, opened);
                } else {
                    activity.showOpenBoxFor(part, part.getBike(), opened);
                }
            }
        }.post();
    }

    @Override
    public void onNotEnoughGems() {
        new ActionCallback.Action() {
            @Override
            public void perform() {
                activity.setLoadingVisible(false);
                // The gem count is read when the posted action runs. With 12 gems the dialog
                // reports 20 - 12 = 8 missing, and confirming it opens the shop.
                context.showNotEnoughGems(FestMachineMode.SPIN_PRICE - FestManager2.getInstance().getTournaments().getGems());
            }
        }.post();
    }

    @Override
    public void onSpinFailed() {
        new ActionCallback.Action() {
            @Override
            public void perform() {
                activity.setLoadingVisible(false);
                // No listener is passed, so confirming the offline dialog starts nothing from this
                // screen.
                new ConfirmDialog(activity, activity.getString(R.string.Fest_Offline_Text), activity.getString(R.string.General_OK), null).show();
            }
        }.post();
    }

    /**
     * What a spin costs, as the machine's button says.
     */
    static final int SPIN_PRICE = 20;

    /**
     * There is nothing to fill from data, so the call from createView and ModeContext.refresh has
     * no effect here.
     */
    @Override
    public void restoreState(Bundle data) {
    }

    @Override
    protected String getTitle() {
        return activity.getString(R.string.Fest_TabMachine);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fest_mode_buttons;
    }

    @Override
    protected boolean isTabbed() {
        return true;
    }
}
