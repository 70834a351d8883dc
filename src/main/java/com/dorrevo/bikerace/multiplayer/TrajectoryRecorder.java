/*
 * Samples a bike's pose into a RecordedPath at ten slots per second. record adds a sample only
 * when the time reaches a slot not yet filled, padding any skipped slots with the current pose.
 * finishRecording forces a final sample, appends three copies of it, returns the path and starts a
 * fresh buffer for the next run.
 */
package com.dorrevo.bikerace.multiplayer;

import com.dorrevo.bikerace.Bike;
import com.dorrevo.bikerace.ErrorReporter;

public class TrajectoryRecorder {
    private RecordedPath samples = new RecordedPath();

    public void record(Bike bike, float time){
        recordSamples(bike, time, false);
    }

    private void recordSamples(Bike bike, float time, boolean isLast) {
        if (!isTimeInRange(time))
            return;
        // The slot index is the time in tenths of a second; for example, 0.83 gives slot 8. With 5
        // samples held, slots 5 to 7 are padded and slot 8 is added, leaving 9 samples.
        int currentSample = (int)(time * 10.0F);

        // Outside the final call, a slot that is already filled is skipped; the final call appends
        // a sample even if its slot is filled.
        if (samples.getNumSamples() - 1 == currentSample && !isLast)
            return;
        if (samples.getNumSamples() > currentSample && !isLast)
            return;

        // Pose values are scaled by ReplayCursor.scale and truncated to long.
        long positionX = (long)(bike.body.position.x*ReplayCursor.scale);
        long positionY = (long)(bike.body.position.y*ReplayCursor.scale);
        long angle = (long)(bike.getAngleRadians() *ReplayCursor.scale);

        for (int i = samples.getNumSamples(); i < currentSample; i++)
            samples.addSample(new TrajectorySample(positionX, positionY, angle));
        samples.addSample(new TrajectorySample(positionX, positionY, angle));
    }

    public RecordedPath finishRecording(Bike bike, float time) {
        if (!isTimeInRange(time)){
            ErrorReporter.getInstance().reportError(getClass().getName(), "finish with time: " + time, new Throwable());
            RecordedPath emptyPath = new RecordedPath();
            emptyPath.clear();
            samples = new RecordedPath();
            samples.clear();
            return emptyPath;
        }
        recordSamples(bike, time, true);

        TrajectorySample lastSample = null;
        if (samples.getNumSamples() > 0)
            lastSample = samples.getLastSample();

        // Adding 3 more copies of the last sample
        if (lastSample != null) {
            samples.addSample(new TrajectorySample(lastSample.positionX, lastSample.positionY, lastSample.angle));
            samples.addSample(new TrajectorySample(lastSample.positionX, lastSample.positionY, lastSample.angle));
            samples.addSample(new TrajectorySample(lastSample.positionX, lastSample.positionY, lastSample.angle));
        }

        RecordedPath result = samples;

        samples = new RecordedPath();
        samples.clear();

        return result;
    }

    /**
     * Accepts times up to 120 seconds, which keeps slot indices at or below 1200.
     */
    private boolean isTimeInRange(float time) {
        boolean isTimeOk = (time <= 120.0F);
        isTimeOk &= ((int)(10.0F * time) <= 1200);
        return isTimeOk;
    }
}
