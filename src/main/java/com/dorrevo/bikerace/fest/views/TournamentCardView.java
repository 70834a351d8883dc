/*
 * Shows one tournament as a clickable card whose content depends on the player's session status
 * with it and on whether the player meets its entry requirement. bind stores the tournament's id
 * and end time and picks which of two listeners a click goes to. It fills the stars, the gas cost
 * or current place, the requirement icon and the countdown, then dims or greys the card when the
 * requirement is not met. The countdown runs as a runnable posted on the time text and reschedules
 * itself until the card is hidden, the time runs out or stopTimer is called. Alpha and color
 * filters are applied by walking the whole view tree.
 */
package com.dorrevo.bikerace.fest.views;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fastmotorrace.xgame.R;
import com.dorrevo.bikerace.activities.TypefaceApplier;
import com.dorrevo.bikerace.fest.Eligibility;
import com.dorrevo.bikerace.fest.FestManager2;
import com.dorrevo.bikerace.fest.FestUtils;
import com.dorrevo.bikerace.fest.TournamentRequirement;
import com.dorrevo.bikerace.fest.RankEntry;
import com.dorrevo.bikerace.fest.FestSession;
import com.dorrevo.bikerace.fest.Tournament;
import com.dorrevo.bikerace.util.TimeUtils;

public class TournamentCardView extends RelativeLayout {

    private static final int[] starIds = {R.id.Fes_TournamentCard_Star_1, R.id.Fes_TournamentCard_Star_2,
            R.id.Fes_TournamentCard_Star_3, R.id.Fes_TournamentCard_Star_4, R.id.Fes_TournamentCard_Star_5};

    private static final int[] requirementStarIds = {R.id.Fest_TournamentCard_Requirement_Star_1,
            R.id.Fest_TournamentCard_Requirement_Star_2, R.id.Fest_TournamentCard_Requirement_Star_3,
            R.id.Fest_TournamentCard_Requirement_Star_4, R.id.Fest_TournamentCard_Requirement_Star_5};

    /**
     * Defaults to AVAILABLE and holds the status from the last bind, which getType returns; the
     * tournament id stays empty until the first bind.
     */
    private FestSession.Value status = FestSession.Value.AVAILABLE;

    private OnTournamentCardClickListener listener;
    private String tournamentId = "";

    private TextView specialText;
    private TextView notAvailableText;
    private TextView timeText;

    private View titleView;
    private View starsContainer;

    private View checkResultsButton;
    private View positionContainer;
    private TextView positionText;
    private TextView starsRequirementText;
    private View gasContainer;
    private TextView gasText;
    private View requirementContainer;
    private ImageView requirementImage;
    private TextView statusText;

    private ImageView[] starImages = new ImageView[starIds.length];
    private ImageView[] requirementStarImages = new ImageView[requirementStarIds.length];

    /**
     * Guards against posting the countdown runnable twice; setupDuration sets it, and stopTimer or
     * the runnable itself clears it when the timer stops.
     */
    private boolean timerRunning = false;
    private long endTime;
    private View requirementStarsContainer;
    private View backgroundContainer;

