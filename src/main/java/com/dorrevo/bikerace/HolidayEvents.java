/*
 * Decides, for each seasonal bike type, whether its holiday event is active and visible, and
 * supplies its name, countdown text and refresh interval. getEvent maps a bike type to one of
 * eight stateless event objects, and each object reads its start, end, disabled flag and name from
 * AppRemoteConfig on every call. Activity also depends on GameProgress: a bike that is already
 * unlocked counts as active at any time. Time comes from Clock.now(), so the window check, the
 * countdown and the refresh interval all follow the same clock.
 */
package com.dorrevo.bikerace;

import android.content.Context;

import com.dorrevo.time.Clock;

import java.util.Locale;

/**
 * Manages temporary holiday events for bikes
 */
public class HolidayEvents {

    /**
     * Each method takes a context, but the implementations below pass it along without relying on
     * it, and in every implementation visibility is the same as activity.
     */
    public interface HolidayEvent {
        boolean isActive(Context context);
        boolean isVisible(Context context);
        long getRemainingTime(Context context);
        String getTimeText(Context context);
        String getName();
    }

    /**
     * The instances hold no state, so one shared object per holiday is enough and every lookup
     * returns the same object.
     */
    private static final HolidayEvent halloween = new HalloweenEvent();
    private static final HolidayEvent thanksgiving = new ThanksgivingEvent();
    private static final HolidayEvent santa = new SantaEvent();
    private static final HolidayEvent easter = new EasterEvent();
    private static final HolidayEvent superBowl = new SuperBowlEvent();
    private static final HolidayEvent julyFourth = new JulyFourthEvent();
    private static final HolidayEvent santaHog = new SantaHogEvent();
    private static final HolidayEvent valentines = new ValentinesEvent();

    /**
     * Bike types without a holiday return null, and the public methods then fall back to false, 0
     * or an empty string. A null type throws NullPointerException here, because switching on a
     * null enum value does that.
     */
    private static HolidayEvent getEvent(Bike.BikeType type) {
        switch (type) {
            case HALLOWEEN:  return halloween;
            case THANKSGIVING: return thanksgiving;
            case SANTA_HOG:  return santaHog;
            case SANTA:      return santa;
            case EASTER:     return easter;
            case SUPER_BOWL: return superBowl;
            case JULY_FOURTH: return julyFourth;
            case VALENTINES: return valentines;
            default:         return null;
        }
    }

    /**
     * Goes through the per-event isActive, so the unlock, disabled and time-window rules in
     * isWithinEventWindow all apply.
     */
    public static boolean isEventActive(Context context, Bike.BikeType type) {
        HolidayEvent event = getEvent(type);
        return event != null && event.isActive(context);
    }

    public static boolean isEventVisible(Context context, Bike.BikeType type) {
        HolidayEvent event = getEvent(type);
        return event != null && event.isVisible(context);
    }

    /**
     * Despite its name, this passes on the refresh interval from getRefreshInterval, either 1000
     * or -1, not the milliseconds left; non-event bikes get 0.
     */
    public static long getEventRemainingTime(Context context, Bike.BikeType type) {
        HolidayEvent event = getEvent(type);
        return event != null ? event.getRemainingTime(context) : 0;
    }

    /**
     * Non-event bikes get an empty string; event bikes get the countdown produced by
     * formatTimeLeft.
     */
    public static String getEventTimeText(Context context, Bike.BikeType type) {
        HolidayEvent event = getEvent(type);
        return event != null ? event.getTimeText(context) : "";
    }

    public static String getEventName(Bike.BikeType type) {
        HolidayEvent event = getEvent(type);
        return event != null ? event.getName() : "";
    }

