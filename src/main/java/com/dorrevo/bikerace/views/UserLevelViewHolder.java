package com.dorrevo.bikerace.views;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.dorrevo.bikerace.image.cache.ProgressStore;

/**
 * The user-levels card: shows how many user levels are waiting to be played instead of stars,
 * and runs its click through the fragment's click handler.
 */
public class UserLevelViewHolder extends WorldViewHolder {
    private final Handler clickHandler;

    public UserLevelViewHolder(View itemView, Handler clickHandler) {
        super(itemView);
        this.clickHandler = clickHandler;
    }

    @Override
    public void bind(Context context, final WorldCard world) {
        super.bind(context, world);
        int pending = ProgressStore.getInstance().getPendingLevelCount();
        stars.setText(pending > 0 ? " " + pending + " " : "");
        if (world.clickListener != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    clickHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            world.clickListener.onClick(v);
                        }
                    });
                }
            });
        }
    }
}
