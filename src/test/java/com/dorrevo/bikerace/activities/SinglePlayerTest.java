package com.dorrevo.bikerace.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dorrevo.bikerace.AppRemoteConfig;
import com.dorrevo.bikerace.BestRankingProvider;
import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.bikerace.ads.AdManager;
import com.dorrevo.bikerace.notifications.NotificationScheduler;
import com.dorrevo.bikerace.testdrive.TestDriveManager;
import com.fastmotorrace.xgame.R;
import com.google.android.gms.ads.AdActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import phone.Phone;
import phone.ShareTarget;

/**
 * Single player from the main menu on the stand-in phone: worlds, levels, a race and back, and the
 * ads between them (networks configured through the remote config, as AdManager reads them).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SinglePlayerTest {

    private final Phone phone = new Phone();

    @After
    public void tearDown() throws Exception {
        phone.quit();
        configureAds(null);
        setRemote("vip_offer_enabled", true);
        freshProgress(false);
    }

    @Test
    public void worldsLevelsARaceAndBack() throws Exception {
        setRemote("vip_offer_enabled", false);
        phone.start(null);
        String screen = phone.command("tap MainMenu_Button_Single");
        assertTrue(screen, screen.contains("World_RecyclerView") && screen.contains("\"Locked\""));

        // A locked world opens its world dialog (no VIP offer on).
        screen = tapWorld(1);
        assertTrue(screen, screen.contains("WLD_Dialog_Title"));
        phone.command("back");
        // The activity's other dialogs still open over the worlds.
        ((BaseActivity) phone.top()).openDialog(BaseActivity.DialogType.NO_VIDEO_AD_AVAILABLE.ordinal());
        screen = phone.command("screen");
        assertTrue(screen, screen.contains("ConfirmDialog_FirstButton") && !screen.contains("WLD_Dialog_Title"));
        phone.command("tap ConfirmDialog_FirstButton");

        // World 1 opens its levels: level 1 open, level 2 locked.
        tapWorld(0);
        assertEquals(LevelSelectionActivity.class, phone.top().getClass());
        ViewGroup levels = (ViewGroup) phone.top().findViewById(R.id.Level_List);
        assertTrue(levels.getChildAt(0).isEnabled());
        assertFalse(levels.getChildAt(1).isEnabled());
        screen = phone.command("tap Level_Button 2");
        assertTrue(screen, screen.startsWith("Level_Button is disabled"));
        assertEquals(LevelSelectionActivity.class, phone.top().getClass());

        // Level 1 races to the finish; Levels comes back to the list, which shows the result.
        levels.getChildAt(0).performClick();
        phone.command("screen");
        assertEquals(PlayActivity.class, phone.top().getClass());
        phone.command("frames 1");
        phone.command("down 700 240");
        phone.command("frames 1500");
        screen = phone.command("up");
        int stars = GameProgress.getInstance().getStars(1, 1);
        // The share prompt's OK hands its text to the app that takes it (the phone's share target).
        String shared = "I have " + stars + " stars in Bike Race! Can you beat me?";
        assertTrue(screen, screen.contains("ConfirmDialog_Message AppCompatTextView \"" + shared));
        screen = phone.command("tap ConfirmDialog_SecondButton");
        assertEquals(ShareTarget.class, phone.top().getClass());
        assertTrue(screen, screen.contains(shared));
        phone.command("back");
        screen = phone.command("tap Play_LevelsButton");
        assertTrue(stars > 0);
        assertTrue(new BestRankingProvider(phone.top()).getLocalTime(0, 0) > 0);
        assertTrue(screen, screen.contains("Level 1: " + stars + "/3 stars") && screen.contains("Level 2: 0/3 stars"));
        levels = (ViewGroup) phone.top().findViewById(R.id.Level_List);
        assertTrue(levels.getChildAt(1).isEnabled());

        screen = phone.command("back");
        assertTrue(screen, screen.contains("World_RecyclerView"));
        // The shop opened from the world screen goes back to the worlds.
        phone.command("tap World_ButtonShop");
        screen = phone.command("back");
        assertTrue(screen, screen.contains("WorldItem_Image"));
        screen = phone.command("tap World_ButtonBack");
        assertTrue(screen, screen.contains("MainMenu_Button_Single"));
    }

    @Test
    public void worldOnesStarsOpenWorldTwo() throws Exception {
        setRemote("vip_offer_enabled", false);
        freshProgress(true);
        for (int level = 2; level <= 4; level++) {
            GameProgress.getInstance().setStars(1, level, 3);
        }
        phone.start(null);
        // 9 of the 12 stars world 2 asks for: it stays locked and its dialog tells the count.
        phone.command("tap MainMenu_Button_Single");
        String screen = tapWorld(1);
        assertTrue(screen, screen.contains("Collect 12 stars") && screen.contains("(9/12)"));
        phone.command("back");

        // Level 1 raced with three stars makes 12; the world screen, back from the levels, opens world 2.
        tapWorld(0);
        phone.command("tap Level_Button 1");
        phone.command("frames 5");
        phone.command("down 700 240");
        phone.command("frames 1500");
        phone.command("up");
        assertEquals(12, GameProgress.getInstance().getTotalStars());
        phone.command("tap ConfirmDialog_FirstButton");
        phone.command("tap Play_LevelsButton");
        phone.command("back");
        screen = phone.command("tap WorldItem_Image 2");
        assertEquals(screen, LevelSelectionActivity.class, phone.top().getClass());
    }

    @Test
    public void leavingFromTheLevelListAfterARaceSchedulesTheReminders() throws Exception {
        // The notifications start afresh with this test's application.
        Field initialized = NotificationScheduler.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        phone.start(null);
        phone.command("tap MainMenu_Button_Single");
        tapWorld(0);
        phone.command("tap Level_Button 1");
        phone.command("back");
        ShadowAlarmManager alarms = shadowOf(phone.top().getSystemService(AlarmManager.class));
        long start = System.currentTimeMillis();
        phone.quit();
        // The reminders at one, three and seven days (remote config's default), from a worker thread.
        Thread.sleep(500);
        List<Long> days = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            days.add((alarm.getTriggerAtMs() - start) / (24 * 3600000L));
        }
        assertTrue(days.toString(), days.containsAll(Arrays.asList(1L, 3L, 7L)));
    }

    @Test
    public void anInterstitialBeforeTheWorldsReturnsToTheWorlds() throws Exception {
        configureAds("chartboost");
        phone.start(null);
        phone.command("tap MainMenu_Button_Single");
        String screen = phone.command("wait 300");
        assertEquals(screen, AdActivity.class, phone.top().getClass());

        phone.command("tap closeButton");
        screen = phone.command("wait 300");
        assertEquals(MainActivity.class, phone.top().getClass());
        assertTrue(screen, screen.contains("World_RecyclerView"));
    }

    @Test
    public void theTrialVideoGivesTheTrialOnlyWhenWatched() throws Exception {
        // No network: no video, so no trial.
        phone.start(null);
        phone.command("tap MainMenu_Button_TestDrive_Parent");
        phone.command("tap TestDriveDialog_TrialButton");
        String screen = phone.command("wait 2500");
        assertTrue(screen, screen.contains("MainMenu_Button_Single"));
        assertFalse(TestDriveManager.getInstance().isActive());
        phone.quit();

        // The video closed before the network reports it watched: no trial.
        configureAds("ironsource");
        phone.start(null);
        phone.command("tap MainMenu_Button_TestDrive_Parent");
        phone.command("tap TestDriveDialog_TrialButton");
        phone.command("wait 300");
        assertEquals(AdActivity.class, phone.top().getClass());
        Field onClose = AdActivity.class.getDeclaredField("onClose");
        onClose.setAccessible(true);
        Runnable watched = (Runnable) onClose.get(null);
        onClose.set(null, null);
        phone.command("tap closeButton");
        assertFalse(TestDriveManager.getInstance().isActive());

        // Watched to the end: the network reports the reward and the trial starts.
        watched.run();
        assertTrue(TestDriveManager.getInstance().isActive());
        screen = phone.command("wait 2500");
        assertTrue(screen, screen.contains("MainMenu_Button_Single"));
    }

    private static void setRemote(String key, Object value) {
        AppRemoteConfig.getInstance().getRemoteConfig().update(Collections.singletonMap(key, value));
        AppRemoteConfig.getInstance().getRemoteConfig().start();
    }

    /** GameProgress outlives a test's application: it starts afresh (now, or with the next test's). */
    private static void freshProgress(boolean now) throws Exception {
        Field instance = GameProgress.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        if (now) {
            GameProgress.init(org.robolectric.RuntimeEnvironment.getApplication());
        }
    }

    /** Clicks the world card at the position (the card's own view carries its click). */
    private String tapWorld(int position) throws Exception {
        RecyclerView worlds = (RecyclerView) phone.top().findViewById(R.id.World_RecyclerView);
        worlds.getChildAt(position).performClick();
        return phone.command("screen");
    }

    /** Gives the remote config one ad network (or none); AdManager and the app open start afresh. */
    static void configureAds(String network) throws Exception {
        Map<String, Object> values = new HashMap<>();
        Map<String, String> config = new HashMap<>();
        config.put("appId", "app");
        config.put("signature", "sig");
        for (String name : new String[] {"chartboost", "ironsource", "tfgadnet"}) {
            values.put("ads_" + name, name.equals(network) ? config : null);
        }
        for (Map.Entry<String, Object> value : values.entrySet()) {
            setRemote(value.getKey(), value.getValue());
        }
        Field instance = AdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field firstResume = BaseActivity.class.getDeclaredField("firstResume");
        firstResume.setAccessible(true);
        firstResume.set(null, true);
    }
}