    /**
     * Splits the time left into days, hours, minutes and whole seconds, dropping only the leading
     * units that are zero. Example: 90061000 ms left is 86400000 plus 3661000, which gives "1d 1h
     * 1m 1s"; 3600500 ms gives "1h 0m 0s", because inner zero units are kept.
     */
    private static String formatTimeLeft(long endTime) {
        long currentTime = Clock.now().getTime();
        long timeLeft = endTime - currentTime;

        // Only a negative remainder counts as expired; exactly at the end time the text is "0s".
        if (timeLeft < 0) {
            return "Time expired";
        }

        // The unit products are int arithmetic, and the largest, 86400000, fits in an int, so
        // nothing overflows before the result is widened to long.
        long days = timeLeft / (1000 * 60 * 60 * 24);
        long hours = (timeLeft - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (timeLeft - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
        long seconds = (timeLeft - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;

        if (days > 0) {
            return String.format(Locale.US, "%dd %dh %dm %ds", days, hours, minutes, seconds);
        } else if (hours > 0) {
            return String.format(Locale.US, "%dh %dm %ds", hours, minutes, seconds);
        } else if (minutes > 0) {
            return String.format(Locale.US, "%dm %ds", minutes, seconds);
        } else {
            return String.format(Locale.US, "%ds", seconds);
        }
    }

    // Returns -1 once the event has ended, otherwise a one second refresh interval
    private static long getRefreshInterval(long endTime) {
        long currentTime = Clock.now().getTime();
        long timeLeft = endTime - currentTime;
        
        // At exactly the end time timeLeft is 0, which still gives 1000, so one more refresh
        // happens before -1 is returned.
        return timeLeft < 0 ? -1L : 1000L;
    }

    /**
     * The checks are ordered: an unlocked bike is active whatever its flag or dates; otherwise the
     * disabled flag forces inactive; otherwise the window is half-open, so now equal to startTime
     * is active and now equal to endTime is not.
     */
    private static boolean isWithinEventWindow(Context context, Bike.BikeType type, boolean simulateInactive, long startTime, long endTime) {
        if (!GameProgress.getInstance().isBikeLocked(type)) {
            return true;
        }

        if (simulateInactive) {
            return false;
        }

        boolean result = false;
        long now = Clock.now().getTime();

        if ((now >= startTime) && (now < endTime)) {
            result = true;
        }
        return result;
    }

    /**
     * Halloween reads its disabled flag, window, end time and name from the Halloween getters of
     * AppRemoteConfig and shares all its logic with the helpers above.
     */
    private static class HalloweenEvent implements HolidayEvent {
        @Override
        public boolean isActive(Context context) {
            AppRemoteConfig config = AppRemoteConfig.getInstance();
            return isWithinEventWindow(context, Bike.BikeType.HALLOWEEN, config.isHalloweenDisabled(), config.getHalloweenStartTime(), config.getHalloweenEndTime());
        }

        @Override
        public boolean isVisible(Context context) {
            return isActive(context);
        }

        @Override
        public long getRemainingTime(Context context) {
            return getRefreshInterval(AppRemoteConfig.getInstance().getHalloweenEndTime());
        }

        @Override
        public String getTimeText(Context context) {
            return formatTimeLeft(AppRemoteConfig.getInstance().getHalloweenEndTime());
        }

        @Override
        public String getName() {
            return AppRemoteConfig.getInstance().getHalloweenEventName();
        }
    }

    /**
     * Same pattern as HalloweenEvent, using the Thanksgiving settings of AppRemoteConfig for the
     * SANTA_HOG-independent THANKSGIVING bike.
     */
    private static class ThanksgivingEvent implements HolidayEvent {
        @Override
        public boolean isActive(Context context) {
            AppRemoteConfig config = AppRemoteConfig.getInstance();
            return isWithinEventWindow(context, Bike.BikeType.THANKSGIVING, config.isThanksgivingDisabled(), config.getThanksgivingStartTime(), config.getThanksgivingEndTime());
        }

        @Override
        public boolean isVisible(Context context) {
            return isActive(context);
        }

        @Override
        public long getRemainingTime(Context context) {
            return getRefreshInterval(AppRemoteConfig.getInstance().getThanksgivingEndTime());
        }

        @Override
        public String getTimeText(Context context) {
            return formatTimeLeft(AppRemoteConfig.getInstance().getThanksgivingEndTime());
        }

        @Override
        public String getName() {
            return AppRemoteConfig.getInstance().getThanksgivingEventName();
        }
    }

    /**
     * Same pattern, tied to the SANTA_HOG bike type and the SantaHog settings, which are kept
     * apart from the SANTA ones.
     */
    private static class SantaHogEvent implements HolidayEvent {
        @Override
        public boolean isActive(Context context) {
            AppRemoteConfig config = AppRemoteConfig.getInstance();
            return isWithinEventWindow(context, Bike.BikeType.SANTA_HOG, config.isSantaHogDisabled(), config.getSantaHogStartTime(), config.getSantaHogEndTime());
        }

        @Override
        public boolean isVisible(Context context) {
            return isActive(context);
        }

        @Override
        public long getRemainingTime(Context context) {
            return getRefreshInterval(AppRemoteConfig.getInstance().getSantaHogEndTime());
        }

        @Override
        public String getTimeText(Context context) {
            return formatTimeLeft(AppRemoteConfig.getInstance().getSantaHogEndTime());
        }

        @Override
        public String getName() {
            return AppRemoteConfig.getInstance().getSantaHogEventName();
        }
    }

    /**
     * Same pattern, using the Santa settings for the SANTA bike type.
     */
    private static class SantaEvent implements HolidayEvent {
        @Override
        public boolean isActive(Context context) {
            AppRemoteConfig config = AppRemoteConfig.getInstance();
            return isWithinEventWindow(context, Bike.BikeType.SANTA, config.isSantaDisabled(), config.getSantaStartTime(), config.getSantaEndTime());
        }

        @Override
        public boolean isVisible(Context context) {
            return isActive(context);
        }

        @Override
        public long getRemainingTime(Context context) {
            return getRefreshInterval(AppRemoteConfig.getInstance().getSantaEndTime());
        }

        @Override
        public String getTimeText(Context context) {
            return formatTimeLeft(AppRemoteConfig.getInstance().getSantaEndTime());
        }

        @Override
        public String getName() {
            return AppRemoteConfig.getInstance().getSantaEventName();
        }
    }

    /**
     * Same pattern, using the Easter settings for the EASTER bike type.
     */
    private static class EasterEvent implements HolidayEvent {
        @Override
        public boolean isActive(Context context) {
            AppRemoteConfig config = AppRemoteConfig.getInstance();
            return isWithinEventWindow(context, Bike.BikeType.EASTER, config.isEasterDisabled(), config.getEasterStartTime(), config.getEasterEndTime());
        }

        @Override
        public boolean isVisible(Context context) {
            return isActive(context);
        }

        @Override
        public long getRemainingTime(Context context) {
            return getRefreshInterval(AppRemoteConfig.getInstance().getEasterEndTime());
        }

        @Override
        public String getTimeText(Context context) {
            return formatTimeLeft(AppRemoteConfig.getInstance().getEasterEndTime());
        }

        @Override
        public String getName() {
            return AppRemoteConfig.getInstance().getEasterEventName();
        }
    }

    /**
     * Same pattern, using the SuperBowl settings for the SUPER_BOWL bike type.
     */
    private static class SuperBowlEvent implements HolidayEvent {
        @Override
        public boolean isActive(Context context) {
            AppRemoteConfig config = AppRemoteConfig.getInstance();
            return isWithinEventWindow(context, Bike.BikeType.SUPER_BOWL, config.isSuperBowlDisabled(), config.getSuperBowlStartTime(), config.getSuperBowlEndTime());
        }

        @Override
        public boolean isVisible(Context context) {
            return isActive(context);
        }

        @Override
        public long getRemainingTime(Context context) {
            return getRefreshInterval(AppRemoteConfig.getInstance().getSuperBowlEndTime());
        }

        @Override
        public String getTimeText(Context context) {
            return formatTimeLeft(AppRemoteConfig.getInstance().getSuperBowlEndTime());
        }

        @Override
        public String getName() {
            return AppRemoteConfig.getInstance().getSuperBowlEventName();
        }
    }

    /**
     * Same pattern, using the JulyFourth settings for the JULY_FOURTH bike type.
     */
    private static class JulyFourthEvent implements HolidayEvent {
        @Override
        public boolean isActive(Context context) {
            AppRemoteConfig config = AppRemoteConfig.getInstance();
            return isWithinEventWindow(context, Bike.BikeType.JULY_FOURTH, config.isJulyFourthDisabled(), config.getJulyFourthStartTime(), config.getJulyFourthEndTime());
        }

        @Override
        public boolean isVisible(Context context) {
            return isActive(context);
        }

        @Override
        public long getRemainingTime(Context context) {
            return getRefreshInterval(AppRemoteConfig.getInstance().getJulyFourthEndTime());
        }

        @Override
        public String getTimeText(Context context) {
            return formatTimeLeft(AppRemoteConfig.getInstance().getJulyFourthEndTime());
        }

        @Override
        public String getName() {
            return AppRemoteConfig.getInstance().getJulyFourthEventName();
        }
    }

    /**
     * Same pattern, using the Valentines settings for the VALENTINES bike type.
     */
    private static class ValentinesEvent implements HolidayEvent {
        @Override
        public boolean isActive(Context context) {
            AppRemoteConfig config = AppRemoteConfig.getInstance();
            return isWithinEventWindow(context, Bike.BikeType.VALENTINES, config.isValentinesDisabled(), config.getValentinesStartTime(), config.getValentinesEndTime());
        }

        @Override
        public boolean isVisible(Context context) {
            return isActive(context);
        }

        @Override
        public long getRemainingTime(Context context) {
            return getRefreshInterval(AppRemoteConfig.getInstance().getValentinesEndTime());
        }

        @Override
        public String getTimeText(Context context) {
            return formatTimeLeft(AppRemoteConfig.getInstance().getValentinesEndTime());
        }

        @Override
        public String getName() {
            return AppRemoteConfig.getInstance().getValentinesEventName();
        }
    }
}
