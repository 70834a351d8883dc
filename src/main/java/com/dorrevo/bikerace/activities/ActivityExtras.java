/*
 * Packs and unpacks the extras Bundle passed between screens: ExtrasBuilder writes typed values
 * under fixed string keys and hands the Bundle back, and ExtrasReader reads the same keys with a
 * default for each one. Setters return the builder so calls chain, and getBundle ends the chain.
 * The two classes share nothing but the key strings, so a key renamed on one side must be renamed
 * on the other or the reader silently gets its default. Enum values travel as ordinal ints and are
 * mapped back through values(), so reordering an enum's constants changes what a stored int means.
 */
package com.dorrevo.bikerace.activities;

import android.os.Bundle;

import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.GameRenderer;
import com.dorrevo.bikerace.duel.model.DuelChest.ChestType;
import com.dorrevo.bikerace.duel.views.DuelActivity.Screen;
import com.dorrevo.bikerace.duel.views.DuelPotFullFragment.DuelPotFullState;
import com.dorrevo.bikerace.multiplayer.RecordedPath;
import com.dorrevo.bikerace.multiplayer.rooms.views.MRManageMembersActivity.MRManageMemberType;
import com.dorrevo.bikerace.ranking.RankingEntry;

import java.util.Date;

/**
 * Holds no state of its own; it only groups the writer and reader classes that agree on the key
 * strings.
 */
public class ActivityExtras {

    /**
     * Fills one Bundle in place, one key per setter; calling a setter twice for the same key keeps
     * the last value.
     */
    public static class ExtrasBuilder {

        /**
         * The Bundle being filled; getBundle returns this same object, so it is shared with
         * whoever receives it.
         */
        Bundle bundle;

        /**
         * Starts from an empty Bundle, so only keys set afterwards are present.
         */
        public ExtrasBuilder() {
            bundle = new Bundle();
        }

        /**
         * Wraps an existing Bundle, so setters add to or overwrite its entries in place; a null
         * argument makes every setter throw NullPointerException.
         */
        public ExtrasBuilder(Bundle bundle) {
            this.bundle = bundle;
        }

        public ExtrasBuilder setWorldHighlight(int worldId) {
            bundle.putInt("com.dorrevo.bikerace.WorldHighlight", worldId);
            return this;
        }

        public ExtrasBuilder setWorldSelected(int worldId) {
            bundle.putInt("com.dorrevo.bikerace.WorldSelected", worldId);
            return this;
        }

        public ExtrasBuilder setPhaseSelected(int phaseId) {
            bundle.putInt("com.dorrevo.bikerace.PhaseSelected", phaseId);
            return this;
        }

        public ExtrasBuilder setRankingItem(RankingEntry rankingItem) {
            bundle.putSerializable("com.dorrevo.bikerace.RankingItem", rankingItem);
            return this;
        }

        public ExtrasBuilder setRaceRecord(RecordedPath raceRecord) {
            bundle.putSerializable("com.dorrevo.bikerace.RaceRecord", raceRecord);
            return this;
        }

        /**
         * Class objects are Serializable, which is why they go through putSerializable;
         * ExtrasReader casts them back to Class<?>.
         */
        public ExtrasBuilder setReturnToActivity(Class<?> returnToActivity) {
            bundle.putSerializable("com.dorrevo.bikerace.ReturnToActivity", returnToActivity);
            return this;
        }

        public ExtrasBuilder setCallingActivity(Class<?> callingActivity) {
            bundle.putSerializable("com.dorrevo.bikerace.CallingActivity", callingActivity);
            return this;
        }

        public ExtrasBuilder setShowGdprDialog(boolean showGdprDialog) {
            bundle.putBoolean("com.dorrevo.bikerace.ShowGdprDialog", showGdprDialog);
            return this;
        }

        /**
         * Flag-only setters like this one store true; when the key is never written, the matching
         * reader returns false.
         */
        public ExtrasBuilder setCreateNewRandomGame() {
            bundle.putBoolean("com.dorrevo.bikerace.CreateNewRandomGame", true);
            return this;
        }

