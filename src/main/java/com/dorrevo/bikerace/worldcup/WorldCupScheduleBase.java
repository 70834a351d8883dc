package com.dorrevo.bikerace.worldcup;

import com.dorrevo.time.Clock;

/**
 * A World Cup schedule: when the event is open on this phone and for how long. A schedule may
 * lean on a fallback schedule, which the subclasses consult themselves.
 */
abstract class WorldCupScheduleBase {
    protected final WorldCupScheduleBase fallback;

    WorldCupScheduleBase(WorldCupScheduleBase fallback) {
        this.fallback = fallback;
    }

    protected abstract boolean isActive();

    protected abstract boolean canShowLastCall();

    protected abstract void markLastCallDismissed();

    protected abstract long getPreviousPeriodStart();

    protected abstract long getRemainingTime();

    protected abstract void reloadTimestamps();

    protected abstract boolean isNewUser();

    protected abstract void scheduleNotifications();

    boolean isEligible() {
        return isActive();
    }

    long getTimeLeft() {
        return getRemainingTime();
    }

    /**
     * The end of the period running now, on the game clock.
     */
    long getPeriodEnd() {
        return Clock.now().getTime() + getRemainingTime();
    }
}
