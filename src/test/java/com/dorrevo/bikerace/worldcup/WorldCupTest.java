package com.dorrevo.bikerace.worldcup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorrevo.bikerace.AppRemoteConfig;
import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.bikerace.activities.MainActivity;
import com.dorrevo.bikerace.activities.PlayActivity;
import com.dorrevo.bikerace.activities.WorldCupShopActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import phone.Phone;

/**
 * The World Cup: its schedule's periods, the cup from the main menu on the stand-in phone (shop,
 * slot row, opponent, race), and the opponent draw by rating.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class WorldCupTest {

    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.quit();
    }

    @Test
    public void theScheduleRunsInItsPeriodsOrUntilTheRemoteEnd() {
        Context context = RuntimeEnvironment.getApplication();
        setRemote("world_cup_enabled", true, "world_cup_min_level", 0);
        GameProgress.getInstance().setStars(1, 1, 3);
        AppRemoteConfig remote = AppRemoteConfig.getInstance();
        WorldCupSchedule schedule = new WorldCupSchedule(context, GameProgress.getInstance(), remote,
                ErrorReporter.getInstance(), new WorldCupFallbackSchedule(context, remote, GameProgress.getInstance()));
        long now = System.currentTimeMillis();

        // First period: started a minute ago, an hour long.
        times(context, now - 60000, 3600000, 3600000, 3600000);
        schedule.reloadTimestamps();
        assertTrue(schedule.isEligible());
        long left = schedule.getTimeLeft();
        assertTrue("" + left, left > 3500000 && left <= 3540000);

        // Between the periods: ended, unless the remote end time is still ahead.
        times(context, now - 7200000, 3600000, 7200000, 3600000);
        schedule.reloadTimestamps();
        assertFalse(schedule.isEligible());
        assertEquals(-1, schedule.getTimeLeft());
        setRemote("world_cup_end_time", now + 600000);
        assertTrue(schedule.isEligible());
        assertTrue(schedule.getTimeLeft() > 500000);
        setRemote("world_cup_end_time", 0);

        // Second period: after the first plus the offset; ended again after it.
        times(context, now - 7200000, 3600000, 1800000, 3600000);
        schedule.reloadTimestamps();
        assertTrue(schedule.isEligible());
        times(context, now - 10800000, 3600000, 1800000, 3600000);
        schedule.reloadTimestamps();
        assertFalse(schedule.isEligible());

        // Below the minimum level there is no cup, even in a period.
        setRemote("world_cup_min_level", 5);
        times(context, now - 60000, 3600000, 3600000, 3600000);
        schedule.reloadTimestamps();
        assertFalse(schedule.isEligible());
    }

    @Test
    public void theCupFromTheMenu() throws Exception {
        // Switched off: neither the button nor its time shows.
        setRemote("world_cup_enabled", false, "world_cup_end_time", 0);
        GameProgress.getInstance().setStars(1, 1, 3);
        phone.start(null);
        String screen = phone.command("screen");
        assertFalse(screen, screen.contains("MainMenu_Button_WorldCup"));
        phone.quit();

        // Switched on, but the player is below its level: the menu tells it has ended.
        setRemote("world_cup_enabled", true, "world_cup_min_level", 5);
        phone.start(null);
        screen = phone.command("wait 100");
        assertTrue(screen, screen.contains("MainMenu_Button_WorldCup_Time_Text AppCompatTextView \"Ended\""));
        phone.quit();

        // Its periods over for a player above its level: the shop goes straight back to the menu.
        times(RuntimeEnvironment.getApplication(), System.currentTimeMillis() - 10800000, 3600000, 1800000, 3600000);
        Field instance = WorldCupManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        WorldCupManager.init(RuntimeEnvironment.getApplication());
        setRemote("world_cup_min_level", -1);
        phone.start(null);
        phone.command("tap MainMenu_Button_WorldCup");
        assertEquals(MainActivity.class, phone.top().getClass());
        phone.quit();

        // Running (until the remote end time, a day ahead): the countdown, the shop, a spin, the race.
        setRemote("world_cup_min_level", -1, "world_cup_end_time", System.currentTimeMillis() + 24 * 3600000L);
        phone.start(null);
        screen = phone.command("wait 100");
        assertTrue(screen, screen.matches("(?s).*WorldCup_Time_Text AppCompatTextView \"(6d )?23:\\d\\d:\\d\\d\".*"));
        screen = phone.command("tap MainMenu_Button_WorldCup");
        assertEquals(WorldCupShopActivity.class, phone.top().getClass());
        assertTrue(screen, screen.contains("Next opponent: ") && !screen.contains("WorldCupShop_Slot"));
        screen = phone.command("tap WorldCupShop_SpinButton");
        assertTrue(screen, screen.contains("WorldCupShop_Slot_ItemView_CountryName")
                && screen.contains("WorldCupShop_Slot_ItemView_Star1"));
        // A bike's three parts unlock it, through its unlock dialog.
        for (int i = 0; i < 300 && !Profile.getInstance().isBoostEnabled(); i++) {
            phone.command("tap WorldCupShop_SpinButton");
        }
        assertTrue(Profile.getInstance().isBoostEnabled());
        phone.command("tap WorldCupShop_RaceButton");
        assertEquals(PlayActivity.class, phone.top().getClass());
        screen = phone.command("frames 5");
        // The race's level is the day's group level (1 to 4); throttle in pulses keeps the bike on
        // its wheels on each of them.
        for (int i = 0; i < 40 && !screen.contains("ConfirmDialog_FirstButton"); i++) {
            phone.command("down 700 240");
            phone.command("frames 40");
            phone.command("up");
            screen = phone.command("frames 20");
        }
        phone.command("tap ConfirmDialog_FirstButton");
        phone.command("tap Play_LevelsButton");
        assertEquals(WorldCupShopActivity.class, phone.top().getClass());
        WorldCupManager.getInstance().clearExtraChance();

        // A race left unfinished is lost: back in the menu, the extra chance shows once.
        phone.command("tap WorldCupShop_RaceButton");
        phone.command("frames 5");
        phone.command("back");
        phone.command("wait 100");
        assertTrue(WorldCupManager.getInstance().hasExtraChance());
        screen = phone.command("tap WorldCupShop_BackButton");
        assertTrue(screen, screen.contains("You earned an extra chance"));
    }

    @Test
    public void opponentsAreDrawnByRating() {
        // Ratings 1 to 3: the three first World Cup bikes, drawn 1, 2 and 3 times in 6.
        WeightedOpponentPicker picker = new WeightedOpponentPicker(1, 3, WorldCupGroups.COUNT, 0, 0);
        assertEquals(3, picker.getCandidates().length);
        Map<Bike.BikeType, Integer> counts = new HashMap<>();
        int draws = 60000;
        for (int i = 0; i < draws; i++) {
            Bike.BikeType type = picker.pickWeighted(Bike.BikeType.REGULAR).getAngle();
            counts.put(type, counts.getOrDefault(type, 0) + 1);
        }
        for (int i = 0; i < 3; i++) {
            double share = counts.get(Bike.worldCupTypes.get(i)) / (double) draws;
            assertEquals("bike " + i, (i + 1) / 6.0, share, 0.015);
        }
    }

    private static void times(Context context, long start, long first, long offset, long second) {
        context.getSharedPreferences("wtnu", Context.MODE_PRIVATE).edit().putLong("in", start)
                .putLong("ftd", first).putLong("id", offset).putLong("std", second).commit();
    }

    private static void setRemote(Object... keysAndValues) {
        Map<String, Object> values = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        AppRemoteConfig.getInstance().getRemoteConfig().update(values);
        AppRemoteConfig.getInstance().getRemoteConfig().start();
    }
}