        public ExtrasBuilder setMultiplayerExtraLife(boolean isExtraLife) {
            bundle.putBoolean("com.dorrevo.bikerace.MultiplayerExtraLife", isExtraLife);
            return this;
        }

        /**
         * A null type leaves the key absent, so getGameType falls back to SINGLE_PLAYER; otherwise
         * the ordinal is stored, for example a constant at ordinal 2 is stored as 2 and read back
         * as values()[2].
         */
        public ExtrasBuilder setGameType(GameRenderer.GameType gametype) {
            if (gametype != null) {
                // getGameType reads this exact key string, so both sides must keep it identical.
                bundle.putInt("com.topfreegame.bikerace.gametype", gametype.ordinal());
            }
            return this;
        }

        public ExtrasBuilder setDuelStartTime(long duelStartTime) {
            bundle.putLong("com.dorrevo.bikerace.DuelStartTime", duelStartTime);
            return this;
        }

        public ExtrasBuilder setMultiplayerGameId(String gameId) {
            bundle.putString("com.dorrevo.bikerace.MultiplayerGameId", gameId);
            return this;
        }

        /**
         * Stores wall-clock milliseconds at the moment of the call; getIntentCreationTime returns
         * 0 when this was never called.
         */
        public ExtrasBuilder setIntentCreationTimeNow() {
            bundle.putLong("com.dorrevo.bikerace.IntentCreationTime", new Date().getTime());
            return this;
        }

        public ExtrasBuilder setMultiplayerTryNumber(int tryNumber) {
            bundle.putInt("com.dorrevo.bikerace.MultiplayerTryNumber", tryNumber);
            return this;
        }

        public ExtrasBuilder setTicketGhost(boolean ticketGhost) {
            bundle.putBoolean("com.dorrevo.bikerace.TicketGhost", ticketGhost);
            return this;
        }

        public ExtrasBuilder setTicketTimer(boolean ticketTimer) {
            bundle.putBoolean("com.dorrevo.bikerace.TicketTimer", ticketTimer);
            return this;
        }

        /**
         * A null id writes nothing, so a value already in a wrapped Bundle stays in place rather
         * than being removed.
         */
        public ExtrasBuilder setShopOfferId(String offerId) {
            if (offerId != null) {
                bundle.putString("com.dorrevo.bikerace.shop.offerId", offerId);
            }
            return this;
        }

        public ExtrasBuilder setOpenMulti() {
            bundle.putBoolean("com.dorrevo.bikerace.OpenMulti", true);
            return this;
        }

        /**
         * getFest reads this exact key string, including its differing prefix.
         */
        public ExtrasBuilder setFest() {
            bundle.putBoolean("com.dorrevo.bikeraces.Fest", true);
            return this;
        }

        public ExtrasBuilder setShopCenter(int page) {
            bundle.putInt("com.dorrevo.bikerace.ShopCenter", page);
            return this;
        }

        public ExtrasBuilder setMultiplayerLocked() {
            bundle.putBoolean("com.dorrevo.bikerace.MultiplayerLocked", true);
            return this;
        }

        public ExtrasBuilder setUserLevelsLocked() {
            bundle.putBoolean("com.dorrevo.bikerace.UserLevelsLocked", true);
            return this;
        }

        public ExtrasBuilder setWorldPackSelected(int worldId) {
            bundle.putInt("com.dorrevo.bikerace.WorldPackSelected", worldId);
            return this;
        }

        public ExtrasBuilder setFbRequest(String request) {
            bundle.putString("com.dorrevo.bikerace.FbRequest", request);
            return this;
        }

        public ExtrasBuilder setTournamentData(String data) {
            bundle.putString("com.dorrevo.bikerace.TournamentData", data);
            return this;
        }

        public ExtrasBuilder setTournamentId(String id) {
            bundle.putString("com.dorrevo.bikerace.TournamentId", id);
            return this;
        }

        public ExtrasBuilder setTournamentOpenAll(boolean openAll) {
            bundle.putBoolean("com.dorrevo.bikerace.TournamentOpenAll", openAll);
            return this;
        }

