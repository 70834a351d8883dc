/*
 * Parses the state of two reward chests, a free one and a victory one, from a server JSON object
 * and answers questions about them against the current clock. Each availability check and
 * countdown asks UpgradeTimer.getDifference for "chest date minus now" in whole seconds. A
 * positive value means the chest is still waiting, and a negative one means its date has passed.
 * The victory chest also needs a win counter to reach its maximum before it can be opened. Only
 * the first free-chest date decides the free chest's state. The second date is exposed but not
 * used here.
 */
package com.dorrevo.bikerace.duel.model;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class DuelChest {

    public String getChestType() { return chestType; }

    private Date firstChestDate;
    private Date secondChestDate;
    private double totalTime;
    private String chestType;
    private Date victoryChestDate;
    private String victoryChestType;
    private int victoriesCount;
    private int victoriesMax;
    private double victoryTotalTime;

    private static String FREE_CHEST_KEY = "freeChest";
    private static String VICTORY_CHEST_KEY = "victoryChest";

    private static String VICTORIES_COUNT_KEY = "victoriesCount";
    private static String VICTORIES_MAX_KEY = "victoriesMax";

    private static String FIRST_CHEST_DATE_KEY = "dateFirstChestToBeAvailable";
    private static String SECOND_CHEST_DATE_KEY = "dateSecondChestToBeAvailable";

    private static String VICTORY_DATE_KEY = "dateToBeAvailable";
    private static String TYPE_KEY = "type";

    private static String TOTAL_TIME_KEY = "totalTime";


    /**
     * Reads everything from two nested objects, "freeChest" and "victoryChest". On a missing key
     * or wrong type the JSONException is only printed. Fields assigned before the failing key keep
     * their values, and later ones stay null or zero.
     */
    public DuelChest(JSONObject jsonObject){
        try {
            this.firstChestDate = UpgradeTimer.parseDate(jsonObject.getJSONObject(FREE_CHEST_KEY).getString(FIRST_CHEST_DATE_KEY));
            this.secondChestDate = UpgradeTimer.parseDate(jsonObject.getJSONObject(FREE_CHEST_KEY).getString(SECOND_CHEST_DATE_KEY));
            this.totalTime = jsonObject.getJSONObject(FREE_CHEST_KEY).getDouble(TOTAL_TIME_KEY);

            this.chestType = jsonObject.getJSONObject(FREE_CHEST_KEY).getString(TYPE_KEY);

            this.victoryChestDate = UpgradeTimer.parseDate(jsonObject.getJSONObject(VICTORY_CHEST_KEY).getString(VICTORY_DATE_KEY));
            this.victoryChestType= jsonObject.getJSONObject(VICTORY_CHEST_KEY).getString(TYPE_KEY);

            this.victoriesCount = jsonObject.getJSONObject(VICTORY_CHEST_KEY).getInt(VICTORIES_COUNT_KEY);
            this.victoriesMax = jsonObject.getJSONObject(VICTORY_CHEST_KEY).getInt(VICTORIES_MAX_KEY);

            this.victoryTotalTime = jsonObject.getJSONObject(VICTORY_CHEST_KEY).getDouble(TOTAL_TIME_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * TimeUnit.convert truncates toward zero. A date 500 ms in the past gives 0 seconds, which is
     * not below 0, so the chest counts as available only once at least one whole second has
     * passed.
     */
    public boolean isVictoryChestAvailable(){
        return UpgradeTimer.getDifference(getVictoryChestDate(), UpgradeTimer.getCurrentDate(), TimeUnit.SECONDS) < 0;
    }

    /**
     * Both conditions must hold. With 3 of 3 victories the chest is ready once its date passes.
     * With 2 of 3 it is not ready, even after the date.
     */
    public boolean isVictoryChestReady(){
        return isVictoryChestAvailable() && getVictoriesCount() >= getVictoriesMax();
    }

    public enum ChestType {
        FREE, VICTORY
    }

    public enum ChestState {
        READY_TO_OPEN, WAITING_NEXT, COLLECTING_VICTORY
    }

    public ChestState getFreeChestState(){
        if(isFreeChestAvailable()){
            return ChestState.READY_TO_OPEN;
        }else{
            return ChestState.WAITING_NEXT;
        }
    }

    /**
     * The date is checked first, so a chest still on its timer reports WAITING_NEXT even if the
     * win count already meets the maximum.
     */
    public ChestState getVictoryChestState(){
        if(!isVictoryChestAvailable()) {
           return ChestState.WAITING_NEXT;
        }else{
            if(isVictoryChestReady()){
                return ChestState.READY_TO_OPEN;
            }else{
                return ChestState.COLLECTING_VICTORY;
            }
        }
    }

    public boolean isFreeChestAvailable(){
        boolean available = UpgradeTimer.getDifference(getFirstChestDate(), UpgradeTimer.getCurrentDate(),TimeUnit.SECONDS) < 0;
        return available;
    }

    /**
     * Splits the remaining seconds into hours, minutes and seconds, and shows only the two largest
     * units. For example, 3725 s gives 1 h, leaving 125 s, then 2 m, leaving 5 s, and the output
     * is "1h 02m ". Each result ends with a space. If the chest is not yet available but the
     * difference truncates to 0, nothing is appended and an empty string comes back.
     */
    public String getFreeChestCountdown() {
        long seconds = 0;
        String time = "";

        if(isFreeChestAvailable()){
            time = "OPEN NOW ";
        }else{
            // This reads the same date as getFirstChestDate and isFreeChestAvailable, so the
            // branch always agrees with the availability test above it.
            seconds = UpgradeTimer.getDifference(firstChestDate, UpgradeTimer.getCurrentDate(), TimeUnit.SECONDS);

            if (seconds > 0) {
                long hours = seconds / (60 * 60);
                seconds -= hours * (60 * 60);
                long minutes = seconds / 60;
                seconds -= minutes * 60;

                if (hours > 0) {
                    time += String.format("%dh %02dm ", hours, minutes);
                } else if (minutes > 0) {
                    time += String.format("%dm %02ds ", minutes, seconds);
                } else {
                    time += String.format("%02ds ", seconds);
                }
            }
        }

        return time;
    }

    /**
     * Once the date has passed, the text is driven by the win count: 1 of 3 wins gives "2
     * victories left ". While waiting there is no seconds-only branch, so 45 s left shows "0m 45s
     * ".
     */
    public String getVictoryChestCountdown() {
        long seconds = 0;
        String time = "";

        if(isVictoryChestAvailable()){
            if(getVictoriesMax() > getVictoriesCount()){
                time = String.valueOf((getVictoriesMax() - getVictoriesCount()) + " victories left ");
            }else{
                time = "OPEN NOW ";
            }

        }else{
            seconds = getVictoryChestRemainingSeconds();

            if (seconds > 0) {
                long hours = seconds / (60 * 60);
                seconds -= hours * (60 * 60);
                long minutes = seconds / 60;
                seconds -= minutes * 60;

                if (hours > 0) {
                    time += String.format("%dh %02dm ", hours, minutes);
                } else {
                    time += String.format("%dm %02ds ", minutes, seconds);
                }
            }
        }

        return time;
    }

    public double getTotalTime() {
        return totalTime;
    }

    public Date getFirstChestDate() {
        return firstChestDate;
    }

    /**
     * Positive while the first free chest is still counting down, zero or negative once its date
     * has passed.
     */
    public long getFirstChestRemainingSeconds() {
        return UpgradeTimer.getDifference(firstChestDate, UpgradeTimer.getCurrentDate(),TimeUnit.SECONDS);
    }

    public Date getSecondChestDate() {
        return secondChestDate;
    }

    public long getSecondChestRemainingSeconds(){
        return UpgradeTimer.getDifference(secondChestDate, UpgradeTimer.getCurrentDate(), TimeUnit.SECONDS);
    }

    public String getVictoryChestType() {
        return victoryChestType;
    }

    public Date getVictoryChestDate() {
        return victoryChestDate;
    }

    public long getVictoryChestRemainingSeconds(){
        return UpgradeTimer.getDifference(victoryChestDate, UpgradeTimer.getCurrentDate(), TimeUnit.SECONDS);
    }

    public int getVictoriesCount() {
        return victoriesCount;
    }

    public int getVictoriesMax() {
        return victoriesMax;
    }
}
