package com.dorrevo.bikerace;

import com.dorrevo.bikerace.push.PushType;

import java.util.Locale;

/**
 * Fixed settings of this build: the free Google Play release, with no debug output and the
 * production servers.
 */
public class GameConfig {

    public static final PushConfig pushConfig = new PushConfig();

    public static boolean isDebug() {
        return false;
    }

    public static boolean isStaging() {
        return false;
    }

    /**
     * Push messages go to the production queue, not the sandbox.
     */
    public static boolean isSandboxMode() {
        return false;
    }

    public static boolean isPaidVersion() {
        return false;
    }

    public static boolean isGooglePlayBuild() {
        return true;
    }

    public static boolean isAmazonBuild() {
        return false;
    }

    public static boolean isSamsungBuild() {
        return false;
    }

    public static boolean isPushSupported() {
        return true;
    }

    public static boolean isRatingAvailable() {
        return true;
    }

    public static boolean isShopEnabled() {
        return true;
    }

    public static boolean isPurchaseEnabled() {
        return true;
    }

    public static boolean isBillingEnabled() {
        return true;
    }

    /**
     * The billing key and product ids this build carries are complete.
     */
    public static boolean isProfileConfigValid() {
        return true;
    }

    public static boolean isMultiplayerDisabled() {
        return false;
    }

    public static boolean isSinglePlayerOnly() {
        return false;
    }

    public static boolean hidesPlayModes() {
        return false;
    }

    public static boolean isLimitedBuild() {
        return false;
    }

    public static boolean isWorldAvailable(int worldId) {
        return true;
    }

    /**
     * The physics tests only the level blocks near the bike.
     */
    public static boolean isCullingEnabled() {
        return true;
    }

    public static class Platform {
        public static String getName() {
            return "android";
        }
    }

    public static class SettingsKey {
        /**
         * The A/B test that picks the shop's price labels and the player's tier.
         */
        public static String getPricingTestId() {
            return "pricing";
        }
    }

    /**
     * Keys of the friend push messages sent to the push queue, and its address.
     */
    public static class PushConfig {
        public String getQueueUrl() {
            return "https://sqs.service.example/push";
        }

        public String getSenderIdKey() {
            return "senderId";
        }

        public String getSenderNameKey() {
            return "senderName";
        }

        public String getFriendIdKey() {
            return "friendId";
        }

        public String getFriendNameKey() {
            return "friendName";
        }

        public String getTypeKey() {
            return "type";
        }

        public String getMessageKey() {
            return "message";
        }

        public String getDataKey() {
            return "data";
        }

        public String getTypeOrdinalKey() {
            return "typeOrdinal";
        }

        public String getPushTypeValue(PushType type) {
            return type == null ? "" : type.name().toLowerCase(Locale.US);
        }
    }
}