		/**
		 * Stores false; getShowExtraLifeVideo defaults to true, so the flag reads false only after
		 * this call.
		 */
		public ExtrasBuilder setShowMultiplayerExtraLifeVideoOff() {
            bundle.putBoolean("com.dorrevo.bikerace.ShowMultiplayerExtraLifeVideo", false);
            return this;
        }

        public ExtrasBuilder setMRRoomId(String roomId) {
            bundle.putString("com.dorrevo.bikerace.MRRoomId", roomId);
            return this;
        }

        public ExtrasBuilder setMRRoomName(String roomName) {
            bundle.putString("com.dorrevo.bikerace.MRRoomName", roomName);
            return this;
        }

        public ExtrasBuilder setMRTurnId(String turnId) {
            bundle.putString("com.dorrevo.bikerace.MRTurnId", turnId);
            return this;
        }

        public ExtrasBuilder setTrackId(int trackId) {
            bundle.putInt("com.dorrevo.bikerace.TrackId", trackId);
            return this;
        }

        public ExtrasBuilder setRoundId(int roundId) {
            bundle.putInt("com.dorrevo.bikerace.RoundId", roundId);
            return this;
        }

        public ExtrasBuilder setRestartLevel(boolean restartLevel) {
            bundle.putBoolean("com.dorrevo.bikerace.RestartLevel", restartLevel);
            return this;
        }

        public ExtrasBuilder setMultiplayerRoom(boolean multiplayerRoom) {
            bundle.putBoolean("com.dorrevo.bikerace.MultiplayerRoom", multiplayerRoom);
            return this;
        }

        public ExtrasBuilder setMRSeasonId(String seasonId) {
            bundle.putString("com.dorrevo.bikerace.MRSeasonId", seasonId);
            return this;
        }

        public ExtrasBuilder setMRShowVideoExtraTime(boolean showVideoExtraTime) {
            bundle.putBoolean("com.dorrevo.bikerace.MRShowVideoExtraTime", showVideoExtraTime);
            return this;
        }

        public ExtrasBuilder setMRForceUpdateLandingInfo(boolean forceUpdateLandingInfo) {
            bundle.putBoolean("com.dorrevo.bikerace.MRForceUpdateLandingInfo", forceUpdateLandingInfo);
            return this;
        }

        /**
         * A null type leaves the key absent, and getMemberType then returns ADD.
         */
        public ExtrasBuilder setMemberType(MRManageMemberType memberType) {
            if (memberType != null) {
                bundle.putInt("com.dorrevo.bikerace.MRManageMemberType", memberType.ordinal());
            }
            return this;
        }

        public ExtrasBuilder setGiveExtraLifeVideo(boolean giveVideo) {
            bundle.putBoolean("com.dorrevo.bikerace.GiveMultiplayerExtraLifeVideo", giveVideo);
            return this;
        }

        public ExtrasBuilder setIsRewardedVideoAd(boolean isRewardedVideoAd) {
            bundle.putBoolean("com.dorrevo.bikerace.IsRewardedVideoAd", isRewardedVideoAd);
            return this;
        }

        public ExtrasBuilder setFailedToShowVideo(boolean failedToShowVideo) {
            bundle.putBoolean("com.dorrevo.bikerace.FailedToShowVideo", failedToShowVideo);
            return this;
        }

        public ExtrasBuilder setVideoAdTag(String adType) {
            bundle.putString("com.dorrevo.bikerace.VideoAdTag", adType);
            return this;
        }

        public ExtrasBuilder setMessage(String message) {
            bundle.putString("com.dorrevo.bikerace.Message", message);
            return this;
        }

        public ExtrasBuilder setStartTrial(boolean startTrial) {
            bundle.putBoolean("com.dorrevo.bikerace.StartTrial", startTrial);
            return this;
        }

        public ExtrasBuilder setTestDriveMode() {
            bundle.putBoolean("com.dorrevo.bikerace.TestDriveMode", true);
            return this;
        }

        /**
         * Stored as the MenuScreen ordinal; null leaves the key absent so getMainFragment returns
         * MAIN.
         */
        public ExtrasBuilder setMainFragment(MainActivity.MenuScreen mainFragment) {
            if (mainFragment != null) {
                bundle.putInt("com.dorrevo.bikerace.MainFragment", mainFragment.ordinal());
            }
            return this;
        }