    public TournamentCardView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fest_tournament_card, this);

        // The same forwarder serves the whole card and the check-results button, so both notify
        // whichever listener bind chose last.
        setOnClickListener(clickListener);

        positionContainer = findViewById(R.id.Fest_TournamentCard_Position_Container);
        positionText = (TextView) findViewById(R.id.Fest_TournamentCard_Position_Text);
        gasContainer = findViewById(R.id.Fest_TournamentCard_Gas_Container);
        gasText = (TextView) findViewById(R.id.Fest_TournamentCard_Gast_Text);
        statusText = (TextView) findViewById(R.id.Fest_TournamentCard_Status_Text);
        timeText = (TextView) findViewById(R.id.Fest_TournamentCard_Time);
        requirementContainer = findViewById(R.id.Fest_TournamentCard_Requirement_Container);
        requirementImage = (ImageView) findViewById(R.id.Fest_TournamentCard_Requirement_Image);

        checkResultsButton = findViewById(R.id.Fest_TournamentCard_Check_Results_Button);
        checkResultsButton.setOnClickListener(clickListener);
        titleView = findViewById(R.id.Fest_TournamentCard_Title);
        notAvailableText = (TextView) findViewById(R.id.Fest_TournamentCard_Not_Available);
        starsContainer = findViewById(R.id.Fest_TournamentCard_Stars);
        specialText = (TextView) findViewById(R.id.Fest_TournamentCard_SpecialText);
        backgroundContainer = findViewById(R.id.Fest_TournamentCard_Container_Background);

        requirementStarsContainer = findViewById(R.id.Fest_TournamentCard_Requirement_Stars_Container);
        starsRequirementText = (TextView) findViewById(R.id.Fest_TournamentCard_Stars_Requirement_Text);

        for (int i = 0; i < starIds.length; i++) {
            starImages[i] = (ImageView) findViewById(starIds[i]);
        }
        for (int i = 0; i < requirementStarIds.length; i++) {
            requirementStarImages[i] = (ImageView) findViewById(requirementStarIds[i]);
        }

        TypefaceApplier.applyFontsWithSpacing(getContext(), this);
    }

    public String getTournamentId() {
        return this.tournamentId;
    }

    public FestSession.Value getType() {
        return this.status;
    }

    public void bind(Tournament tournament, FestSession.Value status, Eligibility eligibility,
            OnTournamentCardClickListener listenerIfEligible, OnTournamentCardClickListener listenerIfNotEligible,
            RequirementState requirement) {
        this.status = status;
        this.tournamentId = tournament.getId();
        this.endTime = tournament.getEndTime();
        // NOT_MET routes clicks to the not-eligible listener; MET and NOT_AVAILABLE both use the
        // eligible one.
        this.listener = requirement == RequirementState.NOT_MET ? listenerIfNotEligible : listenerIfEligible;
        setupBackground(tournament);
        setStatusText(status);
        setupRequirements(tournament, eligibility);

        setupStars(tournament);
        // AVAILABLE shows the gas cost and SUBSCRIBED the player's place; any other status shows
        // the place plus the check-results button, which hides the requirement container shown by
        // the earlier setupRequirements call.
        if (status == FestSession.Value.AVAILABLE) {
            setupGas(tournament);
            setupRequirements(tournament, eligibility);
        } else if (status == FestSession.Value.SUBSCRIBED) {
            setupPosition(tournament);
            setupRequirements(tournament, eligibility);
        } else {
            setupPosition(tournament);
            showCheckResultsButton();
        }
        setupDuration(tournament);
        // Runs after all content is set, so its alpha pass and color filter reach the text colors
        // and images just assigned.
        applyRequirementState(requirement, status);
        TypefaceApplier.applyFontsWithSpacing(getContext(), this);
    }

    private void setStatusText(FestSession.Value status) {
        String statusText = "";
        // Statuses other than the three listed leave the label empty.
        switch (status) {
            case AVAILABLE:
                statusText = getContext().getResources().getString(R.string.Fest_Tournament_Card_Button_Join);
                break;
            case SUBSCRIBED:
                statusText = getContext().getResources().getString(R.string.Fest_Tournament_Card_Button_Race);
                break;
            case UNCLAIMED:
                statusText = getContext().getResources().getString(R.string.Fest_Tournament_Card_Button_Results);
                break;
            default:
                break;
        }
        this.statusText.setText(statusText);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onCardClick(TournamentCardView.this);
            }
        }
    };

    /**
     * Returns a resource id for the requirement's image; category and rarity requirements get a
     * transparent color because they are drawn as stars instead, and a null requirement or an
     * unlisted type gives 0.
     */
    private int getRequirementImageResource(TournamentRequirement requirement) {
        if (requirement != null) {
            switch (requirement.getType()) {
                case SPECIFIC_BIKE:
                    return FestUtils.cardIconRes(requirement.getBike());
                case CATEGORY:
                    return android.R.color.transparent;
                case RARITY:
                    return android.R.color.transparent;
                case POWER:
                    return FestUtils.abilityIconRes(getContext(), requirement.getPower());
            }
        }
        return 0;
    }

    /**
     * Shows the remaining time at once, then starts the ticking runnable only if none is running,
     * so repeated binds don't stack callbacks.
     */
    public void setupDuration(Tournament tournament) {
        timeText.setText(getContext().getString(R.string.Fest_Tournament_Card_Duration_Description));
        timeText.setVisibility(VISIBLE);
        timeText.setText(TimeUtils.formatCountdown(this.endTime, false, false));
        if (!timerRunning) {
            this.endTime = tournament.getEndTime();
            timerRunning = true;
            timeText.post(timerRunnable);
        }
    }

    private void applyRequirementState(RequirementState requirement, FestSession.Value sessionStatus) {
        // These defaults mean full opacity and no filter, and only an AVAILABLE card can be
        // dimmed; for any other status the card is reset fully, which also undoes dimming left
        // from an earlier bind.
        int backgroundAlpha = 255;
        int imagesAlpha = 255;
        ColorMatrix matrix = null;
        String notAvailableString = "";
        if (sessionStatus == FestSession.Value.AVAILABLE) {
            switch (requirement) {
                case MET:
                    break;
                // NOT_AVAILABLE fades only the requirement icon, text and stars to 120 of 255 and
                // keeps colors; NOT_MET also fades the whole card to 120 and turns it grey with
                // zero saturation.
                case NOT_AVAILABLE:
                    backgroundAlpha = 255;
                    imagesAlpha = 120;
                    matrix = null;
                    notAvailableString = getContext().getString(R.string.Fest_Requirement_Not_Available);
                    break;
                case NOT_MET:
                    backgroundAlpha = 120;
                    imagesAlpha = 120;
                    matrix = new ColorMatrix();
                    matrix.setSaturation(0f);
                    notAvailableString = getContext().getString(R.string.Fest_Requirement_Not_Met);
                    break;
            }
        }
        // The tree-wide pass comes first; the lines after it set the requirement image, text and
        // stars to imagesAlpha, overriding what this pass gave them.
        applyAlpha(this, backgroundAlpha);

        notAvailableText.setText(notAvailableString);
        // mutate keeps this alpha change from reaching other views that share the same resource
        // drawable.
        requirementImage.getDrawable().mutate().setAlpha(imagesAlpha);
        // Replace the alpha byte of the text color
        int color = starsRequirementText.getCurrentTextColor();
        color &= 0x00FFFFFF;
        // Example: a text color 0xFF333333 masked to 0x00333333, plus 120 times 0x01000000, gives
        // 0x78333333; at 255 the top byte becomes 0xFF, which makes the int negative, as Android
        // color ints expect.
        color += 0x01000000 * imagesAlpha;
        starsRequirementText.setTextColor(color);
        for (ImageView image : requirementStarImages) {
            image.setAlpha(imagesAlpha);
        }

        // A null filter clears any greying left from an earlier NOT_MET bind.
        ColorFilter filter = matrix == null ? null : new ColorMatrixColorFilter(matrix);
        applyColorFilter(this, filter);

        // Only an AVAILABLE card whose requirement is unmet or unavailable swaps its title for the
        // explanation text; INVISIBLE keeps both views in place in the layout.
        if (sessionStatus == FestSession.Value.AVAILABLE && (requirement != RequirementState.MET)) {
            titleView.setVisibility(INVISIBLE);
            notAvailableText.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(VISIBLE);
            notAvailableText.setVisibility(INVISIBLE);
        }
    }

    /**
     * Filters the image of an ImageView, or else the background of any other view, then recurses
     * into children; an ImageView's own background is not filtered.
     */
    private void applyColorFilter(View view, ColorFilter filter) {
        if (view instanceof ImageView) {
            Drawable imageDrawable = ((ImageView) view).getDrawable();
            if (imageDrawable != null) {
                imageDrawable.mutate().setColorFilter(filter);
            }
        } else if (view.getBackground() != null) {
            view.getBackground().mutate().setColorFilter(filter);
        }
        if (view instanceof ViewGroup) {
            ViewGroup groupView = (ViewGroup) view;
            int count = groupView.getChildCount();
            for (int i = 0; i < count; i++) {
                applyColorFilter(groupView.getChildAt(i), filter);
            }
        }
    }

    /**
     * A text view has the alpha byte of its text color replaced, in the same way as the stars text
     * above, instead of its background faded; an image view has its image faded, and any other
     * view its background, before the children are visited.
     */
    private void applyAlpha(View view, int alpha) {
        if (view instanceof ImageView) {
            Drawable imageDrawable = ((ImageView) view).getDrawable();
            if (imageDrawable != null) {
                imageDrawable.mutate().setAlpha(alpha);
            }
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            int color = textView.getCurrentTextColor();
            color &= 0x00FFFFFF;
            color += 0x01000000 * alpha;
            textView.setTextColor(color);
        } else if (view.getBackground() != null) {
            view.getBackground().mutate().setAlpha(alpha);
        }

        if (view instanceof ViewGroup) {
            ViewGroup groupView = (ViewGroup) view;
            int count = groupView.getChildCount();
            for (int i = 0; i < count; i++) {
                applyAlpha(groupView.getChildAt(i), alpha);
            }
        }
    }

    public interface OnTournamentCardClickListener {

        void onCardClick(TournamentCardView view);
    }

    /**
     * MET leaves the card as is, NOT_AVAILABLE fades only the requirement area, and NOT_MET fades
     * and greys the whole card and routes clicks to the other listener.
     */
    public enum RequirementState {
        MET, NOT_AVAILABLE, NOT_MET
    }

    /**
     * Cancels any pending tick posted on the time text and marks the timer stopped, so the next
     * setupDuration starts a fresh one.
     */
    public void stopTimer() {
        timerRunning = false;
        if (timeText != null) {
            timeText.removeCallbacks(timerRunnable);
        }
    }

    /**
     * Each run redraws the countdown and asks TimeUtils how long until the text next changes; the
     * &= keeps the timer stopped, once the card is not VISIBLE or the interval is zero or less,
     * until setupDuration starts it again.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            timeText.setText(TimeUtils.formatCountdown(endTime, false, false));
            long interval = TimeUtils.countdownInterval(endTime, false, false);
            timerRunning &= TournamentCardView.this.getVisibility() == View.VISIBLE && interval > 0;
            if (timerRunning && interval > 0) {
                timeText.postDelayed(this, interval);
            }
        }
    };

    /**
     * Special tournaments show a label instead of stars; otherwise the first getStars() stars show
     * and the rest are GONE, so 3 stars shows slots 0 to 2.
     */
    private void setupStars(Tournament tournament) {
        if (tournament.isSpecial()) {
            starsContainer.setVisibility(View.GONE);
            specialText.setVisibility(View.VISIBLE);
        } else {
            starsContainer.setVisibility(View.VISIBLE);
            specialText.setVisibility(View.GONE);
            int numberOfStars = tournament.getStars();
            for (int i = 0; i < starIds.length; i++) {
                starImages[i].setVisibility(i < numberOfStars ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Gas replaces the place badge; INVISIBLE keeps the badge's space.
     */
    private void setupGas(Tournament session) {
        this.positionContainer.setVisibility(View.INVISIBLE);
        this.gasContainer.setVisibility(View.VISIBLE);
        this.gasText.setText(session.getGasCost() + "");
    }

    private void setupPosition(Tournament tournament) {
        this.positionContainer.setVisibility(View.VISIBLE);
        this.gasContainer.setVisibility(View.INVISIBLE);

        // Finds the current profile's entry by id and stops at the first match; the place is shown
        // only when that entry exists and is marked for fest, otherwise the card shows "-" on the
        // fourth-place background, as it also does when entries is null.
        String currentPlayer = FestManager2.getInstance().getProfile().getId();
        RankEntry[] entries = tournament.getPlayers();
        int position = -1;
        boolean forFest = false;
        if (entries != null) {
            for (int i = 0; i < entries.length; i++) {
                if (entries[i].getPlayerId().equals(currentPlayer)) {
                    position = entries[i].getPosition();
                    forFest = entries[i].isForFest();
                    break;
                }
            }
        }
        // For example place 2 shows the ordinal text from FestUtils on the second-place
        // background; any place above 3 uses the fourth-place background.
        if ((position != -1) && forFest) {
            String text = FestUtils.formatOrdinal(position);
            positionText.setText(text);
            if (position == 1) {
                positionContainer.setBackgroundResource(R.drawable.fest_place_1_inverted);
            } else if (position == 2) {
                positionContainer.setBackgroundResource(R.drawable.fest_place_2_inverted);
            } else if (position == 3) {
                positionContainer.setBackgroundResource(R.drawable.fest_place_3_inverted);
            } else {
                positionContainer.setBackgroundResource(R.drawable.fest_place_4_inverted);
            }
        } else {
            positionContainer.setBackgroundResource(R.drawable.fest_place_4_inverted);
            positionText.setText("-");
        }
    }

    private void showCheckResultsButton() {
        this.requirementContainer.setVisibility(View.INVISIBLE);
        this.checkResultsButton.setVisibility(View.VISIBLE);
    }

    private void setupRequirements(Tournament tournament, Eligibility eligibility) {
        this.requirementContainer.setVisibility(View.VISIBLE);
        this.checkResultsButton.setVisibility(View.INVISIBLE);
        // Only the first round's requirement drives the display; with no rounds the container is
        // shown, but its image and stars keep whatever an earlier bind left.
        TournamentRequirement[] requirements = tournament.getRounds();
        if (requirements.length > 0) {
            // Category and rarity requirements show as a star count, so 3 shows the first three
            // requirement stars; other types show an image from getRequirementImageResource.
            if (requirements[0].getType() == TournamentRequirement.RequirementType.CATEGORY
                    || requirements[0].getType() == TournamentRequirement.RequirementType.RARITY) {
                int stars = requirements[0].getStars();
                requirementStarsContainer.setVisibility(View.VISIBLE);
                requirementImage.setVisibility(View.INVISIBLE);
                for (int i = 0; i < requirementStarImages.length; i++) {
                    requirementStarImages[i].setVisibility(stars > i ? View.VISIBLE : View.GONE);
                }
                // The star-requirement text is hidden for star requirements and left as it was for
                // image requirements.
                starsRequirementText.setVisibility(View.GONE);
            } else {
                requirementImage.setVisibility(View.VISIBLE);
                requirementStarsContainer.setVisibility(View.INVISIBLE);
                requirementImage.setImageResource(getRequirementImageResource(requirements[0]));
            }
        }
    }

    private void setupBackground(Tournament tournament) {
        // Special tournaments get their own card background, matching the special label that
        // setupStars shows.
        backgroundContainer.setBackgroundResource(tournament.isSpecial() ? R.drawable.fest_tournament_special_card : R.drawable.fest_card_tournament);
    }
}
