/*
 * Builds relative resource path strings, each starting with a slash and carrying no host, grouped
 * by resource into nested classes. Tournament, player-ad, power-up fusion and recipe blend paths
 * are built on playerResourcePath, so they begin with /players/ and the player id. MachinePaths
 * formats that same prefix itself, and item, fame-scale and plain tournament paths stand alone.
 * Ids are inserted by String.format or concatenation exactly as passed, so a null id becomes the
 * text null.
 */
package com.dorrevo.bikerace.fest;

class FestPaths {

    public static final class TournamentPaths {
        public static String availableTournamentsPath(String playerId) {
            // Example: availableTournamentsPath("p1") gives /players/p1/tournaments/available. The
            // subscribed, unclaimed and summary variants differ only in the last segment.
            return FestPaths.PlayerPaths.playerResourcePath(playerId) + "/tournaments/available";
        }

        public static String subscribedTournamentsPath(String playerId) {
            return FestPaths.PlayerPaths.playerResourcePath(playerId) + "/tournaments/subscribed";
        }

        public static String tournamentPath(String tournamentId) {
            // Tournament-scoped paths start at /tournaments with no player prefix.
            return String.format("/tournaments/%s", tournamentId);
        }

        public static String unclaimedTournamentsPath(String playerId) {
            return FestPaths.PlayerPaths.playerResourcePath(playerId) + "/tournaments/unclaimed";
        }

        public static String unclaimedSummaryPath(String playerId) {
            return FestPaths.PlayerPaths.playerResourcePath(playerId) + "/tournaments/unclaimed_summary";
        }

        public static String tournamentMembershipsPath(String playerId) {
            return FestPaths.PlayerPaths.playerResourcePath(playerId) + "/tournament_memberships";
        }

        public static String finishedQualifyingAttemptsPath(String tournamentId, String memberId) {
            // These are scoped by both tournament and member: ("t1", "m1") gives
            // /tournaments/t1/finished_qualifying_attempts/m1.
            return String.format("/tournaments/%s/finished_qualifying_attempts/%s", tournamentId, memberId);
        }

        public static String startedQualifyingAttemptsPath(String tournamentId, String memberId) {
            return String.format("/tournaments/%s/started_qualifying_attempts/%s", tournamentId, memberId);
        }

        public static String extraTurnsPath(String tournamentId) {
            return String.format("/tournaments/%s/extra_turns", tournamentId);
        }

        public static String memberRewardsPath(String playerId) {
            return FestPaths.PlayerPaths.playerResourcePath(playerId) + "/member_rewards";
        }

        public static String memberRewardPath(String playerId, String memberRewardId) {
            // Joins the player prefix and the formatted suffix: ("p1", "r9") gives
            // /players/p1/member_rewards/r9.
            return FestPaths.PlayerPaths.playerResourcePath(playerId) + String.format("/member_rewards/%s", memberRewardId);
        }
    }

    public static final class FameScalePaths {
        public static String fameScalePath() {
            return "/fame_scale";
        }
    }

    public static final class PowerUpFusionPaths {
        public static String powerUpFusionPath(String playerId) {
            return FestPaths.PlayerPaths.playerResourcePath(playerId) + "/power_up_fusion";
        }
    }

    public static final class ItemPaths {
        public static String itemsPath() {
            return "/items";
        }
    }

    public static final class PlayerPaths {
        public static String playersPath() {
            return "/players";
        }

        public static String playerPath(String playerId) {
            // Produces the same string as playerResourcePath below.
            return String.format("/players/%s", playerId);
        }

        public static String updateNamePath(String playerId) {
            return String.format("/players/%s/update_name", playerId);
        }

        public static String reservedSlotsPath(String playerId) {
            return String.format("/players/%s/reserved_slots", playerId);
        }

        public static String staminaPurchasesPath(String playerId) {
            return String.format("/players/%s/stamina_purchases", playerId);
        }

        /**
         * Package-private, like playerAdsPath and playerByFacebookPath. The player-scoped paths in
         * TournamentPaths, PowerUpFusionPaths and RecipePaths are built from it.
         */
        static String playerResourcePath(String playerId) {
            return String.format("/players/%s", playerId);
        }

        static String playerAdsPath(String playerId) {
            return String.format("/players/%s/ads", playerId);
        }

        static String playerByFacebookPath(String facebookId) {
            // Looks players up through a query parameter instead of a path segment: "f1" gives
            // /players?facebook_id=f1.
            return String.format("/players?facebook_id=%s", facebookId);
        }
    }

    public static class MachinePaths {
        public static String machinePath() {
            return "/machine";
        }

        public static String machineSpinsPath(String playerId) {
            // Formats the player prefix directly rather than calling playerResourcePath, with the
            // same result.
            return String.format("/players/%s/machine_spins", playerId);
        }

        public static String machineSpinsBatchPath(String playerId) {
            return String.format("/players/%s/machine_spins_batch", playerId);
        }
    }

    public static final class RecipePaths {
        public static String recipesPath() {
            return "/recipes";
        }

        public static String blendsPath(String playerId, String recipeId) {
            // Example: ("p1", "r2") gives /players/p1/recipes/r2/blends.
            return PlayerPaths.playerResourcePath(playerId) + String.format("/recipes/%s/blends", recipeId);
        }
    }
}