        public ExtrasBuilder setMainErrorMessage(String message) {
            bundle.putString("com.dorrevo.bikerace.MainErrorMessage", message);
            return this;
        }

        /**
         * Stored as the Screen ordinal; null writes nothing and getDuelFragment then returns
         * Screen.MAIN.
         */
        public ExtrasBuilder setDuelFragment(Screen fragment) {
            if (fragment != null) {
                bundle.putInt("com.dorrevo.bikerace.DuelFragment", fragment.ordinal());
            }
            return this;
        }

        public ExtrasBuilder setDuelMissingRubies(int missingRubies) {
            bundle.putInt("com.dorrevo.bikerace.DuelMissingRubies", missingRubies);
            return this;
        }

        /**
         * A null state writes nothing; getDuelPotFullState then returns CAN_NOT_OPEN.
         */
        public ExtrasBuilder setDuelPotFullState(DuelPotFullState potFullState) {
            if (potFullState != null) {
                bundle.putInt("com.dorrevo.bikerace.DuelPotFullState", potFullState.ordinal());
            }
            return this;
        }

        public ExtrasBuilder setDuelHasStartedUpgrade(boolean hasStartedUpgrade) {
            bundle.putBoolean("com.dorrevo.bikerace.DuelHasStartedUpgrade", hasStartedUpgrade);
            return this;
        }

        public ExtrasBuilder setDuelHasFinishedUpgrade(boolean hasFinishedUpgrade) {
            bundle.putBoolean("com.dorrevo.bikerace.DuelHasFinishedUpgrade", hasFinishedUpgrade);
            return this;
        }

        /**
         * A null chest type writes nothing, and getDuelPendingOpenChest then returns null.
         */
        public ExtrasBuilder setDuelPendingOpenChest(ChestType chestType) {
            if (chestType != null) {
                bundle.putInt("com.dorrevo.bikerace.DuelPendingOpenChest", chestType.ordinal());
            }
            return this;
        }

        public ExtrasBuilder setDuelFragmentShown(boolean shown) {
            bundle.putBoolean("com.dorrevo.bikerace.DuelFragment", shown);
            return this;
        }

        /**
         * Returns the live Bundle, not a copy, so setter calls made after this still change what
         * the caller holds.
         */
        public Bundle getBundle() {
            return bundle;
        }
    }

    /**
     * Reads values written by ExtrasBuilder from a Bundle that may be null; each getter checks for
     * null and then returns the same default it uses for a missing key, so a screen started
     * without extras still gets usable values.
     */
    public static class ExtrasReader {

        Bundle bundle;

        public ExtrasReader(Bundle bundle) {
            this.bundle = bundle;
        }

        /**
         * Maps the stored ordinal back to its constant, with ADD's ordinal as the default for a
         * missing key; there is no catch here, so a stored int outside values() throws
         * ArrayIndexOutOfBoundsException.
         */
        public MRManageMemberType getMemberType() {
            if (bundle != null) {
                int memberTypeInt = bundle.getInt("com.dorrevo.bikerace.MRManageMemberType", MRManageMemberType.ADD.ordinal());
                return MRManageMemberType.values()[memberTypeInt];
            }
            return MRManageMemberType.ADD;
        }

        public String getRoomId() {
            if (bundle != null) {
                return bundle.getString("com.dorrevo.bikerace.MRRoomId");
            }
            return null;
        }

        public String getRoomName() {
            if (bundle != null) {
                return bundle.getString("com.dorrevo.bikerace.MRRoomName");
            }
            return null;
        }

        public String getTurnId() {
            if (bundle != null) {
                return bundle.getString("com.dorrevo.bikerace.MRTurnId");
            }
            return null;
        }

        public String getSeasonId() {
            if (bundle != null) {
                return bundle.getString("com.dorrevo.bikerace.MRSeasonId");
            }
            return null;
        }

        public boolean getGiveExtraLifeVideo() {
            if (bundle != null) {
                return bundle.getBoolean("com.dorrevo.bikerace.GiveMultiplayerExtraLifeVideo", false);
            }
            return false;
        }

