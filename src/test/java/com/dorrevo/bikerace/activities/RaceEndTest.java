/*
 * Checks what follows the end of a race in PlayActivity: the rating, share, Fest, gift card and
 * VIP popups, the interstitial shown on Next, and the extra-life offer after a crashed multiplayer
 * series with each of its answers. A race is either driven to the finish with a held touch in
 * drive, or skipped by calling a GameMessenger show method with PlayActivity's private handler,
 * read by reflection, so each popup is reached directly. Remote values are set one key at a time
 * through setRemote. tearDown sets rating_threshold back to 30 and vip_offer_enabled to true, and
 * clears the ad setup through SinglePlayerTest.configureAds(null).
 */
package com.dorrevo.bikerace.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.dorrevo.bikerace.AppRemoteConfig;
import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.GameMessenger;
import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.bikerace.GameRenderer;
import com.dorrevo.bikerace.RatingManager;
import com.google.android.gms.ads.AdActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Collections;

import phone.Phone;

/**
 * What a finished or crashed race leads to on the stand-in phone: the popups GameRenderer posts
 * after a level, the interstitial between levels, and the extra-life video after a crashed series.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RaceEndTest {

    private final Phone phone = new Phone();

    @After
    public void tearDown() throws Exception {
        phone.quit();
        // Undoes the ad setup that the interstitial and video tests choose.
        SinglePlayerTest.configureAds(null);
        // The keys this file changes are set back here, since the remote config is the same
        // instance in every test.
        setRemote("rating_threshold", 30);
        setRemote("vip_offer_enabled", true);
    }

    @Test
    public void theRacesPopupsOpenTheirDialogsAndTheRatingAnswerIsKept() throws Exception {
        // Every play counts above the threshold, so a 3-star finish asks for a rating.
        setRemote("rating_threshold", -1);
        openPlay(GameRenderer.GameType.SINGLE_PLAYER);
        String screen = drive();
        assertTrue(screen, screen.contains("Level complete") && screen.contains("Would you rate Bike Race?"));
        phone.command("tap ConfirmDialog_FirstButton");
        // Answering the rating prompt's first button counts one dismissal.
        assertEquals(1, RatingManager.getInstance().getDismissCountValue());
        // Once dismissed, RatingManager asks again only further on: the next finish does not.
        phone.command("tap Play_RetryButton");
        screen = drive();
        // The share prompt comes in the rating's place.
        assertTrue(screen, screen.contains("Level complete") && !screen.contains("Would you rate")
                && screen.contains("stars in Bike Race! Can you beat me?"));
        // The share prompt is closed before each popup below is posted straight to the handler.
        phone.command("tap ConfirmDialog_FirstButton");
        GameMessenger.showRatingPrompt(handler());
        phone.command("screen");
        // The rating prompt's second button records that the user rated, read back from
        // ErrorReporter.
        phone.command("tap ConfirmDialog_SecondButton");
        assertTrue(ErrorReporter.getInstance().hasUserRated());

        // Posted directly, with no race needed.
        GameMessenger.showFestUnlocked(handler());
        screen = phone.command("screen");
        assertTrue(screen, screen.contains("Bike Fest is unlocked!"));
        phone.command("tap ConfirmDialog_FirstButton");

        // A gift card is due once the VIP offer is off and a power-up bike is owned.
        setRemote("vip_offer_enabled", false);
        // A zero delay makes the gift card due at once.
        setRemote("gift_card_five_delay", 0);
        GameProgress.getInstance().unlockBike(Bike.BikeType.GHOST);
        GameMessenger.showGiftCard(handler());
        screen = phone.command("screen");
        assertTrue(screen, screen.contains("GiftCardDialog_UseButton"));
        // Back closes the gift card without using it.
        phone.command("back");
        // The VIP offer is turned back on for showVipOffer, which is expected to lead to the shop.
        setRemote("vip_offer_enabled", true);
        GameMessenger.showVipOffer(handler());
        phone.command("screen");
        // The second button opens the monthly subscription, and the shop returns to the level list
        // rather than to PlayActivity.
        phone.command("tap Vip_Dialog_Button2");
        assertEquals(ShopActivity.class, phone.top().getClass());
        ActivityExtras.ExtrasReader shop = new ActivityExtras.ExtrasReader(phone.top().getIntent().getExtras());
        assertEquals("vip_subscription_monthly", shop.getShopOfferId());
        assertEquals(LevelSelectionActivity.class, shop.getReturnToActivity());
    }

    @Test
    public void nextShowsAnInterstitialThenTheNextLevel() throws Exception {
        // The ad setup chosen here makes Next show an AdActivity before the next level.
        SinglePlayerTest.configureAds("chartboost");
        phone.start(null);
        phone.command("tap MainMenu_Button_Single");
        // Each wait lets the next screen settle before it is tapped.
        phone.command("wait 300");
        phone.command("tap closeButton");
        phone.command("wait 300");
        // World 1, level 1 is picked through the menus, so the back at the end leads to the level
        // list.
        phone.command("tap WorldItem_Image 1");
        phone.command("tap Level_Button 1");
        drive();
        phone.command("tap ConfirmDialog_FirstButton");

        phone.command("tap Play_NextButton");
        phone.command("wait 300");
        // Next first shows the interstitial, not the next level.
        assertEquals(AdActivity.class, phone.top().getClass());
        phone.command("tap closeButton");
        phone.command("wait 300");
        String screen = phone.command("frames 2");
        assertEquals(PlayActivity.class, phone.top().getClass());
        // The next level is 2, read from the PhaseSelected extra of the new intent.
        assertEquals(2, phone.top().getIntent().getIntExtra("com.dorrevo.bikerace.PhaseSelected", 0));
        assertTrue(screen, screen.contains("Touch to start"));
        // Back leaves the race for the level list, with no interstitial left between them.
        phone.command("back");
        assertEquals(LevelSelectionActivity.class, phone.top().getClass());
    }

    @Test
    public void aCrashedSeriesOffersOneMoreTryForAVideo() throws Exception {
        // With this ad setup, accepting the offer shows an AdActivity. Without any setup, the
        // later test sees VideoActivity instead.
        SinglePlayerTest.configureAds("ironsource");
        openPlay(GameRenderer.GameType.MULTI_PLAYER);
        postCrashedSeries();
        // The second button accepts the one more try.
        phone.command("tap ConfirmDialog_SecondButton");
        phone.command("wait 300");
        assertEquals(AdActivity.class, phone.top().getClass());
        phone.command("tap closeButton");
        // Gives the closed ad time to restart the race.
        phone.command("wait 2500");

        assertEquals(PlayActivity.class, phone.top().getClass());
        ActivityExtras.ExtrasReader extras = new ActivityExtras.ExtrasReader(phone.top().getIntent().getExtras());
        assertEquals(GameRenderer.GameType.MULTI_PLAYER, extras.getGameType());
        // The try number moves from 1 to 2 with the extra life.
        assertEquals(2, extras.getMultiplayerTryNumber());
        // The extra life is used: the next crashed series offers none.
        assertFalse(extras.getMultiplayerExtraLife());
        String screen = postCrashedSeries();
        assertFalse(screen, screen.contains("one more try"));
        // The race was started once, and neither the video screen nor the first race is left under it
        // (the first back closes the series' result).
        phone.command("back");
        phone.command("back");
        assertEquals(MainActivity.class, phone.top().getClass());
    }

    @Test
    public void laterSendsTheCrashedSeries() throws Exception {
        openPlay(GameRenderer.GameType.MULTI_PLAYER);
        postCrashedSeries();
        // The first button sends the lost series, shown with the win counts that postCrashedSeries
        // passes.
        String screen = phone.command("tap ConfirmDialog_FirstButton");
        assertTrue(screen, screen.contains("Rival won. Wins 0 - 1"));
    }

    @Test
    public void withoutAVideoTheSeriesEndsWithNoTryLeft() throws Exception {
        openPlay(GameRenderer.GameType.MULTI_PLAYER);
        postCrashedSeries();
        // With no ad setup, accepting opens VideoActivity.
        phone.command("tap ConfirmDialog_SecondButton");
        phone.command("wait 300");
        assertEquals(VideoActivity.class, phone.top().getClass());
        // Its first button gives up the video, and the series goes on at try 3.
        phone.command("tap ConfirmDialog_FirstButton");
        phone.command("wait 2500");
        assertEquals(PlayActivity.class, phone.top().getClass());
        assertEquals(3, new ActivityExtras.ExtrasReader(phone.top().getIntent().getExtras()).getMultiplayerTryNumber());
    }

    /** What MultiplayerMode.onCrash posts when the last try crashes: a negative time. */
    private String postCrashedSeries() throws Exception {
        // The 0 and 1 after the two times are the win counts that the Later test reads back as
        // Wins 0 - 1.
        GameMessenger.showMultiplayerResult(handler(), "game", "me", -3.0F, 0, "rival", "Rival", 12.0F, 1, false,
                GameRenderer.RaceResult.LOSE, false, false);
        return phone.command("screen");
    }

    /** Holds the throttle until world 1, level 1 is finished (3 stars). */
    private String drive() throws Exception {
        // Five frames run before the touch, and 1500 held frames reach the finish.
        phone.command("frames 5");
        phone.command("down 700 240");
        phone.command("frames 1500");
        phone.command("up");
        return phone.command("screen");
    }

    private void openPlay(GameRenderer.GameType type) throws Exception {
        phone.start(null);
        // a multiplayer race is the game the session holds: one the player rides first
        com.dorrevo.bikerace.multiplayer.MultiplayerManager.getInstance().setMultiplayerGame(
                new com.dorrevo.bikerace.multiplayer.MultiplayerGame(new com.dorrevo.bikerace.c.MultiplayerMatch(
                        "me", "Me", "rival", "Rival", 1, 1, 1), "me"));
        // ExtrasBuilder writes the extras the menus would, for world 1, level 1 and the given game
        // type.
        Bundle extras = new ActivityExtras.ExtrasBuilder().setWorldSelected(1).setPhaseSelected(1).setGameType(type)
                .getBundle();
        RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class)
                .putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // Lets the started activity come up before it is checked on top.
        phone.command("screen");
        assertEquals(PlayActivity.class, phone.top().getClass());
        phone.command("frames 1");
    }

    private Handler handler() throws Exception {
        // handler is a private field of PlayActivity. PlayActivity must be on top, or Field.get
        // throws.
        Field handler = PlayActivity.class.getDeclaredField("handler");
        handler.setAccessible(true);
        return (Handler) handler.get(phone.top());
    }

    /**
     * Sends only this one key, so each call leaves other keys untouched, and tearDown resets by
     * hand the keys this file changes.
     */
    private static void setRemote(String key, Object value) {
        AppRemoteConfig.getInstance().getRemoteConfig().update(Collections.singletonMap(key, value));
        AppRemoteConfig.getInstance().getRemoteConfig().start();
    }
}
