/*
 * Drives the main menu through the Phone helper and checks where each offer leads: the test-drive
 * bike into the shop, a timed trial race, a promotion's bundle and Buy button, a locked world's
 * VIP button, the world tour's lock message and the invite dialog's share button. Each test starts
 * the app with phone.start and sends text commands that tap views by id or text and return the
 * screen as text. It then asserts on that text, or on the top activity's intent extras read
 * through ActivityExtras.ExtrasReader. Every remote value goes through setRemote, which records
 * its key in the remote map so tearDown can clear them all, and TestDriveManager is rebuilt before
 * each test.
 */
package com.dorrevo.bikerace.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;

import com.dorrevo.bikerace.AppRemoteConfig;
import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.GameRenderer;
import com.dorrevo.bikerace.multiplayer.MultiplayerManager;
import com.dorrevo.bikerace.testdrive.TestDriveManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import phone.Phone;
import phone.ShareTarget;

/**
 * The offers the main menu opens on the stand-in phone: the test drive, the special promotion, the
 * VIP offer of a locked world, the world tour's lock and the invite dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MenuOffersTest {

    /**
     * JUnit makes a new instance of this class for each test, so each test gets its own Phone, and
     * tearDown quits it.
     */
    private final Phone phone = new Phone();
    /**
     * Holds every key this test has overridden with its latest value, so tearDown can null each
     * one and push the map, keeping overrides from reaching the next test through the shared
     * AppRemoteConfig instance.
     */
    private final Map<String, Object> remote = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        // TestDriveManager outlives a test's application: it starts afresh with this one's.
        Field instance = TestDriveManager.class.getDeclaredField("instance");
        // The static field is not public, so setAccessible opens it, and null is a valid target
        // because the field is static.
        instance.setAccessible(true);
        instance.set(null, null);
        TestDriveManager.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        // Closes the activities this test opened before the remote values are reset.
        phone.quit();
        // Putting null for a key that is already present leaves the key in the map, so update
        // still receives it, and it is not a structural change, so iterating keySet while doing it
        // is allowed.
        for (String key : remote.keySet()) {
            remote.put(key, null);
        }
        // The same update-then-start pair that setRemote uses, here carrying a null for every key
        // this test set.
        AppRemoteConfig.getInstance().getRemoteConfig().update(remote);
        AppRemoteConfig.getInstance().getRemoteConfig().start();
    }

    /**
     * Adds the key and pushes the whole map, so keys set earlier in the same test are sent again
     * with their values, and a second call for the same key keeps only the last value.
     */
    private void setRemote(String key, Object value) {
        remote.put(key, value);
        AppRemoteConfig.getInstance().getRemoteConfig().update(remote);
        AppRemoteConfig.getInstance().getRemoteConfig().start();
    }

    /**
     * Fails unless the shop is on top, then reads the extras of the intent that opened it, so a
     * test can check which bike or offer the shop was opened at.
     */
    private ActivityExtras.ExtrasReader shopExtras() {
        assertEquals(ShopActivity.class, phone.top().getClass());
        return new ActivityExtras.ExtrasReader(phone.top().getIntent().getExtras());
    }

    @Test
    public void getTheBikeOpensTheShopOnTheTestDriveBike() throws Exception {
        // With null, the app opens at MainActivity, as the later checks of phone.top show.
        phone.start(null);
        phone.command("tap MainMenu_Button_TestDrive_Parent");
        String screen = phone.command("tap \"Get the bike\"");
        // This test sets no test_drive_bike, and the dialog describes the SUPER bike.
        assertTrue(screen, screen.contains(Bike.BikeType.SUPER.getDescription(phone.top())));
        phone.command("tap \"OK\"");
        // getShopCenter holds the ordinal of the bike the shop opens on.
        assertEquals(Bike.BikeType.SUPER.ordinal(), shopExtras().getShopCenter());
    }

    @Test
    public void theTrialRaceRunsOnTheTestBikeUntilTheTrialEnds() throws Exception {
        setRemote("test_drive_bike", "GHOST");
        // The trial is short enough that the 1600 ms sleep below outlasts it.
        setRemote("test_drive_duration", 1500);
        // The trial starts before PlayActivity opens, so the race is built on GHOST.
        TestDriveManager.getInstance().startTrial();
        phone.start(PlayActivity.class.getName());
        phone.command("frames 5");
        assertEquals(Bike.BikeType.GHOST, raceBike());
        // A touch held at 700,240 for 400 frames drives the race, and the tap that follows answers
        // the dialog the race leaves.
        phone.command("down 700 240");
        phone.command("frames 400");
        phone.command("up");
        phone.command("tap ConfirmDialog_FirstButton");

        // A real sleep, not frames: the trial's end is measured by the clock, so the test must
        // wait past the 1500 duration.
        Thread.sleep(1600);
        // The retry rebuilds the race after the trial has ended, so the notice appears and the
        // bike falls back to REGULAR.
        phone.command("tap Play_RetryButton");
        String screen = phone.command("frames 5");
        assertTrue(screen, screen.contains("Your test drive has ended"));
        assertEquals(Bike.BikeType.REGULAR, raceBike());
    }

    @Test
    public void aTrialStartedOnceTheLastOneEndedLeavesTheMenuStanding() throws Exception {
        // A duration of 1 and a 10 ms sleep leave the trial already over before the menu opens.
        setRemote("test_drive_duration", 1);
        TestDriveManager.getInstance().startTrial();
        Thread.sleep(10);
        phone.start(null);
        ((MainActivity) phone.top()).onTrialFinished();
        // onTrialFinished on an expired trial must neither close nor replace MainActivity.
        assertEquals(MainActivity.class, phone.top().getClass());
    }

    /**
     * Reads the bike of the running race through private fields: PlayActivity's gameRenderer, then
     * its gameMode, then getBikeType found on the mode's runtime class. PlayActivity must be on
     * top, or Field.get throws. getMethod finds only public methods, and setAccessible still
     * allows the call when the declaring class is not public.
     */
    private Bike.BikeType raceBike() throws Exception {
        Field renderer = PlayActivity.class.getDeclaredField("gameRenderer");
        renderer.setAccessible(true);
        Field mode = GameRenderer.class.getDeclaredField("gameMode");
        mode.setAccessible(true);
        Object gameMode = mode.get(renderer.get(phone.top()));
        java.lang.reflect.Method getBikeType = gameMode.getClass().getMethod("getBikeType");
        getBikeType.setAccessible(true);
        return (Bike.BikeType) getBikeType.invoke(gameMode);
    }

    @Test
    public void theStarterKitAddsUpItsBikesPrices() throws Exception {
        setPromotion("GOOGLE_STARTER_KIT");
        phone.start(null);
        // The promotion dialog lists each bike with its price, and the total as a quoted string.
        String screen = phone.command("tap MainMenu_Button_SpecialPromotion_Parent");
        // The three bikes at $4.99, $2.99 and $3.99 (the billing stand-in's prices).
        assertTrue(screen, screen.contains("Ultra Bike $4.99") && screen.contains("\"$11.97\""));
    }

    @Test
    public void aPromotionsBuyOpensTheShopAtItsBike() throws Exception {
        // Buy is expected to open the shop at ULTRA, the first name in the default bikes list.
        setPromotion("VALENTINES_DAY");
        phone.start(null);
        phone.command("tap MainMenu_Button_SpecialPromotion_Parent");
        phone.command("tap \"Buy\"");
        ActivityExtras.ExtrasReader shop = shopExtras();
        assertEquals(Bike.BikeType.ULTRA.getFirstIdentifier(phone.top()), shop.getShopOfferId());
        assertEquals(Bike.BikeType.ULTRA.ordinal(), shop.getShopCenter());
        // The shop is told to return to the main menu it was opened from.
        assertEquals(MainActivity.class, shop.getReturnToActivity());
    }

    /**
     * Sets all five promotion keys through setRemote, so tearDown clears each of them. A start
     * time of 1 is long past.
     */
    private void setPromotion(String type) {
        setRemote("promotion_type", type);
        setRemote("promotion_start_time", 1);
        setRemote("promotion_end_time", 4102444800000L);
        setRemote("promotion_name", "Starter Kit");
        setRemote("promotion_default_bikes", Arrays.asList("ULTRA", "SUPER", "GHOST"));
    }

    @Test
    public void aLockedWorldsVipOfferOpensTheShopAtItsSubscription() throws Exception {
        phone.start(null);
        phone.command("tap MainMenu_Button_Single");
        // Finds the world list by id and clicks its second child directly, a locked world in this
        // run.
        RecyclerView worlds = (RecyclerView) phone.top().findViewById(com.fastmotorrace.xgame.R.id.World_RecyclerView);
        worlds.getChildAt(1).performClick();
        // The locked-world dialog's third button is the VIP offer, checked as the yearly
        // subscription.
        phone.command("tap Vip_WorldLockedDialog_Button3");
        assertEquals("vip_subscription_yearly", shopExtras().getShopOfferId());
    }

    @Test
    public void theLockedWorldTourSaysWhenItOpens() throws Exception {
        // The level 7 set here is repeated in the message asserted below.
        setRemote("world_cup_min_level", 7);
        phone.start(null);
        ((BaseActivity) phone.top()).worldTourClickListener.onClick(null);
        // The listener was called with a null view, so it must not read its argument. The screen
        // command then prints the dialog it opened.
        String screen = phone.command("screen");
        assertTrue(screen, screen.contains("The World Tour opens after level 7."));
    }

    @Test
    public void invitingWithNoLinkYetSharesThroughTheSystem() throws Exception {
        // A null share link makes inviteFriends run before any link exists.
        MultiplayerManager.getInstance().setShareLink(null);
        phone.start(null);
        // Offline, the invite dialog opens at once, before any link was made.
        shadowOf((android.net.ConnectivityManager) phone.top().getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        ((BaseActivity) phone.top()).inviteFriends();
        String screen = phone.command("screen");
        assertTrue(screen, screen.contains("INVITE FRIENDS"));
        // MORE hands the invite to the system share sheet, which appears as ShareTarget on top.
        phone.command("tap \"MORE\"");
        assertEquals(ShareTarget.class, phone.top().getClass());
    }
}
