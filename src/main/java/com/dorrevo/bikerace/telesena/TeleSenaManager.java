package com.dorrevo.bikerace.telesena;

import com.dorrevo.bikerace.AppRemoteConfig;
import com.dorrevo.time.Clock;
import com.eldatec.libs.remoteconfig.RemoteConfig;

/**
 * The Tele Sena offer: a timed pack of lottery tickets in one of four price tiers, set up by remote
 * config. Once bought, the offer stays hidden until the config starts another one.
 */
public class TeleSenaManager {

    private static TeleSenaManager instance;

    private boolean enabled = false;
    private long startTime = 0;
    private long endTime = 0;
    private String title = "";
    private int ticketCount = 0;
    private int tier = -1;
    private boolean autoOpen = false;

    private int purchasingTier = -1;
    private long purchasedOfferEnd = -1;

    private TeleSenaManager() {
    }

    public static synchronized TeleSenaManager getInstance() {
        if (instance == null) {
            instance = new TeleSenaManager();
            instance.update();
        }
        return instance;
    }

    /**
     * Reads the offer from the latest remote config.
     */
    public synchronized void update() {
        RemoteConfig config = AppRemoteConfig.getInstance().getRemoteConfig();
        enabled = Boolean.TRUE.equals(config.get("tele_sena_enabled"));
        startTime = number(config.get("tele_sena_start_time"), 0);
        endTime = number(config.get("tele_sena_end_time"), 0);
        Object name = config.get("tele_sena_title");
        title = name instanceof String ? (String) name : "Tele Sena";
        ticketCount = (int) number(config.get("tele_sena_tickets"), 1);
        tier = (int) number(config.get("tele_sena_tier"), 0);
        autoOpen = !Boolean.FALSE.equals(config.get("tele_sena_auto_open"));
    }

    private static long number(Object value, long def) {
        return value instanceof Number ? ((Number) value).longValue() : def;
    }

    public synchronized boolean isAvailable() {
        long now = Clock.now().getTime();
        return enabled && now >= startTime && now < endTime && purchasedOfferEnd != endTime;
    }

    public synchronized boolean shouldAutoOpen() {
        return autoOpen;
    }

    public synchronized long getRemainingTime() {
        return Math.max(0, endTime - Clock.now().getTime());
    }

    public synchronized String getTitle() {
        return title;
    }

    public synchronized int getTicketCount() {
        return ticketCount;
    }

    public synchronized int getTier() {
        return tier;
    }

    /**
     * The tier whose purchase has been requested and not yet confirmed.
     */
    public synchronized void setPurchasingTier(int tier) {
        purchasingTier = tier;
    }

    /**
     * A consumed purchase of the given tier ends the current offer for this player.
     */
    public synchronized void registerPurchase(int tier) {
        if (tier == purchasingTier) {
            purchasingTier = -1;
        }
        purchasedOfferEnd = endTime;
    }
}