        public boolean getShowVideoExtraTime(){
            if (bundle != null) {
                return bundle.getBoolean("com.dorrevo.bikerace.MRShowVideoExtraTime", false);
            }
            return false;
        }

        public boolean getForceUpdateLandingInfo() {
            if (bundle != null) {
                return bundle.getBoolean("com.dorrevo.bikerace.MRForceUpdateLandingInfo", false);
            }
            return false;
        }

        /**
         * Defaults to true; setShowMultiplayerExtraLifeVideoOff is the only builder call that
         * writes this key, and it writes false.
         */
        public boolean getShowExtraLifeVideo() {
            if (bundle != null) {
                return bundle.getBoolean("com.dorrevo.bikerace.ShowMultiplayerExtraLifeVideo", true);
            }
            return true;
        }

        /**
         * Defaults to true when the key is absent, even though setMultiplayerExtraLife may store
         * either value.
         */
        public boolean getMultiplayerExtraLife() {
            if (bundle != null) {
                return bundle.getBoolean("com.dorrevo.bikerace.MultiplayerExtraLife", true);
            }
            return true;
        }

        /**
         * Returns -1 for a missing key or null Bundle, a value callers can tell apart from a
         * stored world id only if ids are never -1.
         */
        public int getWorldHighlight() {
            if (bundle != null) {
                return bundle.getInt("com.dorrevo.bikerace.WorldHighlight", -1);
            }
            return -1;
        }

        /**
         * The caller's default is used both for a null Bundle and for a missing key.
         */
        public int getWorldSelected(int defaultWorld) {
            if (bundle != null) {
                return bundle.getInt("com.dorrevo.bikerace.WorldSelected", defaultWorld);
            }
            return defaultWorld;
        }

        /**
         * Delegates with 1 as the fallback world.
         */
        public int getWorldSelectedOrFirst() {
            return getWorldSelected(1);
        }

        public int getPhaseSelected(int defaultPhase) {
            if (bundle != null) {
                return bundle.getInt("com.dorrevo.bikerace.PhaseSelected", defaultPhase);
            }
            return defaultPhase;
        }

        /**
         * Delegates with 1 as the fallback phase.
         */
        public int getPhaseSelectedOrFirst() {
            return getPhaseSelected(1);
        }

        /**
         * The cast throws ClassCastException if another Serializable type was stored under this
         * key; a missing key gives null.
         */
        public RankingEntry getRankingItem() {
            if (bundle != null) {
                return (RankingEntry)bundle.getSerializable("com.dorrevo.bikerace.RankingItem");
            }
            return null;
        }

        public RecordedPath getRaceRecord() {
            if (bundle != null) {
                return (RecordedPath)bundle.getSerializable("com.dorrevo.bikerace.RaceRecord");
            }
            return null;
        }

        /**
         * The one-argument getBoolean returns false for a missing key, matching the null-Bundle
         * branch.
         */
        public boolean getTicketGhost() {
            if (bundle != null) {
                return bundle.getBoolean("com.dorrevo.bikerace.TicketGhost");
            }
            return false;
        }

        public boolean getTicketTimer() {
            if (bundle != null) {
                return bundle.getBoolean("com.dorrevo.bikerace.TicketTimer");
            }
            return false;
        }

        /**
         * Returns the Class stored by setReturnToActivity, or null when absent.
         */
        public Class<?> getReturnToActivity() {
            if (bundle != null) {
                return (Class<?>)bundle.getSerializable("com.dorrevo.bikerace.ReturnToActivity");
            }
            return null;
        }

        public Class<?> getCallingActivity() {
            if (bundle != null) {
                return (Class<?>)bundle.getSerializable("com.dorrevo.bikerace.CallingActivity");
            }
            return null;
        }

        public boolean getShowGdprDialog() {
            if (bundle != null) {
                return bundle.getBoolean("com.dorrevo.bikerace.ShowGdprDialog", false);
            }
            return false;
        }

