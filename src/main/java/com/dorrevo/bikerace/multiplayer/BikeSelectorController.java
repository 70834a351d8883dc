/*
 * Drives a horizontal strip of bike views for multiplayer. It fills the strip from
 * RecentBikesManager's list, highlights one view and scrolls that view to the middle. The views
 * are built once and reused on every refresh, and select finds each one again by an id equal to
 * its bike's ordinal. Both refresh and the view work in select are posted to the scroll view, so
 * they run on its UI thread after pending layout.
 */
package com.dorrevo.bikerace.multiplayer;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.views.MultiplayerEquipedBikeView;

import java.util.ArrayList;
import java.util.List;

public class BikeSelectorController {

    /**
     * Gets the bikes the player tapped while they were locked; taps on unlocked bikes are handled
     * by select instead.
     */
    public interface BikeSelectionListener {
        public void onSelected(Bike.BikeType bikeType);
    }

    private LinearLayout container;
    private HorizontalScrollView scrollView;
    private Context context;
    private RecentBikesManager bikesManager;
    private List<Bike.BikeType> bikes;
    private List<MultiplayerEquipedBikeView> bikeViews;
    /**
     * The view that is highlighted now, kept so the next selection can clear it; null until the
     * first successful select.
     */
    private MultiplayerEquipedBikeView selectedView;
    private BikeSelectionListener listener;

    public BikeSelectorController(HorizontalScrollView scrollView, Context context) {
        this.scrollView = scrollView;
        this.container = (LinearLayout) scrollView.findViewById(R.id.Multiplayer_EquippedBike_Container);
        this.context = context;
        bikesManager = RecentBikesManager.getInstance();
        bikes = bikesManager.getBikes();
        bikeViews = new ArrayList<MultiplayerEquipedBikeView>();

        // getBikes returns at most six recent or current bikes plus up to three default bikes, so
        // nine reusable views cover every index refresh reads.
        for (int i = 0; i < 9; i++) {
            MultiplayerEquipedBikeView bikeView = new MultiplayerEquipedBikeView(context);
            bikeViews.add(bikeView);
        }
    }

    public void refresh() {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                bikes = bikesManager.getBikes();
                // Clearing first lets the same view objects be added again in the new order.
                container.removeAllViews();

                for (int i = 0; i < bikes.size(); i++) {
                    final Bike.BikeType bike = bikes.get(i);
                    MultiplayerEquipedBikeView bikeView = bikeViews.get(i);

                    final boolean locked = bikesManager.isLocked(bike);

                    // select later finds this view with findViewById(bike.ordinal()).
                    bikeView.setId(bike.ordinal());
                    bikeView.setBikeState(bike, locked, false);
                    bikeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!locked) {
                                select(bike);
                            } else if (listener != null) {
                                listener.onSelected(bike);
                            }
                        }
                    });

                    container.addView(bikeView);
                }

                // After rebuilding, marks the game's current bike again, which also scrolls it
                // back into view.
                select(bikesManager.getCurrentBike());
            }
        });
    }

    /**
     * Returns false and changes nothing when the bike is locked; otherwise the game's selected
     * bike is set at once, and the highlight and scroll follow later on the UI thread.
     */
    public boolean select(Bike.BikeType bikeType) {
        final Bike.BikeType resolved = resolveBikeType(bikeType);

        if (bikesManager.purchase(resolved)) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    MultiplayerEquipedBikeView bikeView = (MultiplayerEquipedBikeView)container.findViewById(resolved.ordinal());
                    // The bike may not be in the strip yet. refresh rebuilds it from getBikes,
                    // which always includes the current bike, and then calls select again.
                    if (bikeView == null) {
                        refresh();
                    } else {
                        bikeView.setIsSelected(true);

                        if (selectedView != null && selectedView != bikeView) {
                            selectedView.setIsSelected(false);
                        }

                        selectedView = bikeView;

                        int left = selectedView.getLeft();
                        int right = selectedView.getRight();
                        int width = scrollView.getWidth();

                        // Scroll offset that centres the view: with left 300, right 500 and a
                        // 400-wide scroll view, (300 + 500 - 400) / 2 = 200, so the view's middle
                        // at 400 lands at 200, the middle of the viewport.
                        int centerX = (left + right - width) / 2;
                        scrollView.smoothScrollTo(centerX, 0);
                    }
                }
            });
            return true;
        } else {
            return false;
        }
    }

    // The unused iOS placeholder bike is shown as the regular bike
    private Bike.BikeType resolveBikeType(Bike.BikeType bikeType) {
        if (bikeType == Bike.BikeType.NOT_USED_IOS_DAILY_WORLD_BIKE_INDEX_HOLDER) {
            return Bike.BikeType.REGULAR;
        } else {
            return bikeType;
        }
    }

    public void setListener(BikeSelectionListener listener) {
        this.listener = listener;
    }
}
