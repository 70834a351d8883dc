package com.dorrevo.bikerace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dorrevo.bikerace.activities.BaseActivity;
import com.dorrevo.bikerace.ads.AdManager;
import com.google.android.gms.ads.AdActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import phone.Phone;

/**
 * The remote config comes from the service's stand-in, a JSON file named by "remote.config.file":
 * fetched at launch (before AdManager reads its networks) and on each start of the menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RemoteConfigFileTest {

    private final Phone phone = new Phone();

    @After
    public void tearDown() throws Exception {
        phone.quit();
        System.clearProperty("remote.config.file");
        reset(AppRemoteConfig.class);
        reset(AdManager.class);
    }

    @Test
    public void theFileGivesTheAppItsAdNetworkAndValues() throws Exception {
        File file = File.createTempFile("remote", ".json");
        Files.write(file.toPath(), ("{\"ads_chartboost\": {\"appId\": \"app\", \"signature\": \"sig\"},"
                + " \"reminder_days\": [2, 5]}").getBytes(StandardCharsets.UTF_8));
        System.setProperty("remote.config.file", file.getPath());
        reset(AppRemoteConfig.class);
        reset(AdManager.class);
        Field firstResume = BaseActivity.class.getDeclaredField("firstResume");
        firstResume.setAccessible(true);
        firstResume.set(null, true);

        // The game launches with the property set (Robolectric made the application before it).
        RuntimeEnvironment.getApplication().onCreate();
        phone.start(null);
        assertArrayEquals(new int[] { 2, 5 }, AppRemoteConfig.getInstance().getReminderDays());
        // The network from the file shows its interstitial before the worlds.
        phone.command("tap MainMenu_Button_Single");
        String screen = phone.command("wait 300");
        assertEquals(screen, AdActivity.class, phone.top().getClass());
    }

    private static void reset(Class<?> singleton) throws Exception {
        Field instance = singleton.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