        /**
         * Missing key gives SINGLE_PLAYER's ordinal; as with getMemberType, an out-of-range stored
         * int throws instead of falling back.
         */
        public GameRenderer.GameType getGameType() {
            if (bundle != null) {
                int gametypeInt = bundle.getInt("com.topfreegame.bikerace.gametype", GameRenderer.GameType.SINGLE_PLAYER.ordinal());
                return GameRenderer.GameType.values()[gametypeInt];
            }
            return GameRenderer.GameType.SINGLE_PLAYER;
        }

        public String getMultiplayerGameId() {
            if (bundle != null) {
                return bundle.getString("com.dorrevo.bikerace.MultiplayerGameId");
            }
            return null;
        }

        /**
         * 0 means the creation time was never set.
         */
        public long getIntentCreationTime() {
            if (bundle != null) {
                return bundle.getLong("com.dorrevo.bikerace.IntentCreationTime", 0);
            }
            return 0;
        }

        public int getMultiplayerTryNumber() {
            if (bundle != null) {
                return bundle.getInt("com.dorrevo.bikerace.MultiplayerTryNumber", 0);
            }
            return 0;
        }

        public String getShopOfferId() {
            if (bundle != null) {
                return bundle.getString("com.dorrevo.bikerace.shop.offerId");
            }
            return null;
        }

        public boolean getOpenMulti() {
            if (bundle != null) {
                return bundle.getBoolean("com.dorrevo.bikerace.OpenMulti", false);
            }
            return false;
        }

        /**
         * The default is the ordinal of Bike.BikeType.REGULAR, and the stored page is returned as
         * a raw int, not converted to an enum.
         */
        public int getShopCenter() {
            int defaultCenter = Bike.BikeType.REGULAR.ordinal();
            if (bundle != null) {
                return bundle.getInt("com.dorrevo.bikerace.ShopCenter", defaultCenter);
            }
            return defaultCenter;
        }

        public boolean getShopSelect() {
            if (bundle != null) {
                return bundle.getBoolean("com.dorrevo.bikerace.ShopSelect", false);
            }
            return false;
        }

        public boolean getMultiplayerLocked() {
            if (bundle != null) {
                return bundle.getBoolean("com.dorrevo.bikerace.MultiplayerLocked", false);
            }
            return false;
        }

        public boolean getUserLevelsLocked() {
            if (bundle != null) {
                return bundle.getBoolean("com.dorrevo.bikerace.UserLevelsLocked", false);
            }
            return false;
        }

        public int getWorldPackSelected() {
            if (bundle != null) {
                return bundle.getInt("com.dorrevo.bikerace.WorldPackSelected", 0);
            }
            return 0;
        }

        public String getRetentionNotification() {
            if (bundle != null) {
                return bundle.getString("com.dorrevo.bikerace.RetentionNotification");
            }
            return null;
        }

        /**
         * The boxed default is unboxed when passed to getBoolean and when returned, so a missing
         * key yields false.
         */
        public boolean getRetentionType() {
            Boolean defaultType = false;
            if (bundle != null) {
                return bundle.getBoolean("com.dorrevo.bikerace.RetentionType", defaultType);
            }
            return defaultType;
        }

        public boolean getWorldCupShop() {
            if (bundle != null) {
                return bundle.getBoolean("com.dorrevo.bikeraces.WorldCupShop", false);
            }
            return false;
        }

        public boolean getFest() {
            if (bundle != null) {
                return bundle.getBoolean("com.dorrevo.bikeraces.Fest", false);
            }
            return false;
        }

        public boolean getOpenSingle() {
            if (bundle != null) {
                return bundle.getBoolean("com.dorrevo.bikerace.OpenSingle", false);
            }
            return false;
        }

        public String getFbRequest() {
            if (bundle != null) {
                return bundle.getString("com.dorrevo.bikerace.FbRequest");
            }
            return null;
        }

        public String getTournamentId() {
            if (bundle != null) {
                return bundle.getString("com.dorrevo.bikerace.TournamentId");
            }
            return null;
        }

        public boolean getTournamentOpenAll() {
            if (bundle != null) {
                return bundle.getBoolean("com.dorrevo.bikerace.TournamentOpenAll", false);
            }
            return false;
        }

        public String getTournamentData() {
            if (bundle != null) {
                return bundle.getString("com.dorrevo.bikerace.TournamentData");
            }
            return null;
        }

