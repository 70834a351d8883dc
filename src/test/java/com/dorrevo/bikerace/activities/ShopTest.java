/*
 * Robolectric tests that drive the app through a Phone whose text commands (tap, wait, frames,
 * down, up) each return a dump of the screen, which the assertions search for view ids and quoted
 * texts. Each test starts the phone, reaches the shop or a race either by taps or by starting
 * ShopActivity or PlayActivity directly with extras built by ActivityExtras.ExtrasBuilder, and
 * then checks the GameProgress, VipManager or AchievementManager singletons as well as the screen.
 * The race check reads the bike out of the running PlayActivity by reflection, and tearDown quits
 * the phone after every test.
 */
package com.dorrevo.bikerace.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.GameProgress;
import com.dorrevo.bikerace.GameRenderer;
import com.dorrevo.bikerace.achievements.AchievementManager;
import com.dorrevo.bikerace.track.WorldCatalog;
import com.dorrevo.bikerace.vip.VipManager;
import com.fastmotorrace.xgame.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import phone.Phone;

/**
 * The shop on the stand-in phone: it lists the bikes with their prices, billing answers unpaid so
 * nothing is bought, and a bike won by its achievement is chosen and ridden in the next race.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ShopTest {

    /**
     * Starts activities directly and reads string resources; because it is an Application and not
     * an Activity, each Intent it starts needs FLAG_ACTIVITY_NEW_TASK.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so each test gets its own Phone.
     */
    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        // @After runs even when an assertion has failed, so the phone is quit after passing and
        // failing tests alike.
        phone.quit();
    }

    @Test
    public void theShopListsPricedBikesAndAnUnpaidPurchaseGrantsNothing() throws Exception {
        phone.start(null);
        phone.command("tap MainMenu_Button_Single");
        phone.command("tap World_ButtonShop");
        // The dump quotes texts with the spaces the views show, which is why the checks look for
        // "Regular Bike " with the space inside the quotes.
        String screen = phone.command("wait 300");
        // The dump is the assertion message, so a failure prints what was on screen.
        assertTrue(screen, screen.contains("\"Regular Bike \"") && screen.contains("\"Current bike\"")
                && screen.contains("\"Super Bike \"") && screen.contains("ShopCard_PurchaseButton ShopButtonView \" $2.99 \""));
        // A bike's ability icon opens its description.
        screen = phone.command("tap ShopCard_Power_Ghost 1");
        // The description dialog has to be closed before the next tap, or the shop cards behind it
        // would not take that tap.
        assertTrue(screen, screen.contains("AbilitiesDescription_Name TextView \" GHOST \""));
        phone.command("tap AbilitiesDescription_Close_Button");

        // Tapping this card starts a purchase, and the dialog the billing answer brings up is read
        // after the wait.
        phone.command("tap ShopCard_Container 2");
        screen = phone.command("wait 300");
        assertTrue(screen, screen.contains("The purchase could not be completed"));
        phone.command("tap ConfirmDialog_FirstButton");
        // The dialog alone doesn't prove nothing was granted, so the saved progress is read too:
        // SUPER is still locked.
        assertTrue(GameProgress.getInstance().isBikeLocked(Bike.BikeType.SUPER));

        // The VIP offer opens the shop with its subscription, which isn't bought either.
        app.startActivity(new Intent(app, ShopActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(
                new ActivityExtras.ExtrasBuilder().setShopOfferId(app.getString(R.string.Shop_Item_Subscription0_ID)).getBundle()));
        // The offer id alone, with no tap, starts the subscription purchase.
        screen = phone.command("wait 300");
        assertTrue(screen, screen.contains("The purchase could not be completed"));
        // The UI and the VIP state are both checked, so a dialog shown alongside a granted
        // subscription would still fail.
        assertFalse(VipManager.getInstance().isSubscriber());
    }

    @Test
    public void aBikeWonByItsAchievementIsChosenAndTheNextRaceRidesIt() throws Exception {
        phone.start(null);
        // Fresh progress has the ninja locked, so the unlock below is due to the achievement.
        assertTrue(GameProgress.getInstance().isBikeLocked(Bike.BikeType.NINJA));
        // All the stars of Dunes (world 3) win the ninja bike that Dunes II asks for.
        AchievementManager.getInstance(app).setProgress("AchievAllStarsDunes", 3 * WorldCatalog.getWorldLimit(3));
        // Setting the progress unlocks at once: three stars per level times the world's level
        // count, so a world of 8 levels would need 24.
        assertFalse(GameProgress.getInstance().isBikeLocked(Bike.BikeType.NINJA));

        // The bike's ordinal centers the shop on that card, so this depends on the order of the
        // BikeType values.
        app.startActivity(new Intent(app, ShopActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(
                new ActivityExtras.ExtrasBuilder().setShopCenter(Bike.BikeType.NINJA.ordinal()).getBundle()));
        String screen = phone.command("wait 300");
        assertTrue(screen, screen.contains("\"Ninja Bike \"") && screen.contains("\"Ride this bike\""));
        phone.command("tap ShopCard_Container 1");
        // Selecting takes effect in GameProgress as soon as the card is tapped.
        assertEquals(Bike.BikeType.NINJA, GameProgress.getInstance().getSelectedBike());

        app.startActivity(new Intent(app, PlayActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(
                new ActivityExtras.ExtrasBuilder().setWorldSelected(1).setPhaseSelected(1)
                        .setGameType(GameRenderer.GameType.SINGLE_PLAYER).getBundle()));
        // The press at 700,240 comes only after a few frames have let the level load, and is
        // released once the race is running.
        phone.command("frames 5");
        phone.command("down 700 240");
        phone.command("frames 5");
        phone.command("up");
        // The bike is read from the physics and not from the saved selection, which shows that the
        // race really uses the chosen bike.
        assertEquals(Bike.BikeType.NINJA, raceBike((PlayActivity) phone.top()));
    }

    @Test
    public void aBikeWonInARaceShowsItsDialogWhichLeadsToTheShop() throws Exception {
        // Hills' levels but the first have all their stars; the first raced to three wins SILVER.
        for (int level = 2; level <= WorldCatalog.getWorldLimit(4); level++) {
            // With a limit of 10, levels 2 to 10 would get three stars each, 27 stars, so level
            // 1's result decides the unlock.
            GameProgress.getInstance().setStars(4, level, 3);
        }
        // Progress is set before the phone starts, so the app starts with those stars.
        phone.start(null);
        app.startActivity(new Intent(app, PlayActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(
                new ActivityExtras.ExtrasBuilder().setWorldSelected(4).setPhaseSelected(1)
                        .setGameType(GameRenderer.GameType.SINGLE_PLAYER).getBundle()));
        // The level loads over a few frames; the touch on its start message starts the race.
        phone.command("frames 5");
        phone.command("frames 5");
        // The press is held over 2500 frames, long enough to reach the finish, and the touch is
        // only lifted after that.
        phone.command("down 700 240");
        phone.command("frames 2500");
        phone.command("up");
        String screen = phone.command("wait 500");
        // The unlock dialog and the saved unlock are both checked.
        assertTrue(screen, screen.contains("BikeUnlock_Name"));
        assertFalse(GameProgress.getInstance().isBikeLocked(Bike.BikeType.SILVER));

        // The dialog's secondary button is the one that leads to the shop.
        phone.command("tap BikeUnlock_SecondaryButton");
        screen = phone.command("wait 500");
        assertEquals(screen, ShopActivity.class, phone.top().getClass());
    }

    /**
     * gameRenderer and Physics.bike are private fields read through setAccessible, so renaming
     * either makes getDeclaredField throw NoSuchFieldException and fail the test.
     */
    private static Bike.BikeType raceBike(PlayActivity play) throws Exception {
        Field renderer = PlayActivity.class.getDeclaredField("gameRenderer");
        renderer.setAccessible(true);
        Field bike = com.dorrevo.bikerace.physics.Physics.class.getDeclaredField("bike");
        bike.setAccessible(true);
        // Follows PlayActivity to its renderer, then to the renderer's physics and that physics'
        // bike, and returns the bike's type.
        return ((Bike) bike.get(((GameRenderer) renderer.get(play)).getPhysics())).getType();
    }
}
