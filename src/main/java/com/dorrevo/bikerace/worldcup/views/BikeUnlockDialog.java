/*
 * Plays a full-screen unlock celebration for one bike. The constructor inflates the layout and
 * keeps the views it animates. show() displays the dialog only after the bike image is set, all
 * five animations are started and the container is made visible; otherwise it dismisses the
 * dialog. One shared counting listener tracks the started animations. When the count falls back to
 * zero, the listener calls the UnlockListener and cancels the dialog, so the dialog closes itself
 * once the animations end.
 */
package com.dorrevo.bikerace.worldcup.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.GameConfig;
import com.dorrevo.bikerace.dialogs.BaseDialog;
import com.dorrevo.bikerace.worldcup.TimeFormatter;

public class BikeUnlockDialog extends BaseDialog {
    private View contentView = null;
    private ImageView bikeImage = null;
    private View containerView = null;
    private View smokeView = null;
    private View starsView = null;
    private View lightRaySmallView = null;
    private View lightRayBigView = null;
    private Bike.BikeType bike = null;
    private UnlockListener unlockListener;
    
    public BikeUnlockDialog(Context context, Bike.BikeType bike, UnlockListener unlockListener) {
        super(context, R.style.CustomDialogTheme);
        
        String service = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(service);
        // The layout is inflated without a parent because the dialog window becomes its host
        // through setContentView below.
        contentView = inflater.inflate(R.layout.worldcup_bike_unlock, null);
        
        containerView = contentView.findViewById(R.id.WorldCup_BikeUnlock_Container_Anim);
        bikeImage = (ImageView)contentView.findViewById(R.id.WorldCup_BikeUnlock_Bike);
        smokeView = (View)contentView.findViewById(R.id.WorldCup_BikeUnlock_Smoke);
        starsView = (View)contentView.findViewById(R.id.WorldCup_BikeUnlock_Stars);
        lightRaySmallView = (View)contentView.findViewById(R.id.WorldCup_BikeUnlock_LightRaySmall);
        lightRayBigView = (View)contentView.findViewById(R.id.WorldCup_BikeUnlock_LightRayBig);
        
        this.applyStyle(context, contentView);
        this.setContentView(contentView);
        // A transparent window background, full-screen flags and a MATCH_PARENT window size let
        // the animation cover the whole screen with no dialog frame visible.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        
        // bike is read by show(), which dismisses the dialog when it is null. unlockListener may
        // be null, and the animation listener checks for that before calling it.
        this.bike = bike;
        this.unlockListener = unlockListener;
    }
    
    /**
     * Each view gets its own animation, but all five share one AnimationCounterListener, so the
     * unlock callback waits for the last running one to end. Any exception while loading or
     * starting them, such as a missing resource, returns false so show() dismisses the dialog
     * instead of showing it half-started. Stack traces print only in debug builds.
     */
    private boolean startAnimations() {
        try {
            AnimationCounterListener listener = new AnimationCounterListener();
            
            Animation bikeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.unlock_bike);
            bikeAnimation.setAnimationListener(listener);
            bikeImage.startAnimation(bikeAnimation);
            
            Animation smokeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.unlock_smoke);
            smokeAnimation.setAnimationListener(listener);
            smokeView.startAnimation(smokeAnimation);
            
            Animation starAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.unlock_stars);
            starAnimation.setAnimationListener(listener);
            starsView.startAnimation(starAnimation);
            
            Animation smallLightRayAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.unlock_lightray_small);
            smallLightRayAnimation.setAnimationListener(listener);
            lightRaySmallView.startAnimation(smallLightRayAnimation);
            
            Animation bigLightRayAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.unlock_lightray_big);
            bigLightRayAnimation.setAnimationListener(listener);
            lightRayBigView.startAnimation(bigLightRayAnimation);
            
            return true;
        } catch (Exception e) {
            if(GameConfig.isDebug()) {
                e.printStackTrace();
            }
        }
        return false;
    }
    
    /**
     * The image is applied before the animations start, and the container is revealed last. The
     * first step that fails returns false, and the later steps are skipped.
     */
    private boolean showContainer() {
        if(!applyBikeImage()) {
            return false;
        }
        
        if(!startAnimations()) {
            return false;
        }
        
        if(containerView != null) {
            containerView.setVisibility(View.VISIBLE);
            return true;
        }
        
        return false;
    }

    @Override
    public void show() {
        // A null bike, or any failure inside showContainer, leads to dismiss without super.show()
        // ever being called, so the dialog is never displayed in those cases.
        if(bike != null) {
            if(showContainer()){
                super.show();
            }
            else {
                dismiss();
            }
        }
        else {
            dismiss();
        }
    }

    /**
     * Returns true even when bikeImage is null. Only an exception from the TimeFormatter lookup or
     * from loading the drawable makes the dialog abort.
     */
    private boolean applyBikeImage() {
        try {
            int bikeImageRes = TimeFormatter.getBikeImageResource(bike);
            if(bikeImage != null) {
                bikeImage.setImageDrawable(getContext().getResources().getDrawable(bikeImageRes));
            }
            return true;
        } catch (Exception e) {
            if(GameConfig.isDebug()) {
                e.printStackTrace();
            }
        }
        return false;
    }
    
    // Notifies the listener and closes the dialog once every started animation has ended
    private class AnimationCounterListener implements Animation.AnimationListener {
        /**
         * Counts animations that have started but not ended. Each start callback raises it and
         * each end callback lowers it. Reaching zero or below triggers the unlock callback and
         * cancel; for example, five starts take it to 5, and the fifth end brings it back to 0.
         */
        private int runningAnimations = 0;
        public void onAnimationEnd(Animation animation) {
            runningAnimations--;
            if(runningAnimations <= 0) {
                if(BikeUnlockDialog.this.unlockListener != null) {
                    BikeUnlockDialog.this.unlockListener.onUnlocked();
                }
                BikeUnlockDialog.this.cancel();
            }
        }
        /**
         * Repeats leave the count unchanged, so a repeating animation is counted only once.
         */
        public void onAnimationRepeat(Animation animation) {}
        public void onAnimationStart(Animation animation) {
            runningAnimations++;
        }
    }

    /**
     * Lets the caller react to the unlock. It is called when the running-animation count reaches
     * zero, just before the dialog is cancelled.
     */
    public interface UnlockListener {
        public void onUnlocked();
    }
}
