/*
 * Parses an upgrade's timing and cost from server JSON. It then works out the seconds left against
 * the local clock shifted by the duel server's time offset. From that it derives the gem cost to
 * finish early and long or compact duration text. Its static helpers parseDate, getDifference and
 * getCurrentDate are also used by DuelChest. Those chest checks compare against Clock.now()
 * without the offset.
 */
package com.dorrevo.bikerace.duel.model;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.duel.DuelManager;
import com.dorrevo.time.Clock;

public class UpgradeTimer {
    private double secondsPerGem;
    private long coinsPotAfterUpgrade;

    private long coinsToUpgrade;
    private Date upgradeEndDate;
    private double upgradeTotalTime;

    /**
     * Expects UTC timestamps with milliseconds and a literal trailing Z. A new SimpleDateFormat is
     * built per call because that class is not thread-safe to share. Text that fails to parse
     * becomes the current time, which getDifference then reads as about 0 seconds away.
     */
    public static Date parseDate(String date){
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date parsedDate = null;
        try {
            parsedDate = df.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            parsedDate = getCurrentDate();
        }

        return parsedDate;
    }

    /**
     * DuelManager.init() runs before getInstance() is used. The stats offset, in milliseconds, is
     * added to Clock.now() to get the server-adjusted time. With no end date the result is 0, and
     * after the end date it turns negative.
     */
    public long getRemainingSeconds() {
        if(upgradeEndDate != null){
            DuelManager.init();
            long offset = DuelManager.getInstance().stats.getTimeOffset();
            Date adjustedDate = new Date(Clock.now().getTime() + offset);

            return UpgradeTimer.getDifference(upgradeEndDate, adjustedDate, TimeUnit.SECONDS);
        }else{
            return 0L;
        }
    }

    /**
     * Rounds the seconds per gem up and charges at least 1. For example, 125 s left at 60 s per
     * gem gives ceil(2.08) = 3. Zero or negative remaining time still costs 1.
     */
    public int getGemCost() {
        double remaining = getRemainingSeconds();
        return (int)Math.max(1, Math.ceil(remaining / secondsPerGem));
    }

    /**
     * The text "null" for upgradeEndDate means no upgrade is running, and getRemainingSeconds then
     * returns 0. A JSONException is only printed. Fields not yet read keep 0, and the end date
     * stays null.
     */
    public UpgradeTimer(JSONObject jsonObject){
        try {
            String endDate = jsonObject.getString("upgradeEndDate");

            this.coinsPotAfterUpgrade =  jsonObject.getLong("coinsPotAfterUpgrade");
            this.coinsToUpgrade = jsonObject.getLong("coinsToUpgrade");
            this.upgradeTotalTime = jsonObject.getDouble("upgradeTotalTime");
            this.secondsPerGem = jsonObject.getDouble("secondsPerGemConstant");

            if(endDate.equals("null")){
                this.upgradeEndDate = null;
            }else{
                this.upgradeEndDate = parseDate(endDate);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns start minus end, truncated toward zero in the target unit. For example, 1500 ms
     * gives 1 s, -1500 ms gives -1 s and 999 ms gives 0 s.
     */
    public static long getDifference(Date startDate, Date endDate, TimeUnit timeUnit){
        long diffInMillies = startDate.getTime() - endDate.getTime();

        return timeUnit.convert(diffInMillies, TimeUnit.MILLISECONDS);
    }

    public long getCoinsToUpgrade() {
        return coinsToUpgrade;
    }

    public long getCoinsPot() {
        return coinsPotAfterUpgrade;
    }

    public Date getUpgradeEndDate() {
        return upgradeEndDate;
    }

    /**
     * The double total time is truncated to whole seconds. Any exception is reported and an empty
     * string is returned.
     */
    public String getFormattedUpgradeTime(boolean compact){
        String formatedString = "";
        try{
            if(compact){
                formatedString = formatCompactTime((long) upgradeTotalTime);
            }else{
                formatedString = formatDuration((long)upgradeTotalTime);
            }
        }catch (Exception e){
            ErrorReporter.getInstance().reportError(getClass().getName(), "getUpgradeTimeFormated", e);
        }
        return formatedString;
    }

    public String getFormattedRemainingTime(boolean compact){
        String formatedString = "";
        try{
            // The +1 offsets the truncation in getDifference, so 59.4 s left truncates to 59 and
            // shows as 60 s. A timer at 0 displays "1s " in compact form.
            long remaining = getRemainingSeconds() + 1;

            if(compact){
                formatedString = formatCompactTime(remaining);
            }else{
                formatedString = formatDuration(remaining);
            }
        }catch (Exception e){
            ErrorReporter.getInstance().reportError(getClass().getName(), "getUpgradeTimeFormated", e);
        }
        return formatedString;
    }

    /**
     * With no end date this is always false. Otherwise it is true once the adjusted clock has
     * reached the end date.
     */
    public boolean isUpgradeFinished(){
        return upgradeEndDate != null ? getRemainingSeconds() <= 0 : false;
    }

    /**
     * This is the raw local clock with no server offset applied.
     */
    public static Date getCurrentDate(){
        return Clock.now();
    }

    // Hours are always shown; minutes only without days, seconds only without days and hours
    private String formatDuration(long s) {
        // For example, 90061 s becomes 1 day, 1 hour, 1 minute and 1 second. Because days exist,
        // minutes and seconds are dropped, giving "1 day 1 hour ". Each part ends with a space.
        // Negative input produces no positive parts and falls through to "0 seconds ".
        int days = (int) (s / (24 * 3600));
        s = s % (24 * 3600);
        int hours = (int) (s / 3600);
        s %= 3600;
        int minutes = (int) (s / 60);
        s %= 60;

        boolean addMinutes = true;
        boolean addSeconds = true;

        String duration = "";
        if (days > 0) {
            duration += days + " day" + (days == 1 ? " " : "s ");
            addMinutes = false;
            addSeconds = false;
        }
        if (hours > 0) {
            duration += hours + " hour" + (hours == 1 ? " " : "s ");
            addSeconds = false;
        }
        if (minutes > 0 && addMinutes) {
            duration += minutes + " minute" + (minutes == 1 ? " " : "s ");
        }
        if (s > 0 && addSeconds) {
            duration += s + " second" + (s == 1 ? " " : "s ");
        }

        if (duration.isEmpty()) {
            duration = "0 seconds ";
        }
        return duration;
    }

    /**
     * There is no day unit, so hours can exceed 24: 90061 s gives "25h 1m 1s ". Seconds are always
     * appended, so 3600 gives "1h 0s ". Negative input skips hours and minutes, so -5 gives "-5s
     * ".
     */
    private String formatCompactTime(long s) {
        int hours = (int) (s / 3600);
        s %= 3600;
        int minutes = (int) (s / 60);
        s %= 60;

        String duration = "";
        if (hours > 0) {
            duration += hours + "h ";
        }
        if (minutes > 0) {
            duration += minutes + "m ";
        }
        duration += s + "s ";
        return duration;
    }

}
