/*
 * Builds the relative request paths the room client sends to the server, grouped by resource:
 * rooms with their seasons and turns, attempts, memberships, players and settings. Each method
 * inserts the given ids with %s formatting, so an id is placed as its string text with no
 * escaping, and a null id becomes the text "null". Attempt, membership and ghost paths are built
 * on top of roomPath or turnPath, so those share one definition of the room prefix.
 */
package com.dorrevo.bikerace.multiplayer.rooms;

class ApiUrls {
    public static class AttemptUrls {
        /**
         * Nests under the room path; for room "r1", season "s1" and turn "t1" it yields
         * /rooms/r1/seasons/s1/turns/t1/attempts/start_session.
         */
        public static String startSessionPath(String roomId, String seasonId, String turnId) {
            return RoomUrls.roomPath(roomId) + String.format("/seasons/%s/turns/%s/attempts/start_session", seasonId, turnId);
        }

        public static String attemptPath(String roomId, String seasonId, String turnId, String attemptId) {
            return RoomUrls.roomPath(roomId) + String.format("/seasons/%s/turns/%s/attempts/%s", seasonId, turnId, attemptId);
        }

        /**
         * Same prefix as attemptPath plus /extend, so attempt "a9" in that turn gives
         * /rooms/r1/seasons/s1/turns/t1/attempts/a9/extend.
         */
        public static String extendPath(String roomId, String seasonId, String turnId, String attemptId) {
            return RoomUrls.roomPath(roomId) + String.format("/seasons/%s/turns/%s/attempts/%s/extend", seasonId, turnId, attemptId);
        }
    }

    public static final class RoomUrls {
        /**
         * Base for the room-scoped paths in the other groups; the other RoomUrls methods repeat
         * the /rooms/%s prefix in their own format strings instead of calling it.
         */
        public static String roomPath(String roomId) {
            return String.format("/rooms/%s", roomId);
        }

        public static String currentSeasonPath(String roomId) {
            return String.format("/rooms/%s/current_season", roomId);
        }

        public static String currentTurnPath(String roomId) {
            return String.format("/rooms/%s/current_turn", roomId);
        }

        public static String previousTurnsPath(String roomId) {
            return String.format("/rooms/%s/previous_turns", roomId);
        }

        public static String landingInfoPath(String roomId) {
            return String.format("/rooms/%s/landing_info", roomId);
        }

        public static String seasonPath(String roomId, String seasonId) {
            return String.format("/rooms/%s/seasons/%s", roomId, seasonId);
        }

        public static String turnPath(String roomId, String seasonId, String turnId) {
            return String.format("/rooms/%s/seasons/%s/turns/%s", roomId, seasonId, turnId);
        }

        /**
         * Appends to turnPath, so room r1, season s1 and turn t1 give
         * /rooms/r1/seasons/s1/turns/t1/ghosts.
         */
        public static String ghostsPath(String roomId, String seasonId, String turnId) {
            return turnPath(roomId, seasonId, turnId) + "/ghosts";
        }

        public static String lastTurnPath(String roomId, String seasonId) {
            return String.format("/rooms/%s/seasons/%s/last_turn", roomId, seasonId);
        }

        public static String roomsPath() {
            return "/rooms";
        }

        public static String allRoomsPath() {
            return "/rooms";
        }
    };

    public static final class PlayerUrls {
        public static String playersPath() {
            return "/players";
        }

        public static String migratePlayersPath() {
            return "/players/migrate";
        }
    };

    public static class MembershipUrls {
        public static String membershipsPath(String roomId) {
            return RoomUrls.roomPath(roomId) + "/memberships";
        }

        public static String membershipPath(String roomId, String membershipId) {
            return RoomUrls.roomPath(roomId) + String.format("/memberships/%s", membershipId);
        }

        /**
         * Deletion has its own path segment, /rooms/{id}/memberships/delete, separate from the
         * single-membership path.
         */
        public static String deleteMembershipsPath(String roomId) {
            return RoomUrls.roomPath(roomId) + "/memberships/delete";
        }
    }

    public static class SettingsUrls {
        public static String settingsPath() {
            return "/settings";
        }
    }
}