        public boolean getIsRewardedVideoAd() {
            if (bundle != null) {
                return bundle.getBoolean("com.dorrevo.bikerace.IsRewardedVideoAd", false);
            }
            return false;
        }

        public boolean getFailedToShowVideo() {
            if (bundle != null) {
                return bundle.getBoolean("com.dorrevo.bikerace.FailedToShowVideo", false);
            }
            return false;
        }

        public String getVideoAdTag() {
            if (bundle != null) {
                return bundle.getString("com.dorrevo.bikerace.VideoAdTag");
            }
            return null;
        }

        public long getDuelStartTime() {
            if (bundle != null) {
                return bundle.getLong("com.dorrevo.bikerace.DuelStartTime", 0);
            }
            return 0;
        }

        /**
         * Starts from MAIN's ordinal and replaces it with the stored value if present; any index
         * outside values(), such as 99 or -1, throws inside the try and the catch returns MAIN.
         */
        public MainActivity.MenuScreen getMainFragment() {
            int fragment = MainActivity.MenuScreen.MAIN.ordinal();
            if (bundle != null) {
                fragment = bundle.getInt("com.dorrevo.bikerace.MainFragment", fragment);
            }
            try {
                return MainActivity.MenuScreen.values()[fragment];
            } catch (Exception e) {
                return MainActivity.MenuScreen.MAIN;
            }
        }

        public String getMainErrorMessage() {
            if (bundle != null) {
                return bundle.getString("com.dorrevo.bikerace.MainErrorMessage");
            }
            return null;
        }

        /**
         * Same lookup as getMainFragment for the duel Screen enum: absent or out-of-range ordinals
         * both give Screen.MAIN.
         */
        public Screen getDuelFragment() {
            int fragment = Screen.MAIN.ordinal();
            if (bundle != null) {
                fragment = bundle.getInt("com.dorrevo.bikerace.DuelFragment", fragment);
            }
            try {
                return Screen.values()[fragment];
            } catch (Exception e) {
                return Screen.MAIN;
            }
        }

        public int getDuelMissingRubies() {
            if (bundle != null) {
                return bundle.getInt("com.dorrevo.bikerace.DuelMissingRubies", 0);
            }
            return 0;
        }

        /**
         * Absent or out-of-range ordinals both resolve to CAN_NOT_OPEN through the catch.
         */
        public DuelPotFullState getDuelPotFullState() {
            int potFullState = DuelPotFullState.CAN_NOT_OPEN.ordinal();
            if (bundle != null) {
                potFullState = bundle.getInt("com.dorrevo.bikerace.DuelPotFullState", potFullState);
            }
            try {
                return DuelPotFullState.values()[potFullState];
            } catch (Exception e) {
                return DuelPotFullState.CAN_NOT_OPEN;
            }
        }

        public boolean getDuelHasStartedUpgrade() {
            if (bundle != null) {
                return bundle.getBoolean("com.dorrevo.bikerace.DuelHasStartedUpgrade", false);
            }
            return false;
        }

        public boolean getDuelHasFinishedUpgrade() {
            if (bundle != null) {
                return bundle.getBoolean("com.dorrevo.bikerace.DuelHasFinishedUpgrade", false);
            }
            return false;
        }

        /**
         * Uses -1 as the missing-key default so that values()[-1] throws and the empty catch falls
         * through to null; thus an absent key, a bad ordinal or a null Bundle all give null, while
         * a stored 0 gives the first ChestType.
         */
        public ChestType getDuelPendingOpenChest() {
            int chestType = -1;
            try {
                if (bundle != null) {
                    chestType = bundle.getInt("com.dorrevo.bikerace.DuelPendingOpenChest", chestType);
                    return ChestType.values()[chestType];
                }
            } catch (Exception e) {
            }
            return null;
        }

        /**
         * Reads the boolean written by setDuelFragmentShown, false when absent.
         */
        public boolean isDuelFragmentShown() {
            if (bundle != null) {
                return bundle.getBoolean("com.dorrevo.bikerace.DuelFragment", false);
            }
            return false;
        }
    }
}
